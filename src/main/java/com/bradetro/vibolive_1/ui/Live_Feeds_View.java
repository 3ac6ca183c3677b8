/*
 * Shows the live-room feed as a swipe-to-refresh grid and fetches its pages from the comm server.
 * The activity field must be assigned before init_gui is called, since that method and every load
 * use it. init_gui wires the filters, the swipe gesture and the recently-joined shortcut, then
 * triggers the first load. Each full load runs populate_rooms on a background thread and then
 * fill_rooms_list on the UI thread, which rebuilds the grid and adapter around the result. When
 * the adapter signals load-more, load_more_rooms asks for rooms after the last one held. The
 * static sorting_type, switched by the two filter buttons, goes with both kinds of request, so one
 * choice applies to all instances.
 */
package com.bradetro.vibolive_1.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bradetro.vibolive_1.CommonUtilities;
import com.bradetro.vibolive_1.GlobalVars;
import com.bradetro.vibolive_1.Helpers.helper_functions;
import com.bradetro.vibolive_1.R;
import com.bradetro.vibolive_1.adapters.live_feeds_adapter;
import com.bradetro.vibolive_1.models.Live_Room;
import com.bradetro.vibolive_1.models.bc_end_point;
import com.bradetro.vibolive_1.ui.featured.vibo_users_browser;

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
import org.json.JSONException;
import org.json.JSONObject;

public class Live_Feeds_View extends RelativeLayout {
    public Context context;
    /**
     * Static, so one filter choice applies to every instance and to both request methods; "intr"
     * is sent until a filter is tapped, and the near-by button switches it to "dist".
     */
    public static String sorting_type = "intr";
    private static final String TAG = "Live_Feeds_View";
    public Activity activity;
    /**
     * Column count for the grid; the initial 1 is replaced by 2 or 4 each time fill_rooms_list
     * runs.
     */
    int number_of_items_in_grid = 1;
    SwipeRefreshLayout swipeContainer;
    RecyclerView lst_global_rooms_list;
    boolean lst_global_rooms_list_loading = false;
    /**
     * Created anew in every fill_rooms_list call on the UI thread, so its delayed load-more tasks
     * also run on the UI thread.
     */
    Handler live_feeds_lod_more_handler;
    RelativeLayout dv_main_recently_joined,dv_near_by_filter,dv_international_filter;
    ImageView img_dv_international_filter,img_dv_near_by_filter;
    /**
     * Replaced wholesale by each full load on a worker thread and read on the UI thread only after
     * runOnUiThread hands control back; load-more appends into the same list object.
     */
    ArrayList<Live_Room> list_of_live_feeds_rooms = new ArrayList<>();

    public Live_Feeds_View(Context context) {
        super(context);
        this.context = context;
    }

    public Live_Feeds_View(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public Live_Feeds_View(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        // Inflates the layout with this view as parent and attaches it, so the findViewById calls
        // in init_gui search these children.
        View.inflate(this.context, R.layout.live_feeds_view, this);

    }


    /**
     * Dereferences activity right away: dv_main_recently_joined is looked up through the activity
     * rather than through this view's own children, and every later load posts its result back
     * through that same activity.
     */
    public void init_gui(){
        swipeContainer = findViewById(R.id.swipe_Container_of_lst_global_rooms_list);
        lst_global_rooms_list = findViewById(R.id.grd_home_live_feeds);
        dv_main_recently_joined= activity.findViewById(R.id.dv_main_recently_joined);

        dv_main_recently_joined.setOnClickListener(v -> {

            // The filter value is passed as the literal "recenly_joined"; the second extra is only
            // the title text to display.
            Intent myIntent = new Intent(context, vibo_users_browser.class);
            myIntent.putExtra("b_filter", "recenly_joined"); //Optional parameters
            myIntent.putExtra("b_filter_param1_display", context.getString(R.string.str_recently_joined)); //Optional parameters
            activity.startActivity(myIntent);

        });



        // The first load starts before the refresh listener and filter clicks are wired, and its
        // result arrives on the UI thread later.
        refresh_hot_live_feed();
        // Setup refresh listener which triggers new data loading
        swipeContainer.setOnRefreshListener(() -> {
            // Same flow as refresh_hot_live_feed. Request failures inside populate_rooms are
            // caught there and yield an empty or partial list, so the UI step still runs and stops
            // the spinner.
            new Thread(() -> {
                try {

                    list_of_live_feeds_rooms = populate_rooms(activity);
                    activity.runOnUiThread(() -> fill_rooms_list());

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }).start();


        });

        swipeContainer.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);


        dv_near_by_filter= findViewById(R.id.dv_near_by_filter);
        dv_international_filter= findViewById(R.id.dv_international_filter);

        img_dv_near_by_filter= findViewById(R.id.img_dv_near_by_filter);
        img_dv_international_filter= findViewById(R.id.img_dv_international_filter);
        // Each filter button recolours both icons so exactly one shows blue, stores its mode in
        // the shared sorting_type, and reloads from the first page.
        dv_international_filter.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {


                img_dv_international_filter.setImageResource(R.mipmap.ic_globe_sorting_blue);
                img_dv_near_by_filter.setImageResource(R.mipmap.ic_near_by_sorting_grey);
                sorting_type="intr";

                refresh_hot_live_feed();
            }
        });

        dv_near_by_filter.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {


                img_dv_international_filter.setImageResource(R.mipmap.ic_globe_sorting_grey);
                img_dv_near_by_filter.setImageResource(R.mipmap.ic_near_by_sorting_blue);
                sorting_type="dist";

                refresh_hot_live_feed();
            }
        });
    }

    /**
     * populate_rooms does blocking HTTP, so it stays off the UI thread, while fill_rooms_list
     * touches views and so is posted back onto it.
     */
    public void refresh_hot_live_feed() {

        new Thread(new Runnable() {
            public void run() {
                try {
                    list_of_live_feeds_rooms = populate_rooms(activity);

                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            fill_rooms_list();
                        }
                    });

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();

    }

    /**
     * Rebuilds the grid from scratch on every call: a new Handler, layout manager and adapter, so
     * any pending load-more state held by the previous adapter is dropped.
     */
    final void fill_rooms_list() {
        live_feeds_lod_more_handler = new Handler();
        // Four columns when helper_functions.isTablet reports a tablet, two otherwise.
        if (helper_functions.isTablet(activity)) {
            number_of_items_in_grid = 4;
        } else {
            number_of_items_in_grid = 2;
        }

        RecyclerView.LayoutManager layoutManager = new GridLayoutManager(context, number_of_items_in_grid);

        lst_global_rooms_list.setLayoutManager(layoutManager);
        // An alias, not a copy: rooms appended to shown_rooms also appear in
        // list_of_live_feeds_rooms until the next full load replaces that field.
        ArrayList<Live_Room> shown_rooms = list_of_live_feeds_rooms;
        live_feeds_adapter roomsAdapter = new live_feeds_adapter(shown_rooms, lst_global_rooms_list);

        roomsAdapter.setOnLoadMoreListener(() -> {

            // No paging on an empty feed, because load_more_rooms needs a last room to continue
            // from.
            if (list_of_live_feeds_rooms.size() > 0) {

                // Waits 500 ms on the UI thread before starting the page request.
                live_feeds_lod_more_handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        // The page request runs on its own thread and appends to a copy; the new
                        // rooms join the adapter's list back on the UI thread, right before the
                        // adapter is told.
                        int index = shown_rooms.size();
                        ArrayList<Live_Room> more_rooms = new ArrayList<>(shown_rooms);
                        new Thread(new Runnable() {
                            public void run() {
                                try {
                                    // Loading more data
                                    load_more_rooms(context, more_rooms);

                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {

                                            // Worked example: with 20 rooms shown, index is 20; if
                                            // the server returns 10 more, more_rooms grows to 30
                                            // and subList(20, 30) adds exactly those 10.
                                            shown_rooms.addAll(more_rooms.subList(index, more_rooms.size()));
                                            // load_more_rooms catches its own errors and returns
                                            // its list, so this step also runs after a failed
                                            // page, adding nothing but still calling setLoaded and
                                            // refreshing the adapter.
                                            roomsAdapter.setLoaded();
                                            roomsAdapter.notifyDataSetChanged();
                                        }
                                    });
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }).start();

                    }
                }, 500);

            }
        });
        lst_global_rooms_list.setAdapter(roomsAdapter);

        // Ends the swipe spinner, whichever of the three load paths led here.
        swipeContainer.setRefreshing(false);
    }

    /**
     * Fetches the first page of live rooms with a form-encoded POST and turns the JSON array reply
     * into Live_Room objects. It returns an empty list when the stored uid is empty, when the
     * reply is empty or not a JSON array, or when the request fails; an exception thrown partway
     * through the loop returns the rooms parsed before it. It blocks, so callers run it off the UI
     * thread.
     */
    public static ArrayList<Live_Room> populate_rooms(Context context) {


        String usrid = helper_functions.get_current_uid(context);
        ArrayList<Live_Room> list_of_rooms = new ArrayList<>();

        // An empty uid skips the request entirely and returns the empty list.
        if (!usrid.equalsIgnoreCase("")) {

            try {

                String r_uid = helper_functions.get_current_room_uid(context);

                URL url = new URL(bc_end_point.end_p_comm_server + "/mlhandler/rooms/get_live_r_sessions");
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("POST");
                List<NameValuePair> params = new ArrayList<>(11);

                params.add(new BasicNameValuePair("usrid", usrid));

                params.add(new BasicNameValuePair("devuid", GlobalVars.dev_uid));
                params.add(new BasicNameValuePair("AppName", context.getPackageName()));
                params.add(new BasicNameValuePair("platform", "Android"));
                params.add(new BasicNameValuePair("vers", GlobalVars.app_version));
                // Only the device name is URL-encoded at this point; the other values go to
                // getQuery as they are.
                params.add(new BasicNameValuePair("machname", URLEncoder.encode(GlobalVars.device_name, "utf-8")));
                params.add(new BasicNameValuePair("r_uid", r_uid));
                params.add(new BasicNameValuePair("last_lat", CommonUtilities.last_lat));
                params.add(new BasicNameValuePair("last_long", CommonUtilities.last_long));
                params.add(new BasicNameValuePair("sorting_type", sorting_type));

                // Writing to the output stream sends the POST body; the writer is flushed and
                // closed before the response stream is opened, which completes the request.
                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(os, "UTF-8"));
                writer.write(helper_functions.getQuery(params));
                writer.flush();
                writer.close();
                os.close();

                InputStream in = new BufferedInputStream(conn.getInputStream());
                String result = helper_functions.convertInputStreamToString(in);


                // A null or empty reply leaves the list empty; anything else must parse as a JSON
                // array, or the JSONException below drops the whole page.
                if (result != null && !result.equalsIgnoreCase("")) {

                    JSONArray jArray = null;
                    try {
                        jArray = new JSONArray(result);

                        // Fields are copied with optString, so a missing key gives an empty string
                        // rather than an error; r_inst_amnt_to_unlock uses optInt and becomes 0
                        // when missing or not numeric. The reply key "r_aud_oly" fills
                        // is_audio_only, while each other field takes its key's name.
                        for (int i = 0; i <= jArray.length() - 1; i++) {

                            JSONObject json_data = jArray.optJSONObject(i);

                            Live_Room live_room = new Live_Room();

                            live_room.autocoding = json_data.optString("autocoding");
                            live_room.uuid = json_data.optString("uuid");
                            live_room.room_title = json_data.optString("room_title");
                            live_room.room_uid = json_data.optString("room_uid");
                            live_room.r_acc_l_r = json_data.optString("r_acc_l_r");
                            live_room.is_audio_only = json_data.optString("r_aud_oly");
                            live_room.r_categ = json_data.optString("r_categ");
                            live_room.r_grp = json_data.optString("r_grp");
                            live_room.r_inst_country = json_data.optString("r_inst_country");
                            live_room.r_inst_end_points_node = json_data.optString("r_inst_end_points_node");

                            live_room.r_inst_end_stamp = json_data.optString("r_inst_end_stamp");
                            live_room.r_inst_ip = json_data.optString("r_inst_ip");
                            live_room.r_inst_lat = json_data.optString("r_inst_lat");
                            live_room.r_inst_lng = json_data.optString("r_inst_lng");
                            live_room.r_inst_scope = json_data.optString("r_inst_scope");
                            live_room.r_inst_start_stamp = json_data.optString("r_inst_start_stamp");
                            live_room.r_tag = json_data.optString("r_tag");
                            live_room.r_inst_live_guest_share = json_data.optString("r_inst_live_guest_share");
                            live_room.r_inst_live_guest_diamonds_to_accept = json_data.optString("r_inst_live_guest_diamonds_to_accept");
                            live_room.r_inst_live_guest_minimum_seconds_to_redeem = json_data.optString("r_inst_live_guest_minimum_seconds_to_redeem");
                            live_room.r_inst_live_guest_diamonds_to_go_private = json_data.optString("r_inst_live_guest_diamonds_to_go_private");
                            live_room.r_i_down_pi = json_data.optString("r_i_down_pi");
                            live_room.r_i_on_since = json_data.optString("r_i_on_since");
                            live_room.r_inst_viewers_c = json_data.optString("r_inst_viewers_c");
                            live_room.r_inst_likes_c = json_data.optString("r_inst_likes_c");
                            live_room.r_inst_dist = json_data.optString("r_inst_dist");
                            live_room.related_insts = json_data.optString("related_insts");
                            live_room.excpt1 = json_data.optString("excpt1");
                            live_room.excpt2 = json_data.optString("excpt2");
                            live_room.r_inst_external_lnk = json_data.optString("r_inst_external_lnk");
                            live_room.r_inst_amnt_to_unlock = json_data.optInt("r_inst_amnt_to_unlock");

                            list_of_rooms.add(live_room);
                        }

                    } catch (JSONException e) {


                        e.printStackTrace();
                    }

                }
            } catch (Exception e) {

                e.printStackTrace();
            }


        }


        return list_of_rooms;
    }


    /**
     * Fetches the next page after the last room in list_of_rooms and appends it to that same list,
     * which it also returns. The request carries the same fields as populate_rooms plus the l_l_id
     * cursor. With an empty uid, an empty list, a null last element or any failure, the list comes
     * back unchanged or holding whatever was appended before the error.
     */
    public static ArrayList<Live_Room> load_more_rooms(Context context, ArrayList<Live_Room> list_of_rooms) {
        String usrid = helper_functions.get_current_uid(context);
        if (!usrid.equalsIgnoreCase("")) {

            try {


                // An empty list or a null final element skips the request, since the cursor is
                // read from that last element.
                if(list_of_rooms.size()>0) {

                    if (list_of_rooms.get(list_of_rooms.size() - 1) != null) {

                        // the last loaded room's id tells the server where to continue
                        String l_l_id = list_of_rooms.get(list_of_rooms.size() - 1).autocoding;

                        String r_uid = helper_functions.get_current_room_uid(context);

                        URL url = new URL(bc_end_point.end_p_comm_server + "/mlhandler/rooms/get_live_r_sessions");
                        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                        conn.setRequestMethod("POST");
                        List<NameValuePair> params = new ArrayList<>(15);

                        params.add(new BasicNameValuePair("usrid", usrid));

                        params.add(new BasicNameValuePair("devuid", GlobalVars.dev_uid));
                        params.add(new BasicNameValuePair("AppName", context.getPackageName()));
                        params.add(new BasicNameValuePair("platform", "Android"));
                        params.add(new BasicNameValuePair("vers", GlobalVars.app_version));
                        params.add(new BasicNameValuePair("machname", URLEncoder.encode(GlobalVars.device_name, "utf-8")));
                        params.add(new BasicNameValuePair("r_uid", r_uid));
                        params.add(new BasicNameValuePair("last_lat", CommonUtilities.last_lat));
                        params.add(new BasicNameValuePair("last_long", CommonUtilities.last_long));
                        params.add(new BasicNameValuePair("l_l_id", l_l_id));
                        params.add(new BasicNameValuePair("sorting_type", sorting_type));

                        OutputStream os = conn.getOutputStream();
                        BufferedWriter writer = new BufferedWriter(
                                new OutputStreamWriter(os, "UTF-8"));
                        writer.write(helper_functions.getQuery(params));
                        writer.flush();
                        writer.close();
                        os.close();

                        InputStream in = new BufferedInputStream(conn.getInputStream());
                        String result = helper_functions.convertInputStreamToString(in);


                        // An empty reply appends nothing; a reply that is not an array throws
                        // JSONException, which the outer catch takes, also leaving the list as it
                        // was.
                        if (result == null || result.equalsIgnoreCase("")) {

                        } else {

                            JSONArray jArray = new JSONArray(result);

                            // Same field mapping as populate_rooms; new rooms land after the
                            // existing ones, which is what lets fill_rooms_list take them with
                            // subList from the old size.
                            for (int i = 0; i <= jArray.length() - 1; i++) {

                                JSONObject json_data = jArray.optJSONObject(i);

                                Live_Room live_room = new Live_Room();

                                live_room.autocoding = json_data.optString("autocoding");
                                live_room.uuid = json_data.optString("uuid");
                                live_room.room_title = json_data.optString("room_title");
                                live_room.room_uid = json_data.optString("room_uid");
                                live_room.r_acc_l_r = json_data.optString("r_acc_l_r");
                                live_room.is_audio_only = json_data.optString("r_aud_oly");
                                live_room.r_categ = json_data.optString("r_categ");
                                live_room.r_grp = json_data.optString("r_grp");
                                live_room.r_inst_country = json_data.optString("r_inst_country");
                                live_room.r_inst_end_points_node = json_data.optString("r_inst_end_points_node");

                                live_room.r_inst_end_stamp = json_data.optString("r_inst_end_stamp");
                                live_room.r_inst_ip = json_data.optString("r_inst_ip");
                                live_room.r_inst_lat = json_data.optString("r_inst_lat");
                                live_room.r_inst_lng = json_data.optString("r_inst_lng");
                                live_room.r_inst_scope = json_data.optString("r_inst_scope");
                                live_room.r_inst_start_stamp = json_data.optString("r_inst_start_stamp");
                                live_room.r_tag = json_data.optString("r_tag");
                                live_room.r_inst_live_guest_share = json_data.optString("r_inst_live_guest_share");
                                live_room.r_inst_live_guest_diamonds_to_accept = json_data.optString("r_inst_live_guest_diamonds_to_accept");
                                live_room.r_inst_live_guest_minimum_seconds_to_redeem = json_data.optString("r_inst_live_guest_minimum_seconds_to_redeem");
                                live_room.r_inst_live_guest_diamonds_to_go_private = json_data.optString("r_inst_live_guest_diamonds_to_go_private");
                                live_room.r_i_down_pi = json_data.optString("r_i_down_pi");
                                live_room.r_i_on_since = json_data.optString("r_i_on_since");
                                live_room.r_inst_viewers_c = json_data.optString("r_inst_viewers_c");
                                live_room.r_inst_likes_c = json_data.optString("r_inst_likes_c");
                                live_room.r_inst_dist = json_data.optString("r_inst_dist");
                                live_room.related_insts = json_data.optString("related_insts");
                                live_room.excpt1 = json_data.optString("excpt1");
                                live_room.excpt2 = json_data.optString("excpt2");
                                live_room.r_inst_external_lnk = json_data.optString("r_inst_external_lnk");
                                live_room.r_inst_amnt_to_unlock = json_data.optInt("r_inst_amnt_to_unlock");

                                list_of_rooms.add(live_room);
                            }


                        }
                    }
                }

            } catch (Exception e) {

                e.printStackTrace();
            }
        }
        // Returns the caller's own list object; fill_rooms_list ignores this return value and
        // reads the list it passed in.
        return list_of_rooms;
    }


}
