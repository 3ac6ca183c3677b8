/*
 * The activity shows the statistics of a broadcast instance that has just ended and offers back,
 * share and rating controls. onCreate takes the room from the intent and binds the labels. It then
 * starts a worker thread that runs get_ended_room_statistics, which posts a form request and
 * copies a JSON reply into the string fields. After that it posts a runnable to the UI thread that
 * writes those fields into the labels. The fields are the state shared by the two threads, and the
 * order matters: the fetch returns before the UI runnable is queued. send_rating_to_the_server
 * posts a star rating and reports failure through its returned string.
 */
package com.bradetro.vibolive_1.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.bradetro.vibolive_1.GlobalVars;
import com.bradetro.vibolive_1.Helpers.helper_functions;
import com.bradetro.vibolive_1.R;
import com.bradetro.vibolive_1.models.Live_Room;
import com.bradetro.vibolive_1.models.bc_end_point;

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

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class activity_vibo_broadcast_inst_ended extends Activity{

    /**
     * Defaults stay on screen when no request is made, the request fails or the reply is empty.
     * Each field is later replaced with optString, which yields "" for a missing key, so an absent
     * key shows as an empty value rather than "0".
     */
    String inst_all_viewers_count = "0",
            inst_online_viewers_count = "0",
            inst_level_sum = "0",
            inst_gifts_count = "0",
            inst_hearts_count = "0",
            inst_chats_count = "0",
            inst_followers_count = "0",
            inst_duration = "00:00:00",
            inst_coins_balance = "0",
            user_insts_period_viewer = "0",
            user_insts_period_fans = "0",
            user_insts_period_level = "0";
    /**
     * Filled from the "cur_room" intent extra; its autocoding identifies the ended instance in the
     * statistics request.
     */
    Live_Room cur_room;
    TextView lbl_inst_period, lbl_inst_viewers, lbl_inst_gifts_count, lbl_inst_fans, lbl_inst_level, lbl_inst_gained_coins_from_gifts, lbl_inst_hearts, lbl_inst_last_24_viewers, lbl_inst_last_24_levels, lbl_inst_last_24_fans;
    RatingBar lbl_inst_ratingBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vibo_broadcast_inst_ended);

        Bundle extras_next_scr = getIntent().getExtras();
        // Without extras cur_room stays null. Reading cur_room.autocoding then throws inside the
        // statistics try block, the error is printed and the labels show the defaults.
        if (extras_next_scr != null) {
            cur_room = (Live_Room) extras_next_scr.getSerializable("cur_room");
        }
        lbl_inst_period = findViewById(R.id.lbl_inst_period);
        lbl_inst_viewers = findViewById(R.id.lbl_inst_viewers);
        lbl_inst_gifts_count = findViewById(R.id.lbl_inst_gifts_count);
        lbl_inst_fans = findViewById(R.id.lbl_inst_fans);
        lbl_inst_level = findViewById(R.id.lbl_inst_level);
        lbl_inst_gained_coins_from_gifts = findViewById(R.id.lbl_inst_gained_coins_from_gifts);
        lbl_inst_hearts = findViewById(R.id.lbl_inst_hearts);
        lbl_inst_last_24_viewers = findViewById(R.id.lbl_inst_last_24_viewers);
        lbl_inst_last_24_levels = findViewById(R.id.lbl_inst_last_24_levels);
        lbl_inst_last_24_fans = findViewById(R.id.lbl_inst_last_24_fans);

        lbl_inst_ratingBar = findViewById(R.id.ratingBar3);
        // The cast requires the rating bar's progress drawable to be a layered drawable with at
        // least three layers, because layer 2 is the one tinted.
        LayerDrawable stars = (LayerDrawable) lbl_inst_ratingBar.getProgressDrawable();
        // SRC_ATOP paints yellow only where the star layer already has pixels, so the star shapes
        // keep their outline.
        stars.getDrawable(2).setColorFilter(Color.YELLOW, PorterDuff.Mode.SRC_ATOP); // for filled stars

        Thread thread_exec_follow = new Thread (() -> {
        });

        final ImageView btn_ended_back=findViewById(R.id.btn_ended_back);
        final ImageView btn_share_to_fb=findViewById(R.id.btn_share_to_fb);
        final ImageView btn_share_to_tw=findViewById(R.id.btn_share_to_tw);
        final ImageView btn_share_to_insta=findViewById(R.id.btn_share_to_insta);
        final ImageView btn_share_to_gp=findViewById(R.id.btn_share_to_gp);

        final TextView txt_ended_live=findViewById(R.id.txt_ended_live);
        final TextView txt_ended_share=findViewById(R.id.txt_ended_share);
        final TextView txt_ended_rate=findViewById(R.id.txt_ended_rate);

        // One typeface loaded from the app assets is shared by the three heading texts below.
        Typeface myfont = Typeface.createFromAsset(getAssets(), "fonts/Lato_Regular_0.ttf");

        txt_ended_live.setTypeface(myfont);
        txt_ended_share.setTypeface(myfont);
        txt_ended_rate.setTypeface(myfont);

        // A named reference to the activity, so the listener and thread lambdas can call finish,
        // startActivity and runOnUiThread on it.
        activity_vibo_broadcast_inst_ended ac_inst = activity_vibo_broadcast_inst_ended.this;
        btn_ended_back.setOnClickListener( v -> {
            ac_inst.finish();
        });

        // Closes this screen and opens MainActivity in its place.
        btn_share_to_fb.setOnClickListener( v -> {
            ac_inst.finish();
            ac_inst.startActivity(new Intent(ac_inst,MainActivity.class));
            ac_inst.finish();
        });

        btn_share_to_tw.setOnClickListener( v -> {

        });

        btn_share_to_insta.setOnClickListener( v -> {

        });

        btn_share_to_gp.setOnClickListener( v -> {

        });

        // The network call runs off the main thread because Android forbids network I/O there. The
        // views are only touched inside runOnUiThread, which is queued after the fetch has
        // finished writing the fields.
        Thread run_ended_room = new Thread(() -> {
            try {
                ac_inst.get_ended_room_statistics();
                ac_inst.runOnUiThread(() -> {
                    ac_inst.lbl_inst_period.setText(ac_inst.inst_duration);
                    // Each label joins a value and a localized unit with a space, e.g. value "12"
                    // and the str_viewers text give "12 " followed by that text.
                    ac_inst.lbl_inst_viewers.setText(ac_inst.inst_all_viewers_count + " " + ac_inst.getString(R.string.str_viewers));
                    ac_inst.lbl_inst_gifts_count.setText(ac_inst.inst_gifts_count + " " + ac_inst.getString(R.string.str_gifts));
                    ac_inst.lbl_inst_fans.setText(ac_inst.inst_followers_count + " " + ac_inst.getString(R.string.str_fans));
                    ac_inst.lbl_inst_level.setText(ac_inst.inst_level_sum + " " + ac_inst.getString(R.string.str_level));
                    ac_inst.lbl_inst_gained_coins_from_gifts.setText(ac_inst.inst_coins_balance + " " + ac_inst.getString(R.string.str_coins));
                    ac_inst.lbl_inst_hearts.setText(ac_inst.inst_hearts_count + " " + ac_inst.getString(R.string.str_hearts));
                    // These three labels show the user totals for the period requested with
                    // "perd", while the labels above show this instance's own totals.
                    ac_inst.lbl_inst_last_24_viewers.setText(ac_inst.user_insts_period_viewer + " " + ac_inst.getString(R.string.str_viewers));
                    ac_inst.lbl_inst_last_24_levels.setText(ac_inst.user_insts_period_level + " " + ac_inst.getString(R.string.str_level));
                    ac_inst.lbl_inst_last_24_fans.setText(ac_inst.user_insts_period_fans + " " + ac_inst.getString(R.string.str_fans));
                });

            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        // onCreate returns without waiting for this thread, so the default values appear until the
        // UI runnable replaces them.
        run_ended_room.start();

        add_admob_banner();
    }

    /**
     * Builds the banner in code: the view is placed in the dv_ads container, and the unit id and
     * size are set before loadAd is called. Every listener callback is empty, so a failed load
     * leaves the container without a visible ad.
     */
    public void add_admob_banner(){
        RelativeLayout dv_ads = findViewById(R.id.dv_ads);
        AdView mAdView = new AdView(this);
        dv_ads.addView(mAdView);
        mAdView.setAdUnitId(GlobalVars.ad_mob_banner_id);
        mAdView.setAdSize(AdSize.SMART_BANNER);
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // Code to be executed when an ad request fails.
            }

            @Override
            public void onAdOpened() {
                // Code to be executed when an ad opens an overlay that
                // covers the screen.
            }

            @Override
            public void onAdLeftApplication() {
                // Code to be executed when the user has left the app.
            }

            @Override
            public void onAdClosed() {
                // Code to be executed when the user is about to return
                // to the app after tapping on an ad.
            }
        });

        // A plain request with no extra targeting options.
        AdRequest adRequest = new AdRequest.Builder()
                .build();

        // Load ads into Banner Ads
        mAdView.loadAd(adRequest);
    }

    /**
     * Called on the worker thread from onCreate. It posts the user, device and room identifiers
     * form-encoded and parses the reply as a JSON array. Results land only in the fields, not in a
     * return value; any exception is printed and the fields keep whatever they already held.
     */
    public void get_ended_room_statistics (){
        String current_uid = helper_functions.get_current_uid(activity_vibo_broadcast_inst_ended.this);
        // With no current user id no request is sent and every field keeps its default.
        if (!current_uid.equalsIgnoreCase("")) {
            try {
                URL url = new URL(bc_end_point.end_p_comm_server + "/mlhandler/users/g_u_r_inst_inf");
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setRequestMethod("POST");
                // 15 is only the starting capacity; nine pairs are added.
                List<org.apache.http.NameValuePair> params = new ArrayList<>(15);
                params.add(new BasicNameValuePair("usrid", current_uid));
                params.add(new BasicNameValuePair("devuid", GlobalVars.dev_uid));
                params.add(new BasicNameValuePair("AppName", this.getPackageName()));
                params.add(new BasicNameValuePair("platform", "Android"));
                params.add(new BasicNameValuePair("vers", GlobalVars.app_version));
                // The device name is URL-encoded as UTF-8 before it is handed to the query
                // builder.
                params.add(new BasicNameValuePair("machname", URLEncoder.encode(GlobalVars.device_name, "utf-8")));
                params.add(new BasicNameValuePair("end_p_uid", bc_end_point.end_p_autocoding));
                // The "24" period matches the labels named for the last 24 entries.
                params.add(new BasicNameValuePair("perd", "24"));
                params.add(new BasicNameValuePair("r_inst_id", cur_room.autocoding));
                OutputStream os = urlConnection.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                // The pairs are joined into one body by getQuery. The writer and stream are closed
                // before the response is read, so the whole body is sent first.
                writer.write(helper_functions.getQuery(params));
                writer.flush();
                writer.close();
                os.close();
                // Reading the input stream waits for the response; an error status makes
                // getInputStream throw, which lands in the catch below.
                InputStream in = new BufferedInputStream(urlConnection.getInputStream());
                String response_string = helper_functions.convertInputStreamToString(in);
                // A null or empty reply leaves all fields unchanged.
                if (response_string != null && !response_string.equalsIgnoreCase("")) {
                    JSONArray jsonArray = new JSONArray(response_string);
                    // The bound i <= length-1 equals i < length. Each element overwrites all
                    // twelve fields, so for a two-element array the second element's values remain
                    // and an empty array changes nothing.
                    for (int i = 0; i <= jsonArray.length() - 1; i++) {
                        JSONObject jsonElement = jsonArray.optJSONObject(i);
                        inst_all_viewers_count = jsonElement.optString("inst_all_viewers_count");
                        inst_online_viewers_count = jsonElement.optString("inst_online_viewers_count");
                        inst_level_sum = jsonElement.optString("inst_level_sum");
                        inst_gifts_count = jsonElement.optString("inst_gifts_count");
                        inst_hearts_count = jsonElement.optString("inst_hearts_count");
                        inst_chats_count = jsonElement.optString("inst_chats_count");
                        inst_followers_count = jsonElement.optString("inst_followers_count");
                        inst_duration = jsonElement.optString("inst_duration");
                        inst_coins_balance = jsonElement.optString("inst_coins_balance");
                        user_insts_period_viewer = jsonElement.optString("user_insts_period_viewer");
                        user_insts_period_fans = jsonElement.optString("user_insts_period_fans");
                        user_insts_period_level = jsonElement.optString("user_insts_period_level");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Posts the star rating for a room instance together with the user, device and app
     * identifiers, marking the sender as audience. It returns "" when the server replies with text
     * and also when the reply is null. An empty reply returns "Error: Did not work!", and an
     * exception returns "Error: " plus its message.
     */
    public String send_rating_to_the_server (String room_inst_autocoding,String audience_brd_rating_star){
        String response_string = "";
        try {
            URL url = new URL("http://rating-server.example");
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod("POST");
            List<org.apache.http.NameValuePair> params = new ArrayList<>(15);
            params.add(new BasicNameValuePair("usrid", helper_functions.get_current_uid(getApplicationContext())));
            params.add(new BasicNameValuePair("devuid", GlobalVars.dev_uid));
            params.add(new BasicNameValuePair("machname", URLEncoder.encode(GlobalVars.device_name, "utf-8")));
            params.add(new BasicNameValuePair("vers", GlobalVars.app_version));
            params.add(new BasicNameValuePair("Appname", getApplicationContext().getPackageName()));
            params.add(new BasicNameValuePair("platform", "Android"));
            params.add(new BasicNameValuePair("room_inst_autocoding", room_inst_autocoding));
            params.add(new BasicNameValuePair("audience_brd_rating_star", audience_brd_rating_star));
            params.add(new BasicNameValuePair("s_of_r", "audience"));

            OutputStream os = urlConnection.getOutputStream();
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
            writer.write(helper_functions.getQuery(params));
            writer.flush();
            writer.close();
            os.close();
            InputStream in = new BufferedInputStream(urlConnection.getInputStream());
            //read the result from the server
            String server_reply = helper_functions.convertInputStreamToString(in);
            if (server_reply != null) {
                if (!server_reply.equalsIgnoreCase("")) {
                    // The preferences file is named after the package; commit writes synchronously
                    // before returning, so the cleared value is stored when this method ends.
                    SharedPreferences my_shares_pref = getSharedPreferences(getPackageName(), MODE_PRIVATE);
                    SharedPreferences.Editor my_e_shares_pref = my_shares_pref.edit();
                    my_e_shares_pref.putString("current_invite_request", "");
                    my_e_shares_pref.commit();
                } else {
                    response_string = "Error: Did not work!";
                }
            }
        } catch (Exception e) {
            // getLocalizedMessage can be null, in which case the result reads "Error: null".
            response_string = "Error: " + e.getLocalizedMessage();
        }
        return response_string;
    }
}
