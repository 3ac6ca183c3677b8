/*
 * Shows the current user's conversations, one row per latest message, fetched from the chat server
 * as a JSON array on a worker thread and shown in a RecyclerView. The parallel lists ls_chats and
 * other_user are cleared and refilled together on the UI thread. A row position therefore indexes
 * both the displayed message and the other party's id, which a tap passes to activity_chat_screen.
 * While the screen is resumed, a broadcast receiver either reloads the whole list or patches
 * matching rows from locally stored chats, and other code can show an in-app banner through the
 * static curInstance. Nested types supply the row adapter, a tinted divider and tap detection for
 * the list.
 */
package com.bradetro.vibolive_1.ui.chat;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.tapadoo.alerter.Alerter;
import com.bradetro.vibolive_1.GlobalVars;
import com.bradetro.vibolive_1.Helpers.cache_helper;
import com.bradetro.vibolive_1.Helpers.helper_functions;
import com.bradetro.vibolive_1.R;
import com.bradetro.vibolive_1.models.Live_User;
import com.bradetro.vibolive_1.models.bc_end_point;
import com.bradetro.vibolive_1.ui.my_profile_view;
import com.bradetro.vibolive_1.ui.my_profile_view_settings;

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
import org.json.JSONObject;

public class Conversations_chats extends Activity {
    RecyclerView chats_listview;

    /**
     * Holds the other party's id for each row, at the same index as ls_chats; a row tap reads it
     * by position to choose the chat to open.
     */
    ArrayList<String> other_user = new ArrayList<>();
    /**
     * The adapter is built over this same list object, so refilling it in place changes what the
     * rows show once the adapter is notified or replaced.
     */
    ArrayList<live_chat> ls_chats = new ArrayList<>();
    ConversationsAdapter adapter;

    RelativeLayout rl_user_info;
    TextView txt_user_name;
    ImageView iv_user_profile;
    RelativeLayout rl_settings;

    /**
     * Set to the most recently created instance in onCreate; notify_internally posts its banner
     * through it.
     */
    public static Conversations_chats curInstance = null;
    /**
     * A fresh receiver is created in each onResume and unregistered in onPause, so this field
     * holds the one currently registered.
     */
    private BroadcastReceiver mReceiver;

    SwipeRefreshLayout swipe_Container_of_lst_global_users_list;
    /**
     * Created once in onCreate and reused; only loads started through get_all_chats() show it, not
     * the broadcast-triggered reload.
     */
    ProgressDialog progress;

    @Override
    public void onStart() {
        super.onStart();
        // Static flag that is true from onStart until onStop.
        isActive = true;
    }

    @Override
    public void onStop() {
        super.onStop();
        isActive = false;
    }

    /**
     * Runs network I/O, so it must be called off the main thread. It only appends to the lists it
     * is given; the caller hands them to the shown lists on the UI thread.
     */
    public String get_all_chats(Context context, List<live_chat> chats, List<String> users)
    {
        // An empty uid skips the request entirely, so nothing is appended and the caller ends up
        // showing an empty list.
        String cur_acc_id = helper_functions.get_current_uid(context);

        if (!cur_acc_id.equalsIgnoreCase(""))
        {
            try
            {
                URL url = new URL(bc_end_point.end_p_comm_server + "/mlhandler/chts/git_ltst_msgs");
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();

                // The parameters are sent as a form-style query string in the POST body; getQuery
                // builds that string from the pairs.
                conn.setRequestMethod("POST");
                List<NameValuePair> params = new ArrayList<NameValuePair>(15);
                params.add(new BasicNameValuePair("usrid", cur_acc_id));
                params.add(new BasicNameValuePair("devuid", GlobalVars.dev_uid));
                // Only the device name is URL-encoded here, before getQuery assembles the body.
                params.add(new BasicNameValuePair("machname", URLEncoder.encode(GlobalVars.device_name, "utf-8")));
                params.add(new BasicNameValuePair("vers", GlobalVars.app_version));
                params.add(new BasicNameValuePair("AppName", "com.vibolive"));
                params.add(new BasicNameValuePair("platform", "Android"));
                params.add(new BasicNameValuePair("cur_lng", helper_functions.get_lang(context)));
                params.add(new BasicNameValuePair("endp", bc_end_point.end_p_autocoding));

                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(os, "UTF-8"));
                writer.write(helper_functions.getQuery(params));
                writer.flush();
                writer.close();
                os.close();
                // Reading the response stream completes the request and waits for the server's
                // reply body.
                BufferedInputStream in = new BufferedInputStream(conn.getInputStream());
                String result_data = helper_functions.convertInputStreamToString(in);

                // A null or empty reply adds nothing; any other reply must parse as a JSON array,
                // or the catch below ends the call.
                if(result_data != null) {
                    if (!result_data.equalsIgnoreCase("")) {
                        JSONArray json_data = new JSONArray(result_data);

                        // optString returns "" for a missing key, so absent fields become empty
                        // strings rather than failing the row.
                        for (int i = 0; i <= json_data.length() - 1; i++) {
                            JSONObject jo = json_data.optJSONObject(i);

                            live_chat ltst = new live_chat();
                            ltst.autocoding = jo.optString("autocoding");
                            ltst.c_uuid = jo.optString("c_uuid");
                            ltst.c_from_uuid = jo.optString("c_from_uuid");
                            ltst.c_msg_text = jo.optString("c_msg_text");
                            ltst.c_msg_stamp = jo.optString("c_msg_stamp");
                            ltst.c_msg_from_country = jo.optString("c_msg_from_country");
                            ltst.c_msg_from_ip = jo.optString("c_msg_from_ip");
                            ltst.c_msg_isb = jo.optString("c_msg_isb");
                            ltst.c_msg_to_uuid = jo.optString("c_msg_to_uuid");
                            ltst.c_msg_repl_tou = jo.optString("c_msg_repl_tou");
                            ltst.c_msg_sen_name = jo.optString("c_msg_sen_name");
                            ltst.c_msg_type = jo.optString("c_msg_type");

                            // chats and users are appended together, one entry each per message,
                            // so index i in both lists refers to the same conversation. The row
                            // click in onCreate relies on this to pick the destination by list
                            // position.
                            chats.add(ltst);

                            // users holds the other party: the recipient when the current
                            // user sent the message, otherwise the sender. For example, with
                            // current uid "u1", a message from "u1" to "u2" stores "u2", and one
                            // from "u3" to "u1" stores "u3". The row shows the other party's name.
                            if (cur_acc_id.equals(jo.optString("c_from_uuid"))) {
                                users.add(jo.optString("c_msg_to_uuid"));
                                // Only for messages the current user sent, the stored sender name
                                // is replaced by the recipient's full name from Live_User, so the
                                // row label is the other party in both directions.
                                ltst.c_msg_sen_name = Live_User.get_user_by_id(context, ltst.c_msg_to_uuid, false).user_full_name;
                            } else {
                                users.add(jo.optString("c_from_uuid"));
                            }
                        }
                    }
                }

            } catch (Exception e) {
                // Any failure, from connecting to parsing, is only logged; entries appended before
                // it stay in the lists and are still shown by the caller.
                e.printStackTrace();
            }
        }

        // Always returns an empty string; results reach the caller only through the two lists
        // passed in.
        return "";
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.conversations_chats);

        // Stored before anything else so banners can be posted through this instance as soon as it
        // exists.
        curInstance = this;

        progress=new ProgressDialog(this);
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);


        final ImageView btn_chats_back = findViewById(R.id.btn_chats_back);

        swipe_Container_of_lst_global_users_list = findViewById(R.id.swipe_Container_of_lst_global_users_list);
        swipe_Container_of_lst_global_users_list.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {

                        // The worker only posts back to the UI thread, because get_all_chats()
                        // shows the progress dialog and must start there; that load's completion
                        // stops the refresh spinner.
                        Thread thread = new Thread(
                                () -> {

                                    try
                                    {
                                        runOnUiThread(() -> {
                                            get_all_chats();
                                        });
                                    } catch (Exception e){
                                        e.printStackTrace();
                                    }

                                });
                        thread.start();

                    }
                });

// Configure the refreshing colors
        swipe_Container_of_lst_global_users_list.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);


        chats_listview = findViewById(R.id.chats_listview);

        // The 16 is a margin in dp, trimmed from both ends of every divider.
        chats_listview.addItemDecoration(new MyDividerItemDecoration(this, MyDividerItemDecoration.VERTICAL_LIST,16));

        btn_chats_back.setOnClickListener((View view)->{
            finish();
        });

        iv_user_profile = findViewById(R.id.img_user_profile);

        RequestOptions options = new RequestOptions()
                .centerCrop()
                .error(R.mipmap.profile_icon)
                .priority(Priority.HIGH);

        // Loads the user's own avatar from stored bytes, center-cropped; a failed load shows the
        // default profile icon.
        Glide.with(this)
                .asBitmap()
                .load(helper_functions.get_my_profile_pic_array_byte(getApplicationContext()))
                .apply(options)
                .into(iv_user_profile);

        txt_user_name = findViewById(R.id.txt_user_name);
        txt_user_name.setText(helper_functions.get_my_nickname(getApplicationContext()));

        rl_user_info = findViewById(R.id.rl_user_info);
        rl_user_info.setOnClickListener((View view)->{
            startActivity(new Intent(getApplicationContext(), my_profile_view.class));
        });

        rl_settings = findViewById(R.id.rl_settings);
        rl_settings.setOnClickListener((View view)->{
            startActivity(new Intent(Conversations_chats.this, my_profile_view_settings.class));
        });

        // First load; rows appear when its worker thread finishes and posts back.
        get_all_chats();

        // A tap opens the chat with the other party at the tapped position; a long press does
        // nothing.
        chats_listview.addOnItemTouchListener(new Conversations_chats.RecyclerTouchListener(getApplicationContext(),
            chats_listview, new Conversations_chats.RecyclerTouchListener.ClickListener() {
                @Override
                public void onClick(View view, final int position) {

                    Intent intent = new Intent(Conversations_chats.this, activity_chat_screen.class);
                    intent.putExtra("dest_uuid",other_user.get(position));
                    startActivity(intent);

                }

                @Override
                public void onLongClick(View view, int position) {
                }
            }));

    }

    /**
     * Must be called on the UI thread because it shows the progress dialog. The worker fetches
     * into lists of its own; the shown lists are refilled from them on the UI thread, where the
     * rows stay readable while the fetch runs. Each completed load installs a new adapter over
     * ls_chats and ends any swipe-refresh spinner.
     */
    public void get_all_chats(){


        // The dialog stays up until the worker posts its result, even when the fetch fails and
        // returns nothing.
        progress.setMessage("Please wait...");
        progress.show();

        Thread thread = new Thread(
            () -> {

                // The fetch fills fresh lists, so the shown rows are untouched until the swap
                // below.
                List<live_chat> chats = new ArrayList<>();
                List<String> users = new ArrayList<>();
                get_all_chats(getApplicationContext(), chats, users);

                runOnUiThread(
                    ()-> {
                        progress.dismiss();
                        // Clearing and refilling both lists in one UI-thread step keeps them the
                        // same length and aligned with the adapter that is created right after.
                        ls_chats.clear();
                        other_user.clear();
                        ls_chats.addAll(chats);
                        other_user.addAll(users);

                        // The layout manager and adapter are recreated on every load instead of
                        // notifying the existing adapter.
                        chats_listview.setHasFixedSize(true);
                        chats_listview.setLayoutManager(new LinearLayoutManager(this));

                        adapter = new ConversationsAdapter(ls_chats);
                        chats_listview.setAdapter(adapter);

                        // Only ends the spinner when this load came from a pull-to-refresh; loads
                        // from onCreate have none running.
                        if (swipe_Container_of_lst_global_users_list.isRefreshing()) {
                            swipe_Container_of_lst_global_users_list.setRefreshing(false);
                        }

                    });

            });
        thread.start();

    }

    /**
     * Returns the first conversation where the given id is either the sender or the recipient,
     * compared without case, and stores its position in lu_index for the caller. For id "U2", a
     * row from "u1" to "u2" matches. Returns null when no row matches.
     */
    live_chat findchatBy_c_msg_to_uuid(String c_msg_to_uuid) {
        live_chat found = null;

        for (int i = 0; i < ls_chats.size(); i++) {

            live_chat chat = ls_chats.get(i);

            if (chat.c_from_uuid.equalsIgnoreCase(c_msg_to_uuid) || chat.c_msg_to_uuid.equalsIgnoreCase(c_msg_to_uuid)) {
                chat.lu_index = i;
                found = chat;
                break;
            }

        }
        return found;
    }

    /**
     * Drops one conversation's row from both lists and animates its removal; an id with no
     * matching row changes nothing.
     */
    public void refresh_chat(String c_msg_to_uuid){
        live_chat pt = findchatBy_c_msg_to_uuid(c_msg_to_uuid);

        if (pt != null) {
            ls_chats.remove(pt);
            // ls_chats loses the element found, other_user loses the entry at the index recorded
            // by the lookup, so both lists shrink at the same position.
            other_user.remove(pt.lu_index);
            adapter.notifyItemRemoved(pt.lu_index);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Empties both lists when the activity is destroyed.
        ls_chats.clear();
        other_user.clear();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The receiver only listens for the chat-received action named in GlobalVars.
        IntentFilter CHAT_RECEIVED_BROADCAST_ACTION = new IntentFilter(GlobalVars.CHAT_RECEIVED_BROADCAST_ACTION);

        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(final Context context, final Intent intent) {
                // The extra is either the marker "cht_rmvd" or an id that is looked up among the
                // locally stored chats.
                String finalReceived_ddspid = intent.getStringExtra("finalReceived_ddspid");

                // A removed chat reloads the whole list; anything else updates the matching conversation
                if (finalReceived_ddspid.equalsIgnoreCase("cht_rmvd")) {
                    // Full reload like get_all_chats(), but without the progress dialog, the
                    // refresh spinner or a new layout manager.
                    Thread thread = new Thread(
                            () -> {

                                List<live_chat> chats = new ArrayList<>();
                                List<String> users = new ArrayList<>();
                                get_all_chats(getApplicationContext(), chats, users);

                                runOnUiThread(() -> {
                                    ls_chats.clear();
                                    other_user.clear();
                                    ls_chats.addAll(chats);
                                    other_user.addAll(users);
                                    adapter = new ConversationsAdapter(ls_chats);
                                    chats_listview.setAdapter(adapter);
                                    adapter.notifyDataSetChanged();
                                });

                            });
                    thread.start();
                } else {

                // Looks up the stored chat for the received id and copies all its fields into
                // every list entry with the same sender and recipient, compared without case. Rows
                // are updated in place, so their positions do not change. An id with no stored
                // chat changes nothing.
                Thread thread = new Thread(
                        () -> {
                            // Reads the locally stored chats for the received id off the UI
                            // thread; only the first result is used.
                            List<live_chat> stored = helper_functions.get_conv_chts(getApplicationContext(),"",finalReceived_ddspid);
                            if (stored.isEmpty()) {
                                return;
                            }
                            live_chat curchat = stored.get(0);

                            for (int i = 0; i <= ls_chats.size()-1; i++) {
                                live_chat eachchat = ls_chats.get(i);
                                if (eachchat.c_from_uuid.equalsIgnoreCase(curchat.c_from_uuid) && eachchat.c_msg_to_uuid.equalsIgnoreCase(curchat.c_msg_to_uuid)) {
                                    eachchat.autocoding = curchat.autocoding;
                                    eachchat.c_from_uuid = curchat.c_from_uuid;
                                    eachchat.c_msg_from_country = curchat.c_msg_from_country;
                                    eachchat.c_msg_from_ip = curchat.c_msg_from_ip;
                                    eachchat.c_msg_isb = curchat.c_msg_isb;
                                    eachchat.c_msg_repl_tou = curchat.c_msg_repl_tou;
                                    eachchat.c_msg_sen_name = curchat.c_msg_sen_name;
                                    eachchat.c_msg_stamp = curchat.c_msg_stamp;
                                    eachchat.c_msg_text = curchat.c_msg_text;
                                    eachchat.c_msg_to_uuid = curchat.c_msg_to_uuid;
                                    eachchat.c_msg_type = curchat.c_msg_type;
                                    eachchat.c_uuid = curchat.c_uuid;
                                }
                            }

                            // The whole list is redrawn and the sound plays even if no entry
                            // matched. Before the first load completes there is no adapter yet,
                            // and that load brings the latest messages.
                            runOnUiThread(() -> {
                                if (adapter != null) {
                                    adapter.notifyDataSetChanged();
                                }
                                play_new_message_sound();
                            });

                        });

                thread.start();
                }
            }
        };
        // Registered here and unregistered in onPause, so broadcasts are handled only while the
        // screen is resumed.
        registerReceiver(mReceiver, CHAT_RECEIVED_BROADCAST_ACTION);

    }

    /**
     * Rebinds one row without notifying the adapter: the child view index is the adapter position
     * minus the first visible position. For position 7 with first visible 5, child 2 is rebound.
     * The row must be on screen for a view to exist.
     */
    private void updateItemAtPosition(int position) {
        int firstVisiblePosition = ((LinearLayoutManager)chats_listview.getLayoutManager()).findFirstVisibleItemPosition();

        View view = chats_listview.getChildAt(position - firstVisiblePosition);
        ConversationsAdapter.MyViewHolder holder = (ConversationsAdapter.MyViewHolder)chats_listview.getChildViewHolder(view);
        chats_listview.getAdapter().onBindViewHolder(holder, position);
    }

    final void play_new_message_sound() {
        // Creates a new MediaPlayer for the bundled message sound on each call and starts it.
        MediaPlayer mp = MediaPlayer.create(this, R.raw.bamboo_iphone_sms);
        mp.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Must pair with the registration in onResume; each pause removes the receiver that resume
        // created.
        unregisterReceiver(mReceiver);
    }

    /**
     * Shows a five-second in-app banner with the given text; an empty title falls back to the
     * app's notification string.
     */
    public void notify_internally(String data, String ddspid, String ntype, String title) {

        String app_name = getString(R.string.str_notification_from_vibo_live);
        if (!title.equalsIgnoreCase("")) {
            app_name = title;
        }

        String finalApp_name = app_name;
        // Posted through curInstance so callers may invoke this from any thread.
        curInstance.runOnUiThread(()->{

            Alerter.create(this)
                .setIcon(R.mipmap.about_icon)
                .setTitle(finalApp_name)
                .setText(data)
                .setBackgroundColorRes(R.color.mjahul_top_bg_color) // or setBackgroundColorInt(Color.CYAN)
                .setDuration(5000)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Only "u_g_n_msg" banners with a non-empty id react to a tap; other types
                        // do nothing in this listener.
                        if (ntype.equalsIgnoreCase("u_g_n_msg")) {

                            if (!ddspid.equalsIgnoreCase("")) {
                                Thread thread = new Thread(() -> {

                                        live_chat curchat;
                                        // The stored chat is looked up off the UI thread; when one
                                        // is found the chat screen opens with its sender as the
                                        // destination, otherwise nothing happens.
                                        List<live_chat> chat = helper_functions.get_conv_chts(getApplicationContext(),"",ddspid);

                                        if (chat.size() > 0) {
                                            curchat = chat.get(0);

                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {

                                                    Intent intent = new Intent(Conversations_chats.this, activity_chat_screen.class);
                                                    intent.putExtra("dest_uuid", curchat.c_from_uuid);
                                                    startActivity(intent);

                                                }
                                            });
                                        }
                                });

                                thread.start();
                            }

                        }

                    }
                })
                .show();
        });
    }

    /**
     * Shared by all instances; written only in onStart and onStop.
     */
    public static boolean isActive = false;

    /**
     * Binds each live_chat to a row: the other party's avatar, the stored sender name, the message
     * text and the stamp as received.
     */
    public class ConversationsAdapter extends RecyclerView.Adapter<ConversationsAdapter.MyViewHolder> {

        /**
         * The list passed in, not a copy, so item count and content follow later changes to it.
         */
        private List<live_chat> conversationsList;

        /**
         * Looks up the four row views once per inflated row so binding only sets their content.
         */
        public class MyViewHolder extends RecyclerView.ViewHolder {
            public TextView txtcontactname, txtmsg, txttime;
            public ImageView img_face;

            public MyViewHolder(View view) {
                super(view);

                img_face = view.findViewById(R.id.chat_face);
                txtcontactname = view.findViewById(R.id.chat_contact_name);
                txtmsg = view.findViewById(R.id.chat_contact_s_msg);
                txttime = view.findViewById(R.id.chat_time_record_txt);
            }
        }

        public ConversationsAdapter(List<live_chat> chatsList) {
            this.conversationsList = chatsList;
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            // attachToRoot is false because the RecyclerView adds the row itself.
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.activity_chats_listview, parent, false);

            return new MyViewHolder(itemView);

        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {
            live_chat chat = conversationsList.get(position);

            // The avatar is the other party's. For example, other party "abc" gives
            // end_p_pix_cdn_server + "/ml_cdn/abc/tl.png".
            String peer = chat.c_from_uuid.equals(helper_functions.get_current_uid(getApplicationContext())) ? chat.c_msg_to_uuid : chat.c_from_uuid;
            String profile_pic_url = bc_end_point.end_p_pix_cdn_server + "/ml_cdn/" + peer + "/tl.png";

            // When the helper reports this URL expired, the image loads with both Glide caches
            // skipped and a new expiry is recorded; otherwise Glide's default caching is used.
            if (cache_helper.check_if_uiimage_expired(getApplicationContext(), profile_pic_url)) {

                RequestOptions options = new RequestOptions()
                        .fitCenter()
                        .error(R.mipmap.profile_icon)
                        .skipMemoryCache(true)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .priority(Priority.HIGH);

                // Glide to render the image
                Glide
                        .with(getApplicationContext())
                        .load(profile_pic_url)
                        .apply(options)
                        .into(holder.img_face);

                // The expiry is recorded as soon as the load is started, so later binds of the
                // same URL take the cached branch until the helper reports it expired again.
                cache_helper.set_expiry_date_for_uiimage(getApplicationContext(), profile_pic_url);
            }
            else
            {
                RequestOptions options = new RequestOptions()
                        .fitCenter()
                        .error(R.mipmap.profile_icon)
                        .priority(Priority.HIGH);

                // Glide to render the image
                Glide
                        .with(getApplicationContext())
                        .load(profile_pic_url)
                        .apply(options)
                        .into(holder.img_face);
            }

            // For messages the current user sent, this is the recipient's name set during the
            // fetch.
            holder.txtcontactname.setText(chat.c_msg_sen_name);
            holder.txtmsg.setText(chat.c_msg_text);
            holder.txttime.setText(chat.c_msg_stamp);
        }

        @Override
        public int getItemCount() {
            return conversationsList.size();
        }
    }

    /**
     * Draws a tinted divider after each row, inset by a dp margin. It is an inner class because
     * drawing uses the activity's resources for the tint color.
     */
    public class MyDividerItemDecoration extends RecyclerView.ItemDecoration {

        /**
         * Reads the theme's standard list divider drawable.
         */
        private final int[] ATTRS = new int[]{
                android.R.attr.listDivider
        };

        public static final int HORIZONTAL_LIST = LinearLayoutManager.HORIZONTAL;

        public static final int VERTICAL_LIST = LinearLayoutManager.VERTICAL;

        private Drawable mDivider;

        private int mOrientation;

        private Context context;

        private int margin;

        /**
         * Reads the divider drawable once and recycles the TypedArray straight away; an
         * orientation other than the two constants throws.
         */
        public MyDividerItemDecoration(Context context, int orientation, int margin) {
            this.context = context;
            this.margin = margin;
            final TypedArray a = context.obtainStyledAttributes(ATTRS);
            mDivider = a.getDrawable(0);
            a.recycle();
            setOrientation(orientation);
        }

        public void setOrientation(int orientation) {
            // Only the two LinearLayoutManager constants are accepted.
            if (orientation != HORIZONTAL_LIST && orientation != VERTICAL_LIST) {
                throw new IllegalArgumentException("invalid orientation");
            }
            mOrientation = orientation;
        }

        @Override
        public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
            // Drawn in onDrawOver, so the divider is painted after the rows.
            if (mOrientation == VERTICAL_LIST) {
                drawVertical(c, parent);
            } else {
                drawHorizontal(c, parent);
            }
        }

        public void drawVertical(Canvas c, RecyclerView parent) {
            final int left = parent.getPaddingLeft();
            final int right = parent.getWidth() - parent.getPaddingRight();

            final int childCount = parent.getChildCount();
            for (int i = 0; i < childCount; i++) {
                final View child = parent.getChildAt(i);
                final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams)
                        child.getLayoutParams();
                // The divider starts below the child's bottom margin and is as tall as the
                // drawable. For child bottom 200, margin 0 and drawable height 2, it covers 200 to
                // 202, inset on the left and right by the margin in pixels.
                final int top = child.getBottom() + params.bottomMargin;
                final int bottom = top + mDivider.getIntrinsicHeight();
                mDivider.setBounds(left + dpToPx(margin), top, right - dpToPx(margin), bottom);
                // The tint is reapplied with SRC_ATOP before each draw, so the drawable's own
                // color is replaced by the theme color.
                mDivider.setColorFilter(getResources().getColor(R.color.mjahul_top_bg_color), PorterDuff.Mode.SRC_ATOP);
                mDivider.draw(c);
            }
        }

        public void drawHorizontal(Canvas c, RecyclerView parent) {
            final int top = parent.getPaddingTop();
            final int bottom = parent.getHeight() - parent.getPaddingBottom();

            final int childCount = parent.getChildCount();
            for (int i = 0; i < childCount; i++) {
                final View child = parent.getChildAt(i);
                final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams)
                        child.getLayoutParams();
                // In the horizontal case the divider sits to the right of each child's right
                // margin, inset at the top and bottom by the margin.
                final int left = child.getRight() + params.rightMargin;
                final int right = left + mDivider.getIntrinsicHeight();
                mDivider.setBounds(left, top + dpToPx(margin), right, bottom - dpToPx(margin));
                mDivider.setColorFilter(getResources().getColor(R.color.mjahul_top_bg_color), PorterDuff.Mode.SRC_ATOP);
                mDivider.draw(c);
            }
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            if (mOrientation == VERTICAL_LIST) {
                // Reserves the divider's height below each row (or its width to the right) so the
                // row content is not covered.
                outRect.set(0, 0, 0, mDivider.getIntrinsicHeight());
            } else {
                outRect.set(0, 0, mDivider.getIntrinsicWidth(), 0);
            }
        }

        private int dpToPx(int dp) {
            // Converts dp to whole pixels with the screen density: 16 dp at density 2.0 gives 32
            // px, and at 1.5 gives 24 px.
            return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics()));
        }
    }

    /**
     * Static, so it depends only on the context, RecyclerView and listener passed in.
     */
    public static class RecyclerTouchListener implements RecyclerView.OnItemTouchListener {

        private GestureDetector gestureDetector;
        private Conversations_chats.RecyclerTouchListener.ClickListener clickListener;

        public RecyclerTouchListener(Context context, final RecyclerView recyclerView, final Conversations_chats.RecyclerTouchListener.ClickListener clickListener) {
            this.clickListener = clickListener;
            gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    // Returning true on tap-up makes onTouchEvent report a completed single tap,
                    // which is the signal onInterceptTouchEvent uses to fire onClick.
                    return true;
                }

                @Override
                public void onLongPress(MotionEvent e) {
                    // Finds the row under the press point; a press between rows calls nothing.
                    View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                    if (child != null && clickListener != null) {
                        clickListener.onLongClick(child, recyclerView.getChildPosition(child));
                    }
                }
            });
        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {

            // Every touch event goes through the detector, but onClick fires only on the event it
            // reports as a tap. Returning false leaves scrolling and the rows' own touch handling
            // to the RecyclerView.
            View child = rv.findChildViewUnder(e.getX(), e.getY());
            if (child != null && clickListener != null && gestureDetector.onTouchEvent(e)) {
                clickListener.onClick(child, rv.getChildPosition(child));
            }
            return false;
        }

        @Override
        public void onTouchEvent(RecyclerView rv, MotionEvent e) {
        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        }

        /**
         * Both callbacks receive the touched row view and its position in the adapter.
         */
        public interface ClickListener {
            void onClick(View view, int position);

            void onLongClick(View view, int position);
        }
    }
}
