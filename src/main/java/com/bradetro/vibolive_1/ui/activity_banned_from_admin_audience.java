/*
 * Shows the result screen for one room instance, whose id arrives as the "r_inst_id" intent extra.
 * onCreate starts a worker thread that runs get_ended_room_statistics, which posts a form to the
 * communication server and copies the user id, title and duration from the JSON reply into fields.
 * The same thread then posts a UI task that reads those fields to load the profile picture and
 * fill two labels. The fetch runs to completion before the UI task is posted, so the fields always
 * hold their final values when read. A banner ad is also attached while onCreate runs.
 */
package com.bradetro.vibolive_1.ui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageView;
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

public class activity_banned_from_admin_audience extends Activity {
    TextView lbl_profile_name;
    TextView lbl_inst_period;
    CircularImageView img_profile_pic;
    String room_inst_autocoding = "";

    /**
     * Each of these three fields is shown as is if the fetch sends nothing. When a reply is
     * parsed, a missing key turns the field into an empty string, because optString returns "" for
     * it.
     */
    String inst_duration = "00:00:00";
    String inst_user_uid = "";
    String room_instance_title = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_banned_from_admin_audience);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // If this key is absent, getString returns null, and that null replaces the empty
            // default; it is then sent as the "r_inst_id" form value.
            room_inst_autocoding = extras.getString("r_inst_id");

        }

        lbl_inst_period = findViewById(R.id.lbl_inst_period);
        lbl_profile_name = findViewById(R.id.lbl_profile_name);
        img_profile_pic = findViewById(R.id.img_profile_pic);

        //Back button
        final activity_banned_from_admin_audience activity = this;
        ImageView btn_ended_live_room_back = findViewById(R.id.btn_ended_back);
        btn_ended_live_room_back.setOnClickListener(view -> activity.finish());

        //-- Method's Thread to start retrieve information about the current room from Server --
        Thread room_info_thread = new Thread(() -> {
            try {
                // The call is synchronous and blocking, which is why it runs on this worker
                // thread: Android rejects network access on the main thread.
                activity.get_ended_room_statistics();
                //------------ Update UI content on UI MAIN THREAD ----------------------------
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The picture path is built from the CDN base and the user id. For
                        // example, id "u7" gives base + "/ml_cdn/u7/tl.png". An empty id still
                        // produces a path, just with an empty folder segment.
                        String upic_url = bc_end_point.end_p_pix_cdn_server + "/ml_cdn/" + activity.inst_user_uid + "/tl.png";

                        // Both branches load the same image with a center-crop. The expired branch
                        // also stores a fresh expiry for this URL in the cache helper.
                        if (cache_helper.check_if_uiimage_expired(getApplicationContext(), upic_url)) {
                            Glide.with(activity.getApplicationContext()).load(upic_url).apply(RequestOptions.centerCropTransform()).into(activity.img_profile_pic);
                            cache_helper.set_expiry_date_for_uiimage(getApplicationContext(), upic_url);
                        } else {
                            Glide.with(activity.getApplicationContext()).load(upic_url).apply(RequestOptions.centerCropTransform()).into(activity.img_profile_pic);
                        }

                        activity.lbl_inst_period.setText(activity.inst_duration);
                        activity.lbl_profile_name.setText(activity.room_instance_title);
                    }
                });
            } catch (Exception ex) {
                // Only exceptions thrown before the task is posted land here. Errors inside the
                // posted Runnable happen later on the main thread and are not caught by this
                // block.
                ex.printStackTrace();
            }
        });
        room_info_thread.start();

        //---- add admob banner -----
        add_admob_banner();
    } //************** END onCreate****************

    /**
     * Builds the banner in code and adds it to the dv_ads container. The unit id and size are set
     * before loadAd, which the ads library needs. Every listener callback is empty, so a failed
     * load leaves the container blank with no other effect.
     */
    public void add_admob_banner() {
        RelativeLayout dv_ads = findViewById(R.id.dv_ads);

        AdView mAdView = new AdView(activity_banned_from_admin_audience.this);
        dv_ads.addView(mAdView);
        mAdView.setAdUnitId(GlobalVars.ad_mob_banner_id);
        mAdView.setAdSize(AdSize.SMART_BANNER);

        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
            }

            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdLeftApplication() {
            }

            @Override
            public void onAdClosed() {
            }
        });
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        // Start loading the ad in the background
        mAdView.loadAd(adRequest);
    }

    //------------------------------------------------------------------
    //=======================Server Communication Methods===============
    //------------------------------------------------------------------
    public void get_ended_room_statistics() {
        String cur_logined_uid = helper_functions.get_current_uid(activity_banned_from_admin_audience.this);
        // With no logged-in user id, no request is made and the fields keep their defaults.
        if (!cur_logined_uid.equalsIgnoreCase("")) {
            try {
                URL url = new URL(bc_end_point.end_p_comm_server + "/mlhandler/users/g_u_r_inst_inf");
                HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
                httpURLConnection.setRequestMethod("POST");

                List<NameValuePair> params = new ArrayList<NameValuePair>(15);
                params.add(new BasicNameValuePair("usrid", cur_logined_uid));
                params.add(new BasicNameValuePair("devuid", GlobalVars.dev_uid));
                params.add(new BasicNameValuePair("AppName", getPackageName()));
                params.add(new BasicNameValuePair("platform", "Android"));
                params.add(new BasicNameValuePair("vers", GlobalVars.app_version));
                params.add(new BasicNameValuePair("machname", URLEncoder.encode(GlobalVars.device_name, "utf-8")));
                params.add(new BasicNameValuePair("end_p_uid", bc_end_point.end_p_autocoding));

                // "perd", "coz" and "r_inst_id" are the request-specific values. The fields above
                // them are the identity values that the broadcaster screen also sends.
                params.add(new BasicNameValuePair("perd", "24"));
                params.add(new BasicNameValuePair("coz", "susp"));
                params.add(new BasicNameValuePair("r_inst_id", room_inst_autocoding));

                OutputStream os = httpURLConnection.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                // The encoded form is written as the POST body, and the streams are closed before
                // the response is read.
                writer.write(helper_functions.getQuery(params));
                writer.flush();
                writer.close();
                os.close();
                InputStream in = new BufferedInputStream(httpURLConnection.getInputStream());
                String result = helper_functions.convertInputStreamToString(in);

                // A null or empty response skips parsing and leaves the fields untouched.
                if ((result != null) && (!result.equalsIgnoreCase(""))) {
                    JSONArray jsonArray = new JSONArray(result);
                    //---parse the fetched array---
                    for (int i = 0; i <= jsonArray.length() - 1; i++) {
                        // A non-object element makes optJSONObject return null, so the next line
                        // throws. The catch below swallows this, and the fields keep values from
                        // earlier elements.
                        JSONObject another_c = jsonArray.optJSONObject(i);
                        inst_user_uid = another_c.optString("user_inst_uid");
                        room_instance_title = another_c.optString("inst_r_title");
                        inst_duration = another_c.optString("inst_duration");
                    }
                }
            } catch (Exception ex) {
                // Failures are only printed. The caller still posts the UI update, which shows
                // whatever the fields currently hold.
                ex.printStackTrace();
            }
        }
    }
}
