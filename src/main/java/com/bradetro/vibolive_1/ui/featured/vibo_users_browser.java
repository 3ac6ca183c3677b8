/*
 * Shows a grid of users that match a filter passed in through the launching Intent, fetched page
 * by page from the comm server. load_filterd_users resets the list, fetches the first page on a
 * background thread and builds the adapter on the UI thread. The adapter's load-more callback
 * fetches further pages, using the last loaded user's autocoding as the cursor, and appends them
 * to the same list. onCreate and pull-to-refresh both run load_filterd_users, and
 * get_list_of_vibo_users does the blocking POST and JSON parsing for every page.
 */
package com.bradetro.vibolive_1.ui.featured;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.bradetro.vibolive_1.CommonUtilities;
import com.bradetro.vibolive_1.GlobalVars;
import com.bradetro.vibolive_1.Helpers.helper_functions;
import com.bradetro.vibolive_1.R;
import com.bradetro.vibolive_1.adapters.vibo_users_browser_adapter;
import com.bradetro.vibolive_1.interfaces.OnLoadMoreListener;
import com.bradetro.vibolive_1.models.Live_User;
import com.bradetro.vibolive_1.models.bc_end_point;

import java.io.BufferedInputStream;
import java.io.BufferedWriter;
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
import org.json.JSONException;
import org.json.JSONObject;

public class vibo_users_browser extends Activity {
    /**
     * Pull-to-refresh container; its spinner is turned off once the first page is attached to the
     * grid.
     */
    SwipeRefreshLayout swipe_Container_of_lst_global_users_list;
    /**
     * Shown when each fetch starts and dismissed on the UI thread after results arrive, or from
     * the fetch's failure paths.
     */
    ProgressDialog progress;

    RecyclerView users_grid;
    vibo_users_browser_adapter users_adapter;
    Handler vibo_users_lod_more_handler;
    /**
     * After the first page this is the same list object the adapter shows, so pages appended to it
     * appear after notifyDataSetChanged, and its last element supplies the paging cursor.
     */
    ArrayList<Live_User> _list_of_vibo_users;

    /**
     * Sent with every request as fltr, fltrp1 and fltrp2; b_filter_param2 is not read from the
     * Intent and goes out with its current value, empty by default.
     */
    String b_filter = "";
    String b_filter_param1 = "";
    String b_filter_param2 = "";
    String b_filter_param1_display = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vibo_users_browser);
        // Created before the first load, because load_filterd_users shows it straight away.
        this.progress = new ProgressDialog(this);
        this.progress.setMessage(this.getString(R.string.str_loading));
        this.progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);

        this.swipe_Container_of_lst_global_users_list = findViewById(R.id.swipe_Container_of_lst_global_users_list);
        swipe_Container_of_lst_global_users_list.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The thread only posts load_filterd_users back to the UI thread, where the reload
                // runs and starts its own fetch thread.
                final Thread t = new Thread(() -> {
                    try {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                load_filterd_users();
                            }
                        });
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                });
                t.start();
            }
        });
        // Configure the refreshing colors
        swipe_Container_of_lst_global_users_list.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);

        b_filter = this.getIntent().getExtras().getString("b_filter");
        // b_filter_param1 falls back to an empty string when the extra is missing; the other two
        // extras have no default.
        b_filter_param1 = this.getIntent().getExtras().getString("b_filter_param1", "");
        b_filter_param1_display = this.getIntent().getExtras().getString("b_filter_param1_display");
        ((TextView) findViewById(R.id.lbl_browser_header_title)).setText(b_filter_param1_display);

        findViewById(R.id.dv_header_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vibo_users_browser.this.finish();
            }
        });

        // Runs after the filter fields are set, because the request reads them.
        load_filterd_users();
    }

    /**
     * Each call re-creates the list, handler, layout manager and adapter, so a refresh replaces
     * the previous adapter together with its load-more listener.
     */
    public void load_filterd_users() {
        this.progress.show();
        _list_of_vibo_users = new ArrayList<>();
        vibo_users_lod_more_handler = new Handler();
        users_grid = findViewById(R.id.users_grid);

        users_grid.setHasFixedSize(true);
        // Four columns on tablets, two otherwise.
        if (helper_functions.isTablet(this))
            users_grid.setLayoutManager(new GridLayoutManager(this, 4));
        else
            users_grid.setLayoutManager(new GridLayoutManager(this, 2));

       final vibo_users_browser browser=this;
        Thread t = new Thread(() -> {
            try {
                // clear=true and load_more=false fetch the first page without a cursor; the
                // returned list replaces the field.
                _list_of_vibo_users = get_list_of_vibo_users(browser, true, false);
                browser.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Same object as _list_of_vibo_users at this point, so appending to it
                        // also extends the list the cursor is read from.
                        final ArrayList<Live_User> shown_users = _list_of_vibo_users;
                        users_adapter = new vibo_users_browser_adapter(shown_users, users_grid);
                        users_adapter.setOnLoadMoreListener(new OnLoadMoreListener() {
                            @Override
                            public void onLoadMore() {
                                // Load-more needs a last item to take the cursor from, so with an
                                // empty first page no further page is requested.
                                if (_list_of_vibo_users.size() > 0) {
                                    // Posted with a 300 ms delay on the handler created on the UI
                                    // thread in this method.
                                    vibo_users_lod_more_handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            int index = _list_of_vibo_users.size();
                                            browser.progress.show();
                                            new Thread(() -> {
                                                try {
                                                    // load_more=true reads the cursor from the current
                                                    // last item; the page joins the adapter's list on
                                                    // the UI thread, right before the adapter is told.
                                                    ArrayList<Live_User> more_users = get_list_of_vibo_users(browser, false, true);
                                                    browser.runOnUiThread(() -> {
                                                        shown_users.addAll(more_users);
                                                        users_adapter.setLoaded();
                                                        users_adapter.notifyDataSetChanged();
                                                        progress.dismiss();
                                                        // Scrolls the grid down by 60 pixels after the new
                                                        // rows are added.
                                                        users_grid.smoothScrollBy(0, 60);
                                                    });
                                                } catch (Exception ex) {
                                                    ex.printStackTrace();
                                                }
                                            }).start();
                                        }
                                    }, 300);
                                }
                            }
                        });
                        users_grid.setAdapter(users_adapter);
                        // Once the adapter is attached, both the dialog and the refresh spinner
                        // are cleared.
                        progress.dismiss();
                        if (swipe_Container_of_lst_global_users_list.isRefreshing())
                            swipe_Container_of_lst_global_users_list.setRefreshing(false);
                    }
                });


            } catch (Exception e) {
                e.printStackTrace();
            }

        });
        t.start();
    }

    /**
     * Blocking network call, so it must run off the UI thread. Returns a new list holding one
     * parsed page; it is empty when there is no current uid, when the body is empty, or when the
     * request fails before any user is parsed. clear empties the field first, and load_more reads
     * the field's last element, so that list must not be empty then.
     */
    public ArrayList<Live_User> get_list_of_vibo_users(Context context, boolean clear, boolean load_more) {
        if (clear)
            _list_of_vibo_users.clear();

        String my_uid = helper_functions.get_current_uid(context);
        ArrayList<Live_User> vibo_users = new ArrayList<>();
        // With no current uid no request is made and an empty list is returned.
        if (!my_uid.equalsIgnoreCase("")) {
            try {
                URL url = new URL(bc_end_point.end_p_comm_server + "/mlhandler" + "/users/get_fltrd_vusrs");
                final HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setRequestMethod("POST");
                List<NameValuePair> params = new ArrayList<>(15);
                params.add(new BasicNameValuePair("usrid", my_uid));
                params.add(new BasicNameValuePair("devuid", GlobalVars.dev_uid));
                params.add(new BasicNameValuePair("AppName", context.getPackageName()));
                params.add(new BasicNameValuePair("platform", "Android"));
                params.add(new BasicNameValuePair("vers", GlobalVars.app_version));
                params.add(new BasicNameValuePair("machname", URLEncoder.encode(GlobalVars.device_name, "utf-8")));
                params.add(new BasicNameValuePair("last_lat", CommonUtilities.last_lat));
                params.add(new BasicNameValuePair("last_long", CommonUtilities.last_long));
                params.add(new BasicNameValuePair("fltr", b_filter));
                params.add(new BasicNameValuePair("fltrp1", b_filter_param1));
                params.add(new BasicNameValuePair("fltrp2", b_filter_param2));

                // Cursor for the next page: if the list holds 20 users, the 20th user's autocoding
                // is sent as l_l_id.
                if (load_more) {
                    String autocoding = _list_of_vibo_users.get(_list_of_vibo_users.size() - 1).autocoding;
                    params.add(new BasicNameValuePair("l_l_id", autocoding));
                }
                // The form-encoded body is written and closed before the response stream is
                // opened.
                OutputStream urlos = urlConnection.getOutputStream();
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(urlos, "UTF-8"));
                writer.write(helper_functions.getQuery(params));
                writer.flush();
                writer.close();
                urlos.close();
                BufferedInputStream ins = new BufferedInputStream(
                        urlConnection.getInputStream());
                String vibo_users_list = helper_functions.convertInputStreamToString(ins);

                // A null or empty body leaves the result empty.
                if (vibo_users_list != null && !vibo_users_list.equalsIgnoreCase("")) {
                    try {
                        JSONArray in_vibo_users = new JSONArray(vibo_users_list);
                        // len is the last index, so the loop covers every element: with 3 items
                        // len is 2 and i runs 0, 1, 2.
                        int len = in_vibo_users.length() - 1;
                        for (int i = 0; i <= len; i++) {
                            JSONObject json_data = in_vibo_users.optJSONObject(i);
                            Live_User luser = new Live_User();
                            // Missing fields become empty strings through optString, and
                            // optBoolean gives false.
                            luser.autocoding = json_data.optString("autocoding");
                            luser.room_uid = json_data.optString("room_uid");
                            luser.dev_country = json_data.optString("dev_country");
                            luser.user_live_status = json_data.optString("user_live_status");
                            luser.user_full_name = json_data.optString("user_full_name");
                            luser.user_gender = json_data.optString("user_gender");
                            luser.user_live_status = json_data.optString("user_live_status");
                            luser.itm_r_inst_id = json_data.optString("itm_r_inst_id");
                            luser.itm_viewes_cnt = json_data.optString("itm_viewes_cnt");
                            luser.itm_isfollowed = json_data.optBoolean("itm_isfollowed");
                            vibo_users.add(luser);
                        }
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                        progress.dismiss();
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                progress.dismiss();
            }
        }
        return vibo_users;
    }


}
