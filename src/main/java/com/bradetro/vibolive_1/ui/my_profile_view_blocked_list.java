/*
 * Shows the signed-in user's blocked accounts in a list that pages from a server and refreshes by
 * swipe. onCreate starts a background load. Then, on the UI thread, it adds a load-more footer and
 * binds an adapter over the shared row list. The footer and the swipe handler reload through the
 * same method, which builds rows off the main thread and merges them on the UI thread. Other code
 * reaches the running screen through the static instance field. It can drop a row with
 * refresh_list or send an unblock request with remove_a_user_from_my_blocked_list.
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
import android.widget.TextView;

import com.bradetro.vibolive_1.GlobalVars;
import com.bradetro.vibolive_1.Helpers.helper_functions;
import com.bradetro.vibolive_1.R;
import com.bradetro.vibolive_1.adapters.my_blocked_view_Adapter;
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

public class my_profile_view_blocked_list extends Activity {
    /**
     * Set in onCreate to the newest instance so other classes can call into this screen; nothing
     * here clears it.
     */
    public static my_profile_view_blocked_list cur_instance = null;

    ListView grd_blocked_listview;
    my_blocked_view_Adapter adapter;
    /**
     * Raw list of search_result_item rows shared with the adapter; load_my_blocked_list_data
     * changes it only inside runOnUiThread.
     */
    ArrayList list_of_blocked_users_result_item;
    /**
     * Spinner shown during the first load and each load-more; dismissed once rows are bound, and
     * also when a load fails.
     */
    ProgressDialog progress;

    SwipeRefreshLayout swipeContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_profile_view_blocked_list);
        cur_instance=this;
        TextView txt_followers_header = findViewById(R.id.txt_followers_header);
        Typeface font = Typeface.createFromAsset(getAssets(), "fonts/Lato_Regular_0.ttf");
        txt_followers_header.setTypeface(font);

        final my_profile_view_blocked_list activity = this;

        ImageView btn_blocked_back =findViewById(R.id.btn_blocked_back);
        btn_blocked_back.setOnClickListener(v -> activity.finish());

        grd_blocked_listview = findViewById(R.id.grd_blocked_listview);

        list_of_blocked_users_result_item = new ArrayList();

        swipeContainer = findViewById(R.id.grd_blocked_refresher);

        progress = new ProgressDialog(my_profile_view_blocked_list.this);
        progress.setMessage(getString(R.string.str_loading));
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // The dialog is shown before the first load starts and is dismissed at the end of the
        // runnable that binds the adapter.
        progress.show();

        // The first load runs off the main thread because the request blocks.
        // load_my_blocked_list_data queues its row merge with runOnUiThread before the runnable
        // below is queued, so the merge runs first and the new adapter sees the loaded rows. The
        // adapter is still null at merge time, which is why the merge checks for null.
        new Thread(() -> {
            load_my_blocked_list_data(true,false);
            activity.runOnUiThread(() -> {
                int position = activity.grd_blocked_listview.getFirstVisiblePosition();
                // The check keeps a single footer if this block runs again. The footer is added
                // before setAdapter, which older ListView versions require.
                if(activity.grd_blocked_listview.getFooterViewsCount() == 0) {
                    LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View view = inflater.inflate(R.layout.result_footer, null);
                    activity.grd_blocked_listview.addFooterView(view);

                    Button btnLoadMore = view.findViewById(R.id.btnLoadMore);
                    // Load more asks for the page after the last loaded row. The merge is queued
                    // before this runnable, so notifyDataSetChanged runs after the new rows are
                    // appended, and the 60-pixel scroll nudges the list toward them.
                    btnLoadMore.setOnClickListener(v -> {
                        activity.progress.show();
                        new Thread(() -> {
                            load_my_blocked_list_data(false,true);
                            activity.runOnUiThread(() -> {
                                activity.progress.dismiss();
                                activity.adapter.notifyDataSetChanged();
                                activity.grd_blocked_listview.smoothScrollBy(0,60);
                            });
                        }).start();
                    });
                }
                // Create the Adapter
                adapter = new my_blocked_view_Adapter(activity, R.layout.activity_my_followers_listview_item, list_of_blocked_users_result_item,activity);


                // Set the Adapter on the blocked users list
                grd_blocked_listview.setAdapter(adapter);
                progress.dismiss();
            });
        }).start();

        // Pull-to-refresh reloads from the start with clear_reset, then binds a fresh adapter and
        // stops the spinner; the footer added by the first load stays.
        swipeContainer.setOnRefreshListener(() -> new Thread(() -> {
            load_my_blocked_list_data(true,false);
            activity.runOnUiThread(() -> {
                adapter = new my_blocked_view_Adapter(activity, R.layout.activity_my_followers_listview_item, list_of_blocked_users_result_item,activity);
                grd_blocked_listview.setAdapter(adapter);
                swipeContainer.setRefreshing(false);
            });
        }).start());
        // Colours the refresh spinner cycles through.
        swipeContainer.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
    }

    /**
     * Drops the row whose autocoding matches, ignoring case, and redraws; nothing changes when no
     * row matches. It notifies the adapter, so call it on the UI thread after the adapter exists.
     */
    public void refresh_list(String item_autocoding)
    {
        search_result_item sr = find_rec_by_autocoding(item_autocoding);
        if(sr!=null)
        {
            list_of_blocked_users_result_item.remove(sr);
            adapter.notifyDataSetChanged();
        }
    }
    /**
     * Linear scan returning the first row whose itm_autocoding equals the argument ignoring case,
     * or null. As a side effect it stores the row's position in lu_index, so a match at index 2
     * gets lu_index 2.
     */
    search_result_item find_rec_by_autocoding(String item_autocoding)
    {
        for (int i=0;i<list_of_blocked_users_result_item.size();i++)
        {
            search_result_item sr1 = (search_result_item) list_of_blocked_users_result_item.get(i);
            if(sr1.itm_autocoding.equalsIgnoreCase(item_autocoding))
            {
                sr1.lu_index = i;
                return sr1;
            }
        }
        return null;
    }
    /**
     * Blocking network call, so run it on a background thread; it returns "" on every path. The
     * rows are gathered in a local list and handed to the shown list on the UI thread, where the
     * adapter is told at once. clear_reset replaces the rows, and load_more appends the next page
     * after the last item already loaded, unless another page came in meanwhile.
     */
    public String load_my_blocked_list_data(boolean clear_reset , boolean load_more)
    {
        ArrayList loaded = new ArrayList();
        // Row count before the request; the merge compares against it to spot a list that changed
        // while the request ran. For example, with 20 rows shown, a load-more whose list dropped
        // to 19 through refresh_list in the meantime is discarded.
        final int shown = list_of_blocked_users_result_item.size();

        String my_uid = helper_functions.get_current_uid(my_profile_view_blocked_list.this);
        // An empty uid means no signed-in user: no request is sent and the rows stay as they are.
        if(my_uid.equalsIgnoreCase(""))
        {
            return "";
        }
        else
        {
            try
            {
                String room_uid = helper_functions.get_current_room_uid(getApplicationContext());
                String startaurl = bc_end_point.end_p_comm_server+"/mlhandler/mine_dz/g_mn_blk_lst";
                URL url = new URL(startaurl);

                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("POST");

                List<NameValuePair> postparams = new ArrayList<NameValuePair>(15);
                postparams.add(new BasicNameValuePair("usrid", my_uid));
                postparams.add(new BasicNameValuePair("devuid", GlobalVars.dev_uid));
                postparams.add(new BasicNameValuePair("AppName", getPackageName()));
                postparams.add(new BasicNameValuePair("platform", "Android"));
                postparams.add(new BasicNameValuePair("vers", GlobalVars.app_version));
                // The device name is URL-encoded before it goes into the form fields that getQuery
                // writes out.
                postparams.add(new BasicNameValuePair("machname", URLEncoder.encode(GlobalVars.device_name,"utf-8")));
                postparams.add(new BasicNameValuePair("r_uid", room_uid));

                // Paging cursor: the server gets the autocoding of the last loaded row, so
                // load_more needs at least one row. With an empty list the get call throws, the
                // catch below logs it, and the merge adds nothing.
                if(load_more)
                {
                    search_result_item sr = (search_result_item)list_of_blocked_users_result_item.get(list_of_blocked_users_result_item.size()-1);
                    postparams.add(new BasicNameValuePair("l_l_id", sr.itm_autocoding));
                }

                OutputStream os = null;
                os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                writer.write(helper_functions.getQuery(postparams));
                writer.flush();
                writer.close();
                os.close();

                InputStream is = new BufferedInputStream(conn.getInputStream());
                String result = helper_functions.convertInputStreamToString(is);

                // A null or empty reply adds no rows, so with clear_reset the list ends up empty.
                if (result != null && !result.equalsIgnoreCase("")) {
                    // The reply must be a JSON array of objects. itm_autocoding is required:
                    // getString throws when that key is missing, so rows parsed before that
                    // element are kept and the rest are skipped through the catch. The other
                    // fields use opt getters, which give an empty string or false when a key is
                    // absent.
                    JSONArray jarray = new JSONArray(result);

                    int i = 0;
                    while (i <= jarray.length() - 1) {
                        JSONObject jobject = jarray.optJSONObject(i);
                        search_result_item sr = new search_result_item();
                        sr.itm_autocoding = jobject.getString("itm_autocoding");
                        sr.itm_uid = jobject.optString("itm_uid");
                        sr.itm_name = jobject.optString("itm_name");
                        sr.itm_status = jobject.optString("itm_status");
                        sr.itm_r_inst_id = jobject.optString("itm_r_inst_id");
                        sr.itm_room_uuid = jobject.optString("itm_room_uuid");
                        sr.itm_gender = jobject.optString("itm_gender");
                        sr.itm_level = jobject.optString("itm_level");
                        sr.itm_country = jobject.optString("itm_country");
                        sr.isfollowed = jobject.optBoolean("itm_isfollowed");
                        sr.itm_viewes_cnt = jobject.optString("itm_viewes_cnt");
                        sr.itm_isfollower = jobject.optBoolean("itm_isfollower");
                        loaded.add(sr);
                        i += 1;
                    }
                }
            } catch (Exception e) {
                // Any failure, network or JSON, is logged and the dialog dismissed; the rows
                // gathered so far still go to the merge below.
                e.printStackTrace();
                progress.dismiss();
            }
            runOnUiThread(() -> {
                if (clear_reset) list_of_blocked_users_result_item.clear();
                else if (list_of_blocked_users_result_item.size() != shown) return;
                list_of_blocked_users_result_item.addAll(loaded);
                if (adapter != null) adapter.notifyDataSetChanged();
            });
            return "";
        }
    }
    /**
     * Blocking POST that asks the server to remove uid from the user's block list, so run it off
     * the main thread. It does nothing without a signed-in user, and any failure is only logged.
     * The reply is read, but this method does not touch the shown rows.
     */
    public void remove_a_user_from_my_blocked_list(String uid)
    {
        String my_uid = helper_functions.get_current_uid(getApplicationContext());
        if(my_uid.equalsIgnoreCase(""))
        {
            return;
        }
        try
        {
            String startaurl = bc_end_point.end_p_comm_server+"/mlhandler/mine_dz/remoove_from_my_blk_lst";
            URL url = new URL(startaurl);

            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("POST");

            List<NameValuePair> postparams = new ArrayList<NameValuePair>(15);
            postparams.add(new BasicNameValuePair("usrid", my_uid));
            postparams.add(new BasicNameValuePair("devuid", GlobalVars.dev_uid));
            postparams.add(new BasicNameValuePair("AppName", getApplicationContext().getPackageName()));
            postparams.add(new BasicNameValuePair("platform", "Android"));
            postparams.add(new BasicNameValuePair("vers", GlobalVars.app_version));
            postparams.add(new BasicNameValuePair("machname", URLEncoder.encode(GlobalVars.device_name,"utf-8")));
            postparams.add(new BasicNameValuePair("endp", bc_end_point.end_p_autocoding));
            postparams.add(new BasicNameValuePair("r_blk_id", uid));

            OutputStream os = null;
            os = conn.getOutputStream();
            BufferedWriter writer = new BufferedWriter( new OutputStreamWriter(os, "UTF-8"));
            writer.write(helper_functions.getQuery(postparams));
            writer.flush();
            writer.close();
            os.close();

            InputStream is = new BufferedInputStream(conn.getInputStream());
            String result = helper_functions.convertInputStreamToString(is);

            if(result!=null && !result.equalsIgnoreCase(""))
            {}
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
