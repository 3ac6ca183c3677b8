/*
 * Builds the featured screen as a RelativeLayout that inflates featured_view and fills five lists:
 * recently joined users, categories, hot live rooms, channels and countries. init_gui wires each
 * "more" button to a browser activity, then calls the fill methods. Categories and countries are
 * filled at once from local data. The other three each start a background thread that POSTs to the
 * communication server, parses the JSON array reply into model objects and hands the list back to
 * the UI thread for its adapter. The public activity field is used by click handlers, layout
 * managers and loaders, so it must be assigned before init_gui runs.
 */
package com.bradetro.vibolive_1.ui.featured;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bradetro.vibolive_1.GlobalVars;
import com.bradetro.vibolive_1.Helpers.helper_functions;
import com.bradetro.vibolive_1.R;
import com.bradetro.vibolive_1.models.Live_Room;
import com.bradetro.vibolive_1.models.Live_User;
import com.bradetro.vibolive_1.models.bc_end_point;
import com.bradetro.vibolive_1.models.category;
import com.bradetro.vibolive_1.ui.countrypicker.Country;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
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

/**
 * Holds one RecyclerView, layout manager and adapter per section; all views are found with
 * findViewById, so the featured_view children must already be inflated by init before any fill
 * method runs.
 */
public class Featured_View extends RelativeLayout {

    /**
     * Tag for logging purpose
     */
    private static final String TAG = "featured_view";

    /**
     * Set by every constructor and used to build intents, read strings and create adapters; the
     * intents are still started through activity, not through this context.
     */
    public Context context;

    /**
     * instance of an Activity
     */
    public Activity activity;

    /**
     * first param instance is : recently_joined Horizontal list
     */
    RecyclerView recently_joined_recyclerView;
    RecyclerView.LayoutManager recently_joined_layoutmanager;
    /**
     * Assigned only on the UI thread once the background load posts its result, so it stays null
     * while the request is in flight or if the thread fails before posting.
     */
    RecyclerView.Adapter recently_joined_adapter;

    /**
     * second param instance is : BroadCasting Horizontal list
     */
    RecyclerView categories_recyclerview;
    RecyclerView.LayoutManager categories_layoutmanager;
    RecyclerView.Adapter categories_adapter;


    /**
     * third param instance is : Hot Live Horizontal list
     */
    RecyclerView hot_live_recyclerview;
    RecyclerView.LayoutManager hot_live_layoutmanager;
    RecyclerView.Adapter hot_live_adapter;

    /**
     * fourth param instance is : vibo Channels list
     */
    RecyclerView vibo_channels_recyclerview;
    RecyclerView.LayoutManager vibo_channels_layoutmanager;
    RecyclerView.Adapter vibo_channels_adapter;


    /**
     * fifth param instance is : countries List
     */
    RecyclerView country_region_recyclerview;
    RecyclerView.LayoutManager country_region_layoutmanager;
    RecyclerView.Adapter country_region_adapter;


    /***
     * struct generic construtor
     *
     * @param context  Context passed to help creating a new view
     * */
    public Featured_View(Context context) {
        // Stores the context only; unlike the attribute constructors it does not call init, so no
        // layout is inflated by this path.
        super(context);
        this.context = context;
    }

    /**
     * constructor
     *
     * @param ctx android context
     */
    public Featured_View(Context ctx, AttributeSet attrs) {
        super(ctx, attrs);
        // Path taken when the view is inflated from XML; init inflates featured_view into this
        // view so that init_gui can find its children.
        init(ctx);
    }

    /**
     * constructor
     *
     * @param ctx  android context
     * @param attrs android AttributeSet
     * @param defStyle android AttributeSet style
     */
    public Featured_View(Context ctx, AttributeSet attrs, int defStyle) {
        super(ctx, attrs, defStyle);
        // Same path as the two-argument constructor; defStyle is handed only to the superclass.
        init(ctx);

    }

    /**
     * initializing a new view
     */
    private void init(Context ctx) {

        /**
         * saving a reference of the Context
         */
        this.context = ctx;

        /**
         * Inflating a new instance of featured_view.xml
         */
        View.inflate(context, R.layout.featured_view, this);


    }


    /**
     * setting up all Featured_View instances
     */
    public void init_gui() {
        /***** more recently joined  *****/
        LinearLayout btn_more = findViewById(R.id.btn_more_recently_joined);
        // Every more-button builds its intent with context but starts it through activity, which
        // must be non-null by the time the click arrives.
        btn_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                /***
                 * instantiating a new Intent
                 */
                Intent intent = new Intent(context, vibo_users_browser.class);


                intent.putExtra("b_filter", "recenly_joined");

                // The display title comes from string resources, so it follows the device language
                // while b_filter stays a fixed key.
                intent.putExtra("b_filter_param1_display", context.getString(R.string.str_recently_joined));


                /**
                 * starting the given Activity
                 */
                activity.startActivity(intent);


            }
        });


        /***** more broadcasting  *****/
        LinearLayout btn_more_broadcasting = findViewById(R.id.btn_more_broadcasting_cat);
        // The categories browser is opened with no extras.
        btn_more_broadcasting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                /***
                 * instantiating a new Intent
                 */
                Intent intent = new Intent(context, categories_browser.class);


                /**
                 * starting the given Activity
                 */
                activity.startActivity(intent);


            }
        });

        /***** countries more  *****/
        LinearLayout btn_more_count_reg = findViewById(R.id.btn_more_count_reg);
        // The country screen is opened with no extras.
        btn_more_count_reg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                /***
                 * instantiating a new Intent
                 */
                Intent intent = new Intent(context, country_region.class);

                /**
                 * starting the given Activity
                 */
                activity.startActivity(intent);


            }
        });

        /***** hot live *****/
        LinearLayout btn_more_hot_live = findViewById(R.id.btn_more_hot_live);
        // Hot live and channels both open room_instances_browser and differ only in the extras
        // they pass.
        btn_more_hot_live.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                /***
                 * instantiating a new Intent
                 */
                Intent intent = new Intent(context, room_instances_browser.class);


                intent.putExtra("b_filter", "hot_live");

                intent.putExtra("b_param1_img_source", "ml_header_extension");
                intent.putExtra("b_filter_param1_display", context.getString(R.string.str_hot_live));
                intent.putExtra("b_param1_img_source", "whity_hot_live");




                /**
                 * starting the given Activity
                 */
                activity.startActivity(intent);


            }
        });

        /***** vibo channels *****/
        LinearLayout btn_more_vibo_channels = findViewById(R.id.btn_more_vibo_channels);
        btn_more_vibo_channels.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                /***
                 * instantiating a new Intent
                 */
                Intent intent = new Intent(context, room_instances_browser.class);


                intent.putExtra("b_filter", "vibo_channels");

                // The channels screen receives ml_header_extension as its image-source extra.
                intent.putExtra("b_param1_img_source", "ml_header_extension");

                intent.putExtra("b_filter_param1_display", context.getString(R.string.str_maj_chan));



                /**
                 * starting the given Activity
                 */
                activity.startActivity(intent);


            }
        });
        // Call order does not decide the outcome: the three network sections load on their own
        // threads and may finish in any order, each touching only its own list, while categories
        // and countries are filled before init_gui returns.
        this.fill_recently_joined();
        this.fill_categories();
        this.fill_hot_live();
        this.fill_vibo_channels();
        this.fill_countries();

    }


    /**
     * filling countries instance
     */
    private void fill_countries() {
        // Countries are laid out in a 5-column grid, so for example 12 countries take 3 rows of 5,
        // 5 and 2.
        country_region_recyclerview = findViewById(R.id.recycler_view_count_reg);
        country_region_recyclerview.setHasFixedSize(true);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(
                this.context, 5);
        country_region_recyclerview.setLayoutManager(gridLayoutManager);

        // Country data comes from Country.getAllCountries, so this section needs no network and is
        // ready at once.
        country_region_adapter = new c_r_Adapter(this.context, this.activity, Country.getAllCountries());
        country_region_recyclerview.setAdapter(country_region_adapter);

    }

    /**
     * filling recently join instance
     */
    public void fill_recently_joined(){

        recently_joined_recyclerView = findViewById(R.id.recycler_view_recently);
        recently_joined_recyclerView.setHasFixedSize(true);
        // The layout manager is built with activity as its context, so activity has to be set
        // before this call.
        recently_joined_layoutmanager = new LinearLayoutManager(this.activity, LinearLayoutManager.HORIZONTAL, false);
        recently_joined_recyclerView.setLayoutManager(recently_joined_layoutmanager);

        // The network request cannot run on the main thread, so it runs on a plain thread; the
        // recycler captured here is only touched inside runOnUiThread.
        Thread background_recently_joing_loader = new Thread(new Runnable() {
            public void run() {
                try {


                    // Network and parse errors are caught inside the loader, so this returns an
                    // empty or partly filled list rather than throwing.
                    final ArrayList<Live_User> _joined_users = get_list_of_recently_joined(activity);


                    // Creating the adapter and calling setAdapter happen on the UI thread because
                    // a RecyclerView may only be changed there.
                    activity.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {


                            /**
                             * 1 - create adapter
                             */

                            recently_joined_adapter = new recently_joined_Adapter(context, activity, _joined_users);

                        /*
                          2 - Assign adapter to the recently joined list
                         */
                            recently_joined_recyclerView.setAdapter(recently_joined_adapter);

                        }
                    });

                } catch (Exception ex) {
                    // Only reached by errors outside the loader, such as a null activity; the list
                    // is then left without an adapter.
                    ex.printStackTrace();
                }


            }
        });

        // No handle to the thread is kept, so a load still running when the view goes away still
        // posts its result.
        background_recently_joing_loader.start();

    }



    /**
     * filling categories instance
     */
    public void fill_categories(){

        // 1 - get a reference to recyclerview categories_recyclerview
        categories_recyclerview = findViewById(R.id.recycler_view_broadcasting);
        // setHasFixedSize(true) tells RecyclerView that adapter changes don't alter its own size,
        // so it can skip a full relayout on item updates.
        categories_recyclerview.setHasFixedSize(true);

        // 2 - set Layout Manager
        categories_layoutmanager = new LinearLayoutManager(this.activity, LinearLayoutManager.HORIZONTAL, false);
        categories_recyclerview.setLayoutManager(categories_layoutmanager);

        // 3 - create categories arraylist of data
        final ArrayList<category> categories = helper_functions.get_categories(this.context, true);

        // Categories are read through helper_functions.get_categories on the calling thread;
        // categories_Adapter receives activity rather than context.
        categories_adapter = new categories_Adapter(this.activity, categories);
        categories_recyclerview.setAdapter(categories_adapter);


    }

    /**
     * filling hot live instance
     */
    public void fill_hot_live() {
        hot_live_recyclerview = findViewById(R.id.recycler_view_hotlive);
        hot_live_recyclerview.setHasFixedSize(true);
        hot_live_layoutmanager = new LinearLayoutManager(this.activity, LinearLayoutManager.HORIZONTAL, false);
        hot_live_recyclerview.setLayoutManager(hot_live_layoutmanager);

        // Same pattern as the recently joined loader: fetch off the main thread, then build
        // hot_live_Adapter on the UI thread.
        Thread background_hot_live_loader = new Thread(new Runnable() {
            public void run() {
                try {

                    // Empty when no user id is stored or the request fails, so the hot live row
                    // can show no items.
                    final ArrayList<Live_Room> _hot_live_users = get_hot_live(activity);


                    activity.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {


                            /**
                             * 1 - create adapter
                             */

                            hot_live_adapter = new hot_live_Adapter(context, activity, _hot_live_users);

                        /*
                          2 - Assign adapter to the hot live private instance
                         */
                            hot_live_recyclerview.setAdapter(hot_live_adapter);

                        }
                    });

                } catch (Exception ex) {
                    ex.printStackTrace();
                }


            }
        });

        background_hot_live_loader.start();

    }

    /**
     * filling vibo channels instance
     */
    public void fill_vibo_channels(
    ) {
        // Captured as final so the UI-thread callback can hide the whole channels block, not just
        // the list.
        final LinearLayout dv_vibo_channels = findViewById(R.id.dv_featured_vibo_channels);
        vibo_channels_recyclerview = findViewById(R.id.vibo_channels_RecyclerView);
        vibo_channels_recyclerview.setHasFixedSize(true);
        vibo_channels_layoutmanager = new LinearLayoutManager(this.activity, LinearLayoutManager.HORIZONTAL, false);
        vibo_channels_recyclerview.setLayoutManager(vibo_channels_layoutmanager);

        Thread background_v_channels_loader = new Thread(new Runnable() {
            public void run() {
                try {

                    final ArrayList<Live_Room> _vibo_channels = get_vibo_channels(activity);


                    activity.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {


                            /**
                             * 1 - create adapter
                             */

                            vibo_channels_adapter = new vibo_channels_Adapter(context, activity, _vibo_channels);

                        /*
                          2 - Assign adapter to the vibo channels private instance
                         */
                            vibo_channels_recyclerview.setAdapter(vibo_channels_adapter);

                            // hide the whole section when there are no channels
                            if(_vibo_channels.size()  == 0)
                            {
                                // get_vibo_channels also returns an empty list when there is no
                                // user id or the request fails, so the section is hidden in those
                                // cases too, not only when the server sends an empty array.
                                dv_vibo_channels.setVisibility(GONE);
                            }

                        }
                    });

                } catch (Exception ex) {
                    ex.printStackTrace();
                }


            }
        });

        background_v_channels_loader.start();

    }

    /**
     * get lastest registered performers
     *
     *
     * @param context Context - a reference to an element to be updated
     *
     * @return ArrayList<Live_User> - a list of {@link Live_User}
     */
    public ArrayList<Live_User> get_list_of_recently_joined(Context context) {


        /**
         * get current user id
         */
        String usr_id = helper_functions.get_current_uid(context);


        // Returned as is when there is no user id or any step throws; users added before a failure
        // are kept.
        ArrayList<Live_User> list_recently_joined_users =  new ArrayList<Live_User>();


        // first check that there is a usr_id
        if (!usr_id.equalsIgnoreCase("")) {

            // One try block covers connecting, writing, reading and parsing, so any exception ends
            // the method with whatever was collected so far.
            try {
                // instantiate a new url object
                URL url = new URL(bc_end_point.end_p_comm_server + "/mlhandler/c_loader/g_fichrd_prt_rcntly_jind");

                // open http connection
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();

                // set type of request connection
                urlConnection.setRequestMethod("POST");

                // add post parameters
                List<NameValuePair> list_params = new ArrayList<NameValuePair>(11);
                // All three loaders send these same seven fields and differ only in the URL path,
                // so a change to the parameters has to be repeated in each of them.
                list_params.add(new BasicNameValuePair("usrid", usr_id));
                list_params.add(new BasicNameValuePair("devuid", GlobalVars.dev_uid));
                list_params.add(new BasicNameValuePair("AppName", context.getPackageName()));
                list_params.add(new BasicNameValuePair("platform", "Android"));
                list_params.add(new BasicNameValuePair("vers", GlobalVars.app_version));
                // Only the device name is URL-encoded here; the other values go to
                // helper_functions.getQuery as they are.
                list_params.add(new BasicNameValuePair("machname", URLEncoder.encode(GlobalVars.device_name, "utf-8")));
                list_params.add(new BasicNameValuePair("req_src", "featured_view"));

                // get output stream
                OutputStream os = urlConnection.getOutputStream();
                // The body is written as UTF-8, matching the utf-8 encoding used for the device
                // name.
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));

                // create query string for our parameters
                String query = helper_functions.getQuery(list_params);

                // write data
                writer.write(query);

                // flush those data
                writer.flush();
                // Closing the writer also closes os; getInputStream below then waits for the
                // response and throws IOException on an error status of 400 or above, which the
                // catch handles.
                writer.close();
                os.close();

                // saving returned string
                String resultStr = helper_functions.convertInputStreamToString(new BufferedInputStream(urlConnection.getInputStream()));


                // An empty body yields no users; a non-empty body must be a JSON array, or the
                // JSONArray constructor throws and the catch ends parsing.
                if (resultStr != null && !resultStr.equalsIgnoreCase(""))
                {
                    // parse the resulting string
                    JSONArray _json_array  =  new JSONArray(resultStr);

                    // i runs from 0 to length-1, so an empty array adds nothing and a length of 3
                    // gives i = 0, 1, 2.
                    for(int i=0; i<=(_json_array.length()-1); i++ )
                    {
                        // optJSONObject returns null for an element that is not an object; the
                        // optString call below then throws, so only the users before that element
                        // are returned.
                        JSONObject _json_obj = _json_array.optJSONObject(i);

                        Live_User _live_user  = new Live_User();

                        // Only autocoding and full_name are read; optString turns missing keys
                        // into empty strings.
                        _live_user.autocoding = _json_obj.optString("autocoding");
                        _live_user.user_full_name = _json_obj.optString("full_name");

                        list_recently_joined_users.add(_live_user);

                    }

                }


            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }


        /***
         * returning the list of recently joined performers
         */
        return  list_recently_joined_users;
    }

    /**
     * get hot live instances
     *
     *
     * @param context Context - a reference to an element to be updated
     *
     * @return ArrayList<Live_Room> - a list of {@link Live_Room}
     */
    public ArrayList<Live_Room> get_hot_live(Context context) {

        /**
         * get current user id
         */
        String usr_id = helper_functions.get_current_uid(context);

        ArrayList<Live_Room> list_hot_live =  new ArrayList<Live_Room>();

        // first check that there is a usr_id
        if (!usr_id.equalsIgnoreCase("")) {

            try {
                // instantiate a new url object
                URL url = new URL(bc_end_point.end_p_comm_server + "/mlhandler/c_loader/g_za_haut_laiv");

                // open http connection
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();

                // set type of request connection
                urlConnection.setRequestMethod("POST");

                // add post parameters
                List<NameValuePair> list_params = new ArrayList<NameValuePair>(11);
                // Same request fields as get_list_of_recently_joined; only the endpoint path
                // differs.
                list_params.add(new BasicNameValuePair("usrid", usr_id));
                list_params.add(new BasicNameValuePair("devuid", GlobalVars.dev_uid));
                list_params.add(new BasicNameValuePair("AppName", context.getPackageName()));
                list_params.add(new BasicNameValuePair("platform", "Android"));
                list_params.add(new BasicNameValuePair("vers", GlobalVars.app_version));
                list_params.add(new BasicNameValuePair("machname", URLEncoder.encode(GlobalVars.device_name, "utf-8")));
                list_params.add(new BasicNameValuePair("req_src", "featured_view"));

                // get output stream
                OutputStream os = urlConnection.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));

                // create query string for our parameters
                String query = helper_functions.getQuery(list_params);

                // write data
                writer.write(query);

                // flush those data
                writer.flush();
                writer.close();
                os.close();

                // saving returned string
                String resultStr = helper_functions.convertInputStreamToString(new BufferedInputStream(urlConnection.getInputStream()));


                // An empty reply gives an empty list, which leaves the hot live row blank.
                if (resultStr != null && !resultStr.equalsIgnoreCase(""))
                {
                    // parse the resulting string
                    JSONArray _json_array  =  new JSONArray(resultStr);

                    for(int i=0; i<=(_json_array.length()-1); i++ )
                    {
                        JSONObject _json_obj = _json_array.optJSONObject(i);
                        // A new Live_Room per element; thirteen string fields are copied with
                        // optString, so a missing key becomes an empty string rather than an
                        // error.
                        Live_Room _live_room = new Live_Room();

                        _live_room.autocoding =_json_obj.optString("autocoding");
                        _live_room.uuid = _json_obj.optString("uuid");
                        _live_room.room_uid = _json_obj.optString("room_uid");
                        _live_room.room_title = _json_obj.optString("room_title");
                        _live_room.r_inst_start_stamp = _json_obj.optString("r_inst_start_stamp");
                        _live_room.r_i_on_since = _json_obj.optString("r_i_on_since");
                        _live_room.r_inst_country = _json_obj.optString("r_inst_country");
                        _live_room.r_tag =_json_obj.optString("r_tag");
                        _live_room.r_categ =_json_obj.optString("r_categ");
                        _live_room.user_name =_json_obj.optString("user_name");
                        _live_room.user_age = _json_obj.optString("user_age");
                        _live_room.r_inst_viewers_c = _json_obj.optString("r_inst_viewers_c");
                        _live_room.r_inst_external_lnk = _json_obj.optString("r_inst_external_lnk");
                        // The unlock amount is the only numeric field; optInt gives 0 when the key
                        // is missing or not a number, for example "25" becomes 25 but "abc"
                        // becomes 0.
                        _live_room.r_inst_amnt_to_unlock = _json_obj.optInt("r_inst_amnt_to_unlock");

                        list_hot_live.add(_live_room);
                    }

                }


            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }

        // Returned as built, even when a parse error cut the loop short.
        return  list_hot_live;
    }

    /**
     * get vibo channels
     *
     *
     * @param context Context - a reference to an element to be updated
     *
     * @return ArrayList<Live_Room> - a list of {@link Live_Room}
     */
    public ArrayList<Live_Room> get_vibo_channels(Context context) {


        /**
         * get current user id
         */
        String usr_id = helper_functions.get_current_uid(context);

        ArrayList<Live_Room> list_vibo_channels =  new ArrayList<Live_Room>();


        // first check that there is a usr_id
        if (!usr_id.equalsIgnoreCase("")) {

            try {
                // instantiate a new url object
                URL url = new URL(bc_end_point.end_p_comm_server + "/mlhandler/c_loader/g_veebo_chanals");

                // open http connection
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();

                // set type of request connection
                urlConnection.setRequestMethod("POST");

                // add post parameters
                List<NameValuePair> list_params = new ArrayList<NameValuePair>(11);
                // Identical request to the other two loaders apart from the endpoint path.
                list_params.add(new BasicNameValuePair("usrid", usr_id));
                list_params.add(new BasicNameValuePair("devuid", GlobalVars.dev_uid));
                list_params.add(new BasicNameValuePair("AppName", context.getPackageName()));
                list_params.add(new BasicNameValuePair("platform", "Android"));
                list_params.add(new BasicNameValuePair("vers", GlobalVars.app_version));
                list_params.add(new BasicNameValuePair("machname", URLEncoder.encode(GlobalVars.device_name, "utf-8")));
                list_params.add(new BasicNameValuePair("req_src", "featured_view"));

                // get output stream
                OutputStream os = urlConnection.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));

                // create query string for our parameters
                String query = helper_functions.getQuery(list_params);

                // write data
                writer.write(query);

                // flush those data
                writer.flush();
                writer.close();
                os.close();

                // saving returned string
                String resultStr = helper_functions.convertInputStreamToString(new BufferedInputStream(urlConnection.getInputStream()));


                if (resultStr != null && !resultStr.equalsIgnoreCase(""))
                {
                    // parse the resulting string
                    JSONArray _json_array  =  new JSONArray(resultStr);

                    for(int i=0; i<=(_json_array.length()-1); i++ )
                    {
                        JSONObject _json_obj = _json_array.optJSONObject(i);
                        // Field mapping is the same as in get_hot_live; both must be kept in step
                        // if Live_Room changes.
                        Live_Room _live_room = new Live_Room();

                        _live_room.autocoding =_json_obj.optString("autocoding");
                        _live_room.uuid = _json_obj.optString("uuid");
                        _live_room.room_uid = _json_obj.optString("room_uid");
                        _live_room.room_title = _json_obj.optString("room_title");
                        _live_room.r_inst_start_stamp = _json_obj.optString("r_inst_start_stamp");
                        _live_room.r_i_on_since = _json_obj.optString("r_i_on_since");
                        _live_room.r_inst_country = _json_obj.optString("r_inst_country");
                        _live_room.r_tag =_json_obj.optString("r_tag");
                        _live_room.r_categ =_json_obj.optString("r_categ");
                        _live_room.user_name =_json_obj.optString("user_name");
                        _live_room.user_age = _json_obj.optString("user_age");
                        _live_room.r_inst_viewers_c = _json_obj.optString("r_inst_viewers_c");
                        _live_room.r_inst_external_lnk = _json_obj.optString("r_inst_external_lnk");
                        _live_room.r_inst_amnt_to_unlock = _json_obj.optInt("r_inst_amnt_to_unlock");

                        list_vibo_channels.add(_live_room);
                    }

                }


            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }

        // An empty result here makes fill_vibo_channels hide the whole channels section.
        return  list_vibo_channels;
    }

    /**
     * Convert a given InputStream to a String
     *
     * @param inputStream InputStream - inputStream to be translated to String
     * @return String - a String
     */
    private static String convertInputStreamToString(InputStream inputStream) throws IOException {
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
        String line = "";
        String result = "";
        while ((line = bufferedReader.readLine()) != null)
            result += line;

        inputStream.close();
        return result;

    }




}
