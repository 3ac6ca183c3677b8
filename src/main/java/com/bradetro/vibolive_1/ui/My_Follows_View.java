/*
 * Shows the users the current user follows, as a custom RelativeLayout. The XML constructors
 * inflate the layout, and the host must set activity before calling init_gui. init_gui registers
 * the static cur_instance, loads the first page on a worker thread, installs the adapter and adds
 * a "load more" footer. It also wires pull-to-refresh. load_my_follow_data does the POST and JSON
 * parsing off the UI thread and hands the rows to the shared list on the UI thread. The unfollow
 * screen calls remove_item_from_list through cur_instance.
 */
package com.bradetro.vibolive_1.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.bradetro.vibolive_1.GlobalVars;
import com.bradetro.vibolive_1.Helpers.helper_functions;
import com.bradetro.vibolive_1.R;
import com.bradetro.vibolive_1.adapters.my_follows_view_Adapter;
import com.bradetro.vibolive_1.models.bc_end_point;
import com.bradetro.vibolive_1.models.search_result_item;

import java.io.BufferedInputStream;
import java.io.BufferedWriter;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class My_Follows_View extends RelativeLayout {

    private static final String TAG = My_Follows_View.class.getSimpleName();

    public Context context;

    RelativeLayout dv_s_bg;

    /**
     * Holds search_result_item rows and backs my_follows_view_Adapter. The merge in
     * load_my_follow_data and remove_item_from_list change it on the UI thread, while worker
     * threads only read it.
     */
    ArrayList list_of_follows_result_item;

    /**
     * Empty list behind the placeholder ArrayAdapter set in init_gui.
     */
    ArrayList mCurrentData;

    /**
     * Must be set before init_gui. It supplies the dialog, the inflater and runOnUiThread.
     */
    public Activity activity;

    ListView grd_search_result;

    SwipeRefreshLayout  swipeContainer;

    ProgressDialog progress;

    /**
     * Static so the unfollow screen can reach the list on display. It is set in init_gui.
     */
    static My_Follows_View cur_instance;

    /**
     * Stays null until the first load's UI runnable creates it. Each refresh replaces it.
     */
    my_follows_view_Adapter adapter;

    /**
     * Unlike the XML constructors, this one stores the context but inflates nothing.
     */
    public My_Follows_View(Context context) {

        super(context);

        this.context = context;

    }

    public My_Follows_View(Context context, AttributeSet attrs) {

        super(context, attrs);

        init(context);

    }

    public My_Follows_View(Context context, AttributeSet attrs, int defStyleAttr) {

        super(context, attrs, defStyleAttr);

        init(context);

    }



    private void init(Context context) {

        this.context = context;

        inflate(this.context, R.layout.my_follows_view, this);

    }

    public void init_gui() {

        cur_instance = this;

        dv_s_bg = findViewById(R.id.dv_s_bg);

        grd_search_result = findViewById(R.id.grd_follows);

        list_of_follows_result_item = new ArrayList();

        mCurrentData = new ArrayList();

        swipeContainer = findViewById(R.id.grd_follows_refresher);

        // Needs activity, so the host must assign it before calling this method.
        progress = new ProgressDialog(activity);

        progress.setMessage(activity.getString(R.string.str_loading));

        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);

        progress.show();


        new Thread(new Runnable() {

            public void run() {

                // The first load clears the list and asks for the first page, with no cursor.
                load_my_follow_data(true,false);

                activity.runOnUiThread(new Runnable() {

                    @Override

                    public void run() {

                        grd_search_result.getFirstVisiblePosition();

                        // The check keeps the footer from being added twice.
                        if (grd_search_result.getFooterViewsCount() == 0) {

                            // footer with a button that loads the next page
                            View footer_view = ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.result_footer, null);

                            grd_search_result.addFooterView(footer_view);

                            Button btnLoadMore = footer_view.findViewById(R.id.btnLoadMore);

                            // "Load more" fetches the page after the last shown row and appends
                            // it.
                            btnLoadMore.setOnClickListener(v -> {

                                progress.show();

                                new Thread(() -> {

                                    load_my_follow_data(false,true);

                                    activity.runOnUiThread(new Runnable() {

                                        @Override

                                        public void run() {

                                            adapter.notifyDataSetChanged();

                                            grd_search_result.smoothScrollBy(0, 60);

                                            progress.dismiss();

                                        }

                                    });

                                }).start();

                            });

                        }

                        // The adapter wraps the shared list itself, so later in-place changes show
                        // up after notifyDataSetChanged.
                        adapter = new my_follows_view_Adapter(context, R.layout.activity_my_follows_listview_item, list_of_follows_result_item, activity);

                        grd_search_result.setAdapter(adapter);

                        progress.dismiss();

                        // The empty-state background dv_s_bg is visible only while there are no
                        // rows.
                        if (list_of_follows_result_item.size() > 0) {

                            dv_s_bg.setVisibility(GONE);

                        } else {

                            dv_s_bg.setVisibility(VISIBLE);

                        }

                    }

                });

            }

        }).start();


        // This placeholder is set at once. Because init_gui is still running on the UI thread, the
        // first load's posted runnable can run only afterwards, and it replaces this adapter.
        ArrayAdapter<String> mAdapter = new ArrayAdapter<String>(getContext(), R.layout.my_follows_view, mCurrentData);

        grd_search_result.setAdapter(mAdapter);

        // Pull-to-refresh reloads from the first page, rebuilds the adapter and stops the refresh
        // indicator.
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            public void onRefresh() {

                new Thread(new Runnable() {

                    public void run() {

                        load_my_follow_data(true,false);

                        activity.runOnUiThread(new Runnable() {

                            @Override

                            public void run() {

                                adapter = new my_follows_view_Adapter(context, R.layout.activity_my_follows_listview_item, list_of_follows_result_item, activity);

                                grd_search_result.setAdapter(adapter);

                                if (list_of_follows_result_item.size() > 0) {

                                    dv_s_bg.setVisibility(GONE);

                                } else {

                                    dv_s_bg.setVisibility(VISIBLE);

                                }

                                swipeContainer.setRefreshing(false);

                            }

                        });

                    }

                }).start();


            }

        });

        swipeContainer.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light, android.R.color.holo_orange_light, android.R.color.holo_red_light);

    }

    /**
     * Drops every row whose code equals str_item ignoring case, then refreshes the view. It needs
     * adapter to be set, so it only works after the first load finished.
     */
    public void remove_item_from_list(String str_item)
    {

        for(Iterator<search_result_item> iterator = list_of_follows_result_item.iterator(); iterator.hasNext(); ) {

            search_result_item tmp_item = iterator.next();

            if (tmp_item.itm_autocoding.equalsIgnoreCase(str_item)) {

                iterator.remove();

            }
        }

        adapter.notifyDataSetChanged();

    }

    /**
     * Runs on a worker thread. It builds the form fields, adds the l_l_id cursor for a next page,
     * parses the JSON array into rows, then posts a merge to the UI thread.
     */
    public String load_my_follow_data(boolean clear_current_list, boolean load_next_page) {

        String resultat = "";

        String tmp_s_raw_result;

        // The rows are gathered here and handed to the shown list on the UI thread (below), where
        // the adapter is told at once. A full reload replaces the rows (with no logged-in uid it
        // leaves the list empty); a next page is dropped if another came in meanwhile.
        ArrayList loaded = new ArrayList();

        // Row count before the request, used to spot a competing page merge. Example: 20 rows
        // shown, two load-more requests are in flight, and the first merges so size becomes 40;
        // the second sees 40 ≠ 20 and drops its page instead of duplicating it.
        final int shown = list_of_follows_result_item.size();

        String ML_UID = helper_functions.get_current_uid(context);

        // With no uid no request is made; the merge still runs with nothing loaded, so a full
        // reload empties the list.
        if (!ML_UID.equalsIgnoreCase(""))

        {
            try {
                    List<NameValuePair> nameValuePairs;

                    URL obj_url= new URL(bc_end_point.end_p_comm_server + "/mlhandler/mine_dz/g_mn_flls");

                    HttpURLConnection conn = (HttpURLConnection) obj_url.openConnection();

                    conn.setRequestMethod("POST");

                    nameValuePairs = new ArrayList<NameValuePair>(15);

                    nameValuePairs.add(new BasicNameValuePair("usrid", ML_UID));

                    nameValuePairs.add(new BasicNameValuePair("devuid", GlobalVars.dev_uid));

                    nameValuePairs.add(new BasicNameValuePair("AppName", context.getPackageName()));

                    nameValuePairs.add(new BasicNameValuePair("platform", "Android"));

                    nameValuePairs.add(new BasicNameValuePair("vers", GlobalVars.app_version));

                    nameValuePairs.add(new BasicNameValuePair("machname", URLEncoder.encode(GlobalVars.device_name, "utf-8")));

                    // The current room uid is sent as r_uid.
                    String cur_room_uid = helper_functions.get_current_room_uid(context);

                    nameValuePairs.add(new BasicNameValuePair("r_uid", cur_room_uid));

                    // The cursor is the last shown row's code, so this expects at least one row in
                    // the list.
                    if (load_next_page){

                        search_result_item last_loaded_item = (search_result_item)list_of_follows_result_item.get(list_of_follows_result_item.size() -1);

                        String last_loaded_itm_autocoding  = last_loaded_item.itm_autocoding;

                        nameValuePairs.add(new BasicNameValuePair("l_l_id", last_loaded_itm_autocoding));

                    }

                    OutputStream os = conn.getOutputStream();

                    BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));

                    writer.write(helper_functions.getQuery(nameValuePairs));

                    writer.flush();

                    writer.close();

                    os.close();

                    tmp_s_raw_result = helper_functions.convertInputStreamToString(new BufferedInputStream(conn.getInputStream()));

                    // A null or empty body adds nothing.
                    if (tmp_s_raw_result != null && !tmp_s_raw_result.equalsIgnoreCase("")){

                        JSONArray s_json_array_result = new JSONArray(tmp_s_raw_result);

                        for (int i = 0; i <= s_json_array_result.length() -1; i++){

                            JSONObject json_result_obj = s_json_array_result.optJSONObject(i);

                            search_result_item tmp_search_item = new search_result_item();

                            // getString throws when itm_autocoding is absent, while the other
                            // fields use opt* and default to "" or false. A throw ends parsing,
                            // but rows already added to loaded are still merged.
                            tmp_search_item.itm_autocoding = json_result_obj.getString("itm_autocoding");

                            tmp_search_item.itm_uid = json_result_obj.optString("itm_uid");

                            tmp_search_item.itm_name = json_result_obj.optString("itm_name");

                            tmp_search_item.itm_status = json_result_obj.optString("itm_status");

                            tmp_search_item.itm_r_inst_id = json_result_obj.optString("itm_r_inst_id");

                            tmp_search_item.itm_room_uuid = json_result_obj.optString("itm_room_uuid");

                            tmp_search_item.itm_gender = json_result_obj.optString("itm_gender");

                            tmp_search_item.itm_level = json_result_obj.optString("itm_level");

                            tmp_search_item.itm_country = json_result_obj.optString("itm_country");

                            // Read from the key itm_isfollowed.
                            tmp_search_item.isfollowed = json_result_obj.optBoolean("itm_isfollowed");

                            tmp_search_item.itm_viewes_cnt = json_result_obj.optString("itm_viewes_cnt");

                            tmp_search_item.itm_isfollower = json_result_obj.optBoolean("itm_isfollower");

                            loaded.add(tmp_search_item);

                        }
                    }

           } catch (Exception ex) {

              ex.printStackTrace();

              progress.dismiss();

          }
       }

        activity.runOnUiThread(() -> {

            // A full reload replaces the rows. A next page is appended only if the count still
            // matches shown.
            if (clear_current_list) list_of_follows_result_item.clear();

            else if (list_of_follows_result_item.size() != shown) return;

            list_of_follows_result_item.addAll(loaded);

            // Before the first adapter exists, the rows are stored and appear once the adapter is
            // installed.
            if (adapter != null) adapter.notifyDataSetChanged();

        });

        Log.d("resultat", resultat);

        return resultat;
    }

        }
