/*
 * A full-screen picker that lists the audience of one room instance so the host can choose a
 * guest. On create, if r_inst_id is not empty, it posts to the communication server on a
 * background thread. It parses the reply into Live_User entries holding an id and a display name,
 * then attaches an audience_selector_guest_Adapter on the UI thread. The adapter is given this
 * activity, whose public set_selected_user records the chosen user and reset_cells_bg clears cell
 * highlights. Done loads the full record of the chosen user in the background and passes it to
 * live_guest_area.cur_instance for confirmation. The picker closes at once, whether or not a user
 * was chosen.
 */
package com.bradetro.vibolive_1.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.bradetro.vibolive_1.GlobalVars;
import com.bradetro.vibolive_1.Helpers.helper_functions;
import com.bradetro.vibolive_1.R;
import com.bradetro.vibolive_1.adapters.audience_selector_guest_Adapter;
import com.bradetro.vibolive_1.models.Live_User;
import com.bradetro.vibolive_1.models.bc_end_point;
import com.bradetro.vibolive_1.ui.subviews.live_guest_area;

import java.io.BufferedInputStream;
import java.io.BufferedWriter;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class activity_my_audience_guest_selector extends Activity {

    private RecyclerView  grd_audiences_recyclerView;
    private LinearLayoutManager recently_joined_layoutmanager;
    private audience_selector_guest_Adapter audience_selector_guest_adapter;
    /**
     * Room instance id from the "r_inst_id" extra. It is sent with the audience request and
     * decides whether any loading happens.
     */
    private String r_inst_id;
    ArrayList<Live_User> __audience_joined_users = new ArrayList<Live_User>();
    /**
     * Stays null until a user is chosen; if Done is pressed while it is null, the picker simply
     * closes.
     */
    public Live_User selected_user= null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setFinishOnTouchOutside(false);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_my_audience_guest_selector);
        r_inst_id = this.getIntent().getExtras().getString("r_inst_id");
        // An empty id skips loading entirely, so the grid never gets an adapter and stays blank.
        if(!r_inst_id.equalsIgnoreCase("")) {
            fill_fill_the_audience_list();
        }
        RelativeLayout btn_go_back = findViewById(R.id.dv_header_back);
        btn_go_back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        RelativeLayout btn_done = findViewById(R.id.dv_done);
        btn_done.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if(selected_user!=null) {
                    new Thread(new Runnable() {
                        public void run() {
                            try {
                                // Fetches the full user by id off the main thread. The
                                // confirmation is then shown on the UI thread through the static
                                // live_guest_area.cur_instance.
                                Live_User live_user_received = Live_User.get_user_by_id(getApplicationContext(),selected_user.autocoding,false);
                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        live_guest_area.cur_instance.ask_to_confirm_live_free_guest(live_user_received);
                                    }
                                });
                            } catch (Exception e) {
                                // A failed lookup is only printed, and no confirmation is shown.
                                e.printStackTrace();
                            }
                        }
                    }).start();
                }
                // finish runs right after the thread is started, not after it ends. The thread
                // relies only on the application context and the static guest area, not on this
                // activity's views.
                finish();
            }
        });
    }


    public void fill_fill_the_audience_list() {
        grd_audiences_recyclerView = findViewById(R.id.grd_audiences_list);
        grd_audiences_recyclerView.setHasFixedSize(true);
        // Uses four columns on tablets and two on other devices.
        if(helper_functions.isTablet(this)) {
            grd_audiences_recyclerView.setLayoutManager(new GridLayoutManager(this, 4));
        } else {
            grd_audiences_recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        }
        // Loads the list off the main thread and builds the adapter on the UI thread once the
        // users arrive. An empty result still sets an adapter, just with no rows.
        new Thread(new Runnable() {
            public void run() {
                try {
                    final ArrayList<Live_User> _joined_users = get_list_of_room_audience(activity_my_audience_guest_selector.this);
                    runOnUiThread(new Runnable() {
                        public void run() {
                            audience_selector_guest_adapter = new audience_selector_guest_Adapter(activity_my_audience_guest_selector.this,activity_my_audience_guest_selector.this, _joined_users);
                            grd_audiences_recyclerView.setAdapter(audience_selector_guest_adapter);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }


    public void reset_cells_bg() {
        // getChildCount covers only the cells currently attached, so only visible cells are reset
        // to white. A cell whose holder cannot be cast or read is skipped silently.
        for(int i=0; i< grd_audiences_recyclerView.getChildCount(); i++)
        {
            try {
                audience_selector_guest_Adapter.ViewHolder holder = (audience_selector_guest_Adapter.ViewHolder) grd_audiences_recyclerView.getChildViewHolder(grd_audiences_recyclerView.getChildAt(i));
                holder.dv_room_info_container.setBackgroundColor(Color.parseColor("#ffffff"));
            } catch(Exception ee) {}
        }
    }

    public void set_selected_user(Live_User _l_user)
    {
        selected_user =_l_user;
    }

    /**
     * Always returns a list, never null. It is empty when there is no current user id, when the
     * reply is empty or when the JSON cannot be parsed. An error partway through the array keeps
     * the users already added.
     */
    public ArrayList<Live_User> get_list_of_room_audience(Context context) {
        String result = "";
        String receivedUserID = helper_functions.get_current_uid(context);
        ArrayList<Live_User> _user_liat_ids = new ArrayList<>();
        if (!receivedUserID.equalsIgnoreCase("")) {
            try {
                // The endpoint path is appended to the communication server base in bc_end_point.
                URL url = new URL(bc_end_point.end_p_comm_server+"/mlhandler/rooms/g_lst_of_rm_audnces");
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setRequestMethod("POST");
                List<NameValuePair> params = new ArrayList<NameValuePair>(15);
                params.add(new BasicNameValuePair("usrid", receivedUserID));
                params.add(new BasicNameValuePair("devuid", GlobalVars.dev_uid));
                params.add(new BasicNameValuePair("AppName", context.getPackageName()));
                params.add(new BasicNameValuePair("platform", "Android"));
                params.add(new BasicNameValuePair("vers", GlobalVars.app_version));
                params.add(new BasicNameValuePair("machname", URLEncoder.encode(GlobalVars.device_name, "utf-8")));
                // req_src tells the server which screen sent the request.
                params.add(new BasicNameValuePair("req_src", "activity_my_audience_guest_selector"));
                params.add(new BasicNameValuePair("r_inst_id", r_inst_id));

                OutputStream os = urlConnection.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                writer.write(helper_functions.getQuery(params));
                writer.flush();
                writer.close();
                os.close();
                InputStream in = new BufferedInputStream(urlConnection.getInputStream());
                result = helper_functions.convertInputStreamToString(in);
                if (result != null && !result.equalsIgnoreCase("")) {
                    // The reply is expected to be a JSON array of objects with "autocoding" and
                    // "full_name" fields.
                    JSONArray jArray = new JSONArray(result);
                    for (int i = 0; i <= jArray.length() - 1; i++) {
                        JSONObject json_data = jArray.optJSONObject(i);
                        Live_User l_user = new Live_User();
                        l_user.autocoding = json_data.optString("autocoding");
                        l_user.user_full_name = json_data.optString("full_name");
                        // optString returns "" for a missing name, so the id is shown instead; for
                        // example, {"autocoding":"u42"} is listed as "u42".
                        if(l_user.user_full_name.equalsIgnoreCase(""))
                        {
                            l_user.user_full_name = l_user.autocoding;
                        }
                        _user_liat_ids.add(l_user);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return _user_liat_ids;
    }



}
