/*
 * Shows the summary screen for an ended broadcast. onCreate reads the room instance id, then a
 * worker thread runs get_ended_room_statistics, which POSTs that id and copies the JSON reply into
 * the String fields. Only after that call returns does the UI thread read those fields, fill the
 * labels, load the owner's picture with Glide and decide whether the follow button shows. The
 * follow button posts through helper_functions on its own thread and hides itself on an accepted
 * reply. A banner ad loads independently, and send_rating_to_the_server is a separate blocking
 * POST that returns the server reply.
 */
package com.bradetro.vibolive_1.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.bradetro.vibolive_1.GlobalVars;
import com.bradetro.vibolive_1.Helpers.cache_helper;
import com.bradetro.vibolive_1.Helpers.helper_functions;
import com.bradetro.vibolive_1.R;
import com.bradetro.vibolive_1.models.bc_end_point;
import com.bradetro.vibolive_1.ui_extensions.CircularImageView;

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

public class audience_broadcasting_inst_ended extends Activity {

    /**
     * Set from the "r_inst_id" extra. It stays "" when the intent has no extras and becomes null
     * if extras exist without that key. It is sent as the r_inst_id form field and passed to the
     * follow call.
     */
    String room_inst_autocoding = "";
    /**
     * These are the values shown when the fetch fails or returns nothing: the duration "00:00:00"
     * and the other fields "". Each field is overwritten with the JSON key of the same meaning.
     */
    String inst_duration = "00:00:00";
    String inst_user_uid = "";
    String is_followed = "";
    String inst_all_viewers_count = "";
    String room_instance_title = "";

    RatingBar lbl_ratingBar;
    TextView lbl_inst_period,lbl_inst_viewers,lbl_profile_name;
    CircularImageView img_profile_pic;
    /**
     * One spinner dialog is created here and reused by every follow click; it is passed into the
     * follow helper and dismissed after the helper returns.
     */
    ProgressDialog progress;
    RelativeLayout dv_follow_me;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audience_broadcasting_inst_ended);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            room_inst_autocoding = extras.getString("r_inst_id");
        }

        progress = new ProgressDialog(audience_broadcasting_inst_ended.this);
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setMessage(getString(R.string.wait_message));

        lbl_inst_period = findViewById(R.id.lbl_inst_period);
        lbl_inst_viewers = findViewById(R.id.lbl_inst_viewers);
        lbl_profile_name = findViewById(R.id.lbl_profile_name);

        lbl_ratingBar = findViewById(R.id.ratingBar2);
        // Index 2 of a RatingBar's progress LayerDrawable is the filled-star layer, so only filled
        // stars are tinted yellow. The cast throws if the drawable is not a LayerDrawable.
        LayerDrawable stars = (LayerDrawable) lbl_ratingBar.getProgressDrawable();
        stars.getDrawable(2).setColorFilter(Color.YELLOW, PorterDuff.Mode.SRC_ATOP);
        new Thread(() -> {
        });

        img_profile_pic = findViewById(R.id.img_profile_pic);

        dv_follow_me = findViewById(R.id.dv_follow_me);
        dv_follow_me.setOnClickListener(view -> {
            progress.show();
            // The follow request is network work, so it runs off the main thread.
            new Thread(() -> {
                try {
                    String server_feedback = helper_functions.add_room_owner_to_my_favorite(audience_broadcasting_inst_ended.this,"",room_inst_autocoding,"",progress);
                    progress.dismiss();
                    // Only "ins" or "ali", in any case, hides the button, and the hiding is posted
                    // to the UI thread. Any other reply leaves the button visible for another try.
                    if(server_feedback.equalsIgnoreCase("ins") || server_feedback.equalsIgnoreCase("ali")){
                        runOnUiThread( () -> {
                            dv_follow_me.setVisibility(view.GONE);
                        });
                    }
                }catch (Exception ex){
                    ex.printStackTrace();
                }
            }).start();
        });

        ImageView btn_ended_back = findViewById(R.id.btn_ended_back);
        btn_ended_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Network calls are not allowed on the main thread, so the statistics fetch runs here. The
        // UI update is posted afterwards so that it reads the fields already set.
        // get_ended_room_statistics catches its own errors, so the labels still fill, with the
        // defaults, when the fetch fails.
        new Thread(() -> {
            try{
                get_ended_room_statistics();
                runOnUiThread( () -> {
                    // Example: uid "u1" gives <cdn base>/ml_cdn/u1/tl.png. If the fetch failed,
                    // the uid is "" and the path has an empty segment.
                    String profile_pic_url = bc_end_point.end_p_pix_cdn_server+"/ml_cdn/"+inst_user_uid+"/tl.png";
                    boolean is_expired = cache_helper.check_if_uiimage_expired(audience_broadcasting_inst_ended.this.getApplicationContext(), profile_pic_url);
                    // Both branches load the same URL; the expired branch also renews the stored
                    // expiry date through cache_helper.
                    if(is_expired){
                        Glide.with(audience_broadcasting_inst_ended.this.getApplicationContext()).load(profile_pic_url).apply(RequestOptions.centerCropTransform()).into(img_profile_pic);
                        cache_helper.set_expiry_date_for_uiimage(audience_broadcasting_inst_ended.this.getApplicationContext(), profile_pic_url);
                    }else{
                        Glide.with(audience_broadcasting_inst_ended.this.getApplicationContext()).load(profile_pic_url).apply(RequestOptions.centerCropTransform()).into(img_profile_pic);
                    }

                    lbl_inst_period.setText(inst_duration);
                    // The label is the count, a space, then the str_viewers string; an empty count
                    // leaves a leading space.
                    lbl_inst_viewers.setText(inst_all_viewers_count+" "+getString(R.string.str_viewers));
                    // Only "n" (any case) shows the follow button; every other value, including ""
                    // after a failed fetch, hides it.
                    if(is_followed.equalsIgnoreCase("n")){
                        dv_follow_me.setVisibility(View.VISIBLE);
                    }else{
                        dv_follow_me.setVisibility(View.GONE);
                    }
                    lbl_profile_name.setText(room_instance_title);
                });
            }catch (Exception ex){
                ex.printStackTrace();
            }
        }).start();

        // This runs synchronously on the UI thread and does not wait for the statistics fetch.
        add_admob_banner();
    }

    /**
     * Builds the AdView in code, adds it to the dv_ads container, sets the unit id and
     * SMART_BANNER size, and loads a default request. The listener callbacks are empty, so ad
     * events change nothing on screen. It creates views, so call it on the UI thread.
     */
    public void add_admob_banner(){
        RelativeLayout dv_ads=findViewById(R.id.dv_ads);
        AdView bannerView = new AdView(this);
        dv_ads.addView(bannerView);

        bannerView.setAdUnitId(GlobalVars.ad_mob_banner_id);
        bannerView.setAdSize(AdSize.SMART_BANNER);
        bannerView.setAdListener(new AdListener(){
            @Override
            public void onAdLoaded(){
            }

            @Override
            public void onAdFailedToLoad(int errorCode){
            }

            @Override
            public void onAdOpened(){
            }

            @Override
            public void onAdLeftApplication(){
            }

            @Override
            public void onAdClosed() {
            }
        });
        AdRequest adRequest = new AdRequest.Builder().build();
        bannerView.loadAd(adRequest);
    }


    /**
     * Blocking call; run it off the main thread. It does nothing when no user is signed in (empty
     * uid). Otherwise it POSTs the form and parses the reply as a JSON array. Every exception is
     * printed and swallowed, so the fields keep their earlier values.
     */
    public void get_ended_room_statistics(){
        String current_uid = helper_functions.get_current_uid(audience_broadcasting_inst_ended.this);
        if(!current_uid.equalsIgnoreCase("")){
            try {
                URL url = new URL(bc_end_point.end_p_comm_server+"/mlhandler/users/g_u_r_inst_inf");

                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("POST");
                // The 15 is only an initial capacity; ten pairs are added.
                List<NameValuePair> params = new ArrayList<NameValuePair>(15);
                params.add(new BasicNameValuePair("usrid", current_uid));
                params.add(new BasicNameValuePair("devuid", GlobalVars.dev_uid));
                params.add(new BasicNameValuePair("AppName", this.getPackageName()));
                params.add(new BasicNameValuePair("platform","Android"));
                params.add(new BasicNameValuePair("vers",GlobalVars.app_version));
                params.add(new BasicNameValuePair("machname", URLEncoder.encode(GlobalVars.device_name,"utf-8")));
                params.add(new BasicNameValuePair("end_p_uid", bc_end_point.end_p_autocoding));
                params.add(new BasicNameValuePair("perd", "24"));
                params.add(new BasicNameValuePair("coz", "ended"));
                params.add(new BasicNameValuePair("r_inst_id", room_inst_autocoding));

                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                writer.write(helper_functions.getQuery(params));
                writer.flush();
                writer.close();
                os.close();

                BufferedInputStream getResponseBufferedInputStream = new BufferedInputStream(conn.getInputStream());
                String server_feedback = helper_functions.convertInputStreamToString(getResponseBufferedInputStream);

                // A null or empty reply leaves every field unchanged. A reply that is not a JSON
                // array throws and ends in the catch.
                if (server_feedback != null && !server_feedback.equalsIgnoreCase("")) {
                    JSONArray arr = new JSONArray(server_feedback);
                    // Each element overwrites all five fields, so the last element wins. For
                    // example, with two elements the screen shows the second one's values. Missing
                    // keys become "" through optString. A non-object element yields null, so the
                    // next call throws and ends the loop in the catch.
                    for (int i = 0; i <= arr.length()-1; i++) {
                        JSONObject just_json_obj = arr.optJSONObject(i);
                        inst_user_uid = just_json_obj.optString("user_inst_uid");
                        is_followed = just_json_obj.optString("is_followed");
                        room_instance_title = just_json_obj.optString("inst_r_title");
                        inst_all_viewers_count = just_json_obj.optString("inst_all_viewers_count");
                        inst_duration = just_json_obj.optString("inst_duration");
                    }
                }
            }catch (Exception ex){
                ex.printStackTrace();
            }
        }
    }

    /**
     * Blocking POST of a star rating for the given room instance. It returns the raw reply when
     * the reply is non-empty and "Error: Did not work!" when it is empty. It returns "" for a null
     * reply or for any exception thrown before the reply is read. Run it off the main thread.
     */
    public String send_rating_to_the_server(String in_str_audience_room_instance_autocoding,String in_str_rating_value) {
        String server_feedback = "";
        try {
            URL url = new URL("http://rating-host.example");

            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("POST");
            List<NameValuePair> params = new ArrayList<NameValuePair>(15);
            params.add(new BasicNameValuePair("usrid", helper_functions.get_current_uid(getApplicationContext())));
            params.add(new BasicNameValuePair("devuid", GlobalVars.dev_uid));
            params.add(new BasicNameValuePair("machname",URLEncoder.encode(GlobalVars.device_name,"utf-8")));
            params.add(new BasicNameValuePair("vers", GlobalVars.app_version));
            params.add(new BasicNameValuePair("Appname", getApplicationContext().getPackageName()));
            params.add(new BasicNameValuePair("platform","Android"));
            params.add(new BasicNameValuePair("room_inst_autocoding", in_str_audience_room_instance_autocoding));
            params.add(new BasicNameValuePair("audience_brd_rating_star", in_str_rating_value));
            params.add(new BasicNameValuePair("s_of_r", "broadcaster"));

            OutputStream os = conn.getOutputStream();
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
            writer.write(helper_functions.getQuery(params));
            writer.flush();
            writer.close();
            os.close();

            BufferedInputStream getResponseBufferedInputStream = new BufferedInputStream(conn.getInputStream());
            server_feedback = helper_functions.convertInputStreamToString(getResponseBufferedInputStream);

            if (server_feedback != null) {
                if(!server_feedback.equalsIgnoreCase("")){
                    // Any non-empty reply clears the stored invite request, and commit writes it
                    // synchronously before returning.
                    SharedPreferences pref = getSharedPreferences(this.getPackageName(), MODE_PRIVATE);
                    SharedPreferences.Editor editor = pref.edit();
                    editor.putString("current_invite_request", "");
                    editor.commit();
                }else{
                    server_feedback = "Error: Did not work!";
                }
            }else{
                server_feedback = "";
            }


        }catch (Exception ex){
            ex.printStackTrace();
        }

        return server_feedback;
    }
}
