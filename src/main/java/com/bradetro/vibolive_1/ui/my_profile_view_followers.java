/*
 * Lists the current user's followers, with swipe-to-refresh and a Load More footer that fetches
 * the next page. Every load runs load_my_followers_data on a worker thread. That method posts its
 * own list update to the UI thread, and the caller then posts a second task that binds or updates
 * the adapter and toggles the empty-state view. Both tasks go onto the same UI queue in that
 * order, so the empty check sees the rows just applied. The shared row list is changed only inside
 * those UI-thread tasks.
 */
package com.bradetro.vibolive_1.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bradetro.vibolive_1.GlobalVars;
import com.bradetro.vibolive_1.Helpers.helper_functions;
import com.bradetro.vibolive_1.R;
import com.bradetro.vibolive_1.adapters.my_followers_view_Adapter;
import com.bradetro.vibolive_1.models.bc_end_point;
import com.bradetro.vibolive_1.models.search_result_item;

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

public class my_profile_view_followers extends Activity {


    private static final String TAG = "My_Followers_View";
    ListView grd_followers_listview;
    /**
     * Rows on screen, each a search_result_item. The list is raw-typed, so every read casts the
     * entry back.
     */
    ArrayList list_of_followers_result_item;
    /**
     * Spinner shown during the first load and during each Load More; it is dismissed on the UI
     * thread or in the loader's failure path.
     */
    ProgressDialog progress;
    /**
     * Stays null until the first load's UI task creates it, which is why the loader tests it
     * before notifying.
     */
    my_followers_view_Adapter adapter;
    SwipeRefreshLayout swipeContainer;
    /**
     * Empty-state view, made visible whenever the list holds no rows after a first load or a
     * refresh.
     */
    RelativeLayout dv_s_bg;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.my_profile_view_followers);

        TextView txt_title = findViewById(R.id.txt_followers_header);
        txt_title.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Lato_Regular_0.ttf"));

        final my_profile_view_followers me = this;

        final ImageView btn_back_ = this.findViewById(R.id.btn_followers_back);
        btn_back_.setOnClickListener((view) -> {
            finish();
        });

        grd_followers_listview = findViewById(R.id.grd_followers_listview);
        dv_s_bg = findViewById(R.id.dv_s_bg);

        list_of_followers_result_item = new ArrayList();

        swipeContainer = findViewById(R.id.grd_followers_refresher);

        progress = new ProgressDialog(this);
        progress.setMessage(getString(R.string.str_loading));
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // Shown before the worker starts, so the screen is covered until the first adapter is
        // bound.
        progress.show();

        new Thread(() -> {


            // Blocks this worker until the request ends. The UI task it posts runs before the one
            // posted just below.
            me.load_my_followers_data(true, false);

            me.runOnUiThread(() -> {



                me.grd_followers_listview.getFirstVisiblePosition();

                // The guard keeps at most one footer, and so one Load More button, on the list.
                if (me.grd_followers_listview.getFooterViewsCount() == 0) {
                    LayoutInflater inflater = (LayoutInflater) me.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    // Inflate the footer
                    View footerLayout = inflater.inflate(R.layout.result_footer, null);
                    // The footer is attached before setAdapter further down, which older ListView
                    // versions require for footers to appear.
                    me.grd_followers_listview.addFooterView(footerLayout);
                    // Set footer button click event
                    android.widget.Button btnLoadMore = footerLayout.findViewById(R.id.btnLoadMore);
                    btnLoadMore.setOnClickListener((btn_view) -> {
                        me.progress.show();
                        new Thread(() -> {
                            // Sends the last row's key as a cursor and appends the page, as long
                            // as the list size hasn't changed in the meantime.
                            me.load_my_followers_data(false, true);
                            me.runOnUiThread(() -> {

                                me.progress.dismiss();
                                me.adapter.notifyDataSetChanged();
                                // Scrolls the list 60 pixels down so the first appended rows start
                                // to show under the previous end.
                                me.grd_followers_listview.smoothScrollBy(0, 60);

                            });
                        }).start();

                    });

                }

                // The adapter is given the shared list object itself; later pages change that list
                // in place and only call notifyDataSetChanged.
                me.adapter = new my_followers_view_Adapter(me, R.layout.activity_my_followers_listview_item,
                        me.list_of_followers_result_item, me);


                me.grd_followers_listview.setAdapter(me.adapter);

                me.progress.dismiss();


                // For example, if the server returns 0 rows, size() is 0, so dv_s_bg becomes
                // visible over the empty list.
                if(me.list_of_followers_result_item.size() > 0){
                    me.dv_s_bg.setVisibility(View.GONE);
                }else{
                    me.dv_s_bg.setVisibility(View.VISIBLE);
                }

            });

        }).start();


        swipeContainer.setOnRefreshListener(() -> {

            new Thread(() -> {
                me.load_my_followers_data(true, false);
                me.runOnUiThread(() -> {

                    // A refresh binds a new adapter over the reloaded list instead of notifying
                    // the existing one.
                    me.adapter = new my_followers_view_Adapter(me,
                            R.layout.activity_my_followers_listview_item, me.list_of_followers_result_item, me);
                    me.grd_followers_listview.setAdapter(me.adapter);

                    if(me.list_of_followers_result_item.size() > 0){
                        me.dv_s_bg.setVisibility(View.GONE);
                    }else{
                        me.dv_s_bg.setVisibility(View.VISIBLE);
                    }

                    // Stops the swipe indicator; without this call it would keep spinning after
                    // the reload.
                    me.swipeContainer.setRefreshing(false);
                });
            }).start();

        });

        // Configure the refreshing colors
        swipeContainer.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);


    }

    /**
     * Blocking network call; call it only off the UI thread. The rows are gathered in a local list
     * and handed to the shown list on the UI thread, where the adapter is told at once.
     * is_first_time replaces the rows, and is_loadmore_call sends the last row's key as a cursor
     * and appends the page, unless another page came in meanwhile. Failures are printed and
     * swallowed, and the return value is always "".
     */
    public String load_my_followers_data(boolean is_first_time, boolean is_loadmore_call) {
        ArrayList loaded = new ArrayList();
        // The size is taken before the request. For example, with 20 rows shown and a refresh that
        // cut the list to 15 before this page came back, the UI task sees 15 ≠ 20 and drops the
        // page.
        final int shown = list_of_followers_result_item.size();
        String cuid = helper_functions.get_current_uid(this);
        // Without a current user id no request is sent, and no rows come in (a first-time call
        // still empties the list, as does a failed refresh, so the empty-state view shows).
        if (!cuid.equalsIgnoreCase("")) {

            try {
                // The current room id is sent as r_uid along with the user id.
                String m_uuid = helper_functions.get_current_room_uid(this.getApplicationContext());

                // The endpoint is built on bc_end_point.end_p_comm_server, and the parameters
                // below go in the POST body, not the URL.
                URL url = new URL(bc_end_point.end_p_comm_server + "/mlhandler/mine_dz/g_mn_fllrs");
                HttpURLConnection httpcon = (HttpURLConnection) url.openConnection();
                httpcon.setRequestMethod("POST");

                List<NameValuePair> params = new ArrayList<NameValuePair>(15);
                params.add(new BasicNameValuePair("usrid", cuid));
                params.add(new BasicNameValuePair("devuid", GlobalVars.dev_uid));
                params.add(new BasicNameValuePair("AppName", getPackageName()));
                params.add(new BasicNameValuePair("platform", "Android"));
                params.add(new BasicNameValuePair("vers", GlobalVars.app_version));
                // Only the device name is URL-encoded here, before getQuery builds the body.
                params.add(new BasicNameValuePair("machname", URLEncoder.encode(GlobalVars.device_name, "utf-8")));
                params.add(new BasicNameValuePair("r_uid", m_uuid));

                // The cursor is the itm_autocoding of the last row. On an empty list the index is
                // -1, so get throws, the catch below runs and no request is sent.
                if (is_loadmore_call == true) {
                    String l_l_id = ((search_result_item) list_of_followers_result_item.get(
                            list_of_followers_result_item.size() - 1)).itm_autocoding;
                    params.add(new BasicNameValuePair("l_l_id", l_l_id));
                }


                OutputStream os = httpcon.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                writer.write(helper_functions.getQuery(params));
                writer.flush();
                writer.close();
                os.close();


                // Reading the response completes the exchange; an HTTP error status makes
                // getInputStream throw into the catch below.
                InputStream input_stream = new BufferedInputStream(httpcon.getInputStream());

                String jsonStr = helper_functions.convertInputStreamToString(input_stream);

                // A null or empty body produces no rows. A first-time call still clears the list.
                if (jsonStr != null && !jsonStr.equalsIgnoreCase("")) {

                    JSONArray jarray = new JSONArray(jsonStr);
                    // Walks indexes 0 to length-1. An entry that isn't an object gives null here,
                    // and the getString below then throws.
                    for (int i = 0; i <= jarray.length() - 1; i++) {
                        JSONObject itm = jarray.optJSONObject(i);
                        search_result_item tmp_item = new search_result_item();
                        // itm_autocoding is read with getString, so it must be present. If it is
                        // missing, parsing stops and goes to the catch, but rows parsed before it
                        // stay in loaded and are still applied.
                        tmp_item.itm_autocoding = itm.getString("itm_autocoding");
                        tmp_item.itm_uid = itm.optString("itm_uid");
                        tmp_item.itm_name = itm.optString("itm_name");
                        tmp_item.itm_status = itm.optString("itm_status");
                        tmp_item.itm_r_inst_id = itm.optString("itm_r_inst_id");
                        tmp_item.itm_room_uuid = itm.optString("itm_room_uuid");
                        tmp_item.itm_gender = itm.optString("itm_gender");
                        tmp_item.itm_level = itm.optString("itm_level");
                        tmp_item.itm_country = itm.optString("itm_country");
                        // The JSON key itm_isfollowed fills the field isfollowed; the other fields
                        // keep their JSON names.
                        tmp_item.isfollowed= itm.optBoolean("itm_isfollowed");
                        tmp_item.itm_viewes_cnt = itm.optString("itm_viewes_cnt");
                        tmp_item.itm_isfollower = itm.optBoolean("itm_isfollower");
                        loaded.add(tmp_item);

                    }

                }


            } catch (Exception ex) {
                ex.printStackTrace();
                // Dismissing the spinner here keeps a failed first load or Load More from leaving
                // the screen covered.
                progress.dismiss();
            }
        }
        runOnUiThread(() -> {
            if (is_first_time) list_of_followers_result_item.clear();
            else if (list_of_followers_result_item.size() != shown) return;
            list_of_followers_result_item.addAll(loaded);
            if (adapter != null) adapter.notifyDataSetChanged();
        });
        return "";

    }
}
