/*
 * Shows the admin memo for a room that arrives as a serialized Live_Room extra. A worker thread
 * calls get_ended_room_statistics, which posts the room's id to the communication server. The
 * returned memo number is turned into a localized reason taken from a "~"-separated string
 * resource and stored in str_admin_memo. A UI task posted after the fetch then shows it in
 * lbl_admin_memo. A banner ad is added while onCreate runs. send_rating_to_the_server posts a star
 * rating, clears a saved preference and returns either the response text or an "Error: " message.
 */
package com.bradetro.vibolive_1.ui;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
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

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class activity_banned_from_admin_broadcaster extends Activity {
    /**
     * This field is written on the worker thread and read by the UI task posted after the fetch,
     * so the label shows its final value. If the fetch does nothing, the label is set to "".
     */
    String str_admin_memo = "";
    TextView lbl_admin_memo;
    Live_Room cur_room;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_banned_from_admin_broadcaster);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Without extras, cur_room stays null. The fetch then throws when it reads
            // cur_room.autocoding, the catch there absorbs it, and the memo stays empty.
            cur_room = (Live_Room) extras.getSerializable("cur_room");
        }

        lbl_admin_memo = findViewById(R.id.lbl_admin_memo);

        final activity_banned_from_admin_broadcaster activity = this;
        Thread broadcaster_info_thread = new Thread(() -> {

        });

        ImageView btn_back = findViewById(R.id.img_close);
        btn_back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        //-- Method's Thread to start retrieve information about the current room from Server --
        Thread room_info_thread = new Thread(() -> {
            try {
                activity.get_ended_room_statistics();
                //------------ Update UI content on UI MAIN THREAD ----------------------------
                activity.runOnUiThread(() -> activity.lbl_admin_memo.setText(str_admin_memo));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        });
        room_info_thread.start();

        //---- add admob banner -----
        add_admob_banner();
    } //************** END onCreate****************

    /**
     * Creates the banner, attaches it to dv_ads, and sets its unit id and size before loadAd. The
     * listener ignores every event, so a failed load shows nothing.
     */
    public void add_admob_banner() {
        RelativeLayout dv_ads = findViewById(R.id.dv_ads);

        AdView mAdView = new AdView(activity_banned_from_admin_broadcaster.this);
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
        String cur_logined_uid = helper_functions.get_current_uid(activity_banned_from_admin_broadcaster.this);
        // An empty user id skips the request, leaving the memo "".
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

                params.add(new BasicNameValuePair("perd", "24"));
                // The room id comes from the deserialized extra rather than from a string extra.
                params.add(new BasicNameValuePair("r_inst_id", cur_room.autocoding));
                params.add(new BasicNameValuePair("coz", "susp"));
                OutputStream os = httpURLConnection.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                writer.write(helper_functions.getQuery(params));
                writer.flush();
                writer.close();
                os.close();
                InputStream in = new BufferedInputStream(httpURLConnection.getInputStream());
                String result = helper_functions.convertInputStreamToString(in);

                if ((result != null) && (!result.equalsIgnoreCase(""))) {
                    JSONArray jsonArray = new JSONArray(result);
                    //---parse the fetched array---
                    for (int i = 0; i <= jsonArray.length() - 1; i++) {
                        JSONObject another_c = jsonArray.optJSONObject(i);
                        // The raw memo is stored first and then replaced by its reason text. If
                        // the conversion below throws, the raw value remains and is displayed
                        // instead.
                        str_admin_memo = another_c.optString("r_inst_admin_action_memo");
                        if (!str_admin_memo.equalsIgnoreCase("")) {
                            // The limit of -1 keeps trailing empty entries, so positions match the
                            // resource order. For example, "A~B~" splits into ["A","B",""], giving
                            // three valid indices.
                            String[] report_reasons = getString(R.string.str_report_a_user_reason).split("~", -1);
                            // A memo "1" selects report_reasons[1]. A non-numeric memo throws
                            // NumberFormatException, and an index past the end throws
                            // ArrayIndexOutOfBoundsException. Either one is caught below, leaving
                            // the raw text in str_admin_memo.
                            str_admin_memo = report_reasons[Integer.valueOf(str_admin_memo)];
                        }
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Posts the caller's room id and star value together with the same identity fields as the
     * fetch. It blocks until the response is read, so it must be called off the main thread. On
     * success it returns the response body; on any exception it returns "Error: " followed by the
     * exception's message.
     */
    public String send_rating_to_the_server(String room_inst_autocoding, String rating_star) {
        String str_result = "";
        try {
            URL url = new URL("http://api.example");
            HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
            httpURLConnection.setRequestMethod("POST");

            List<NameValuePair> params = new ArrayList<NameValuePair>(15);
            params.add(new BasicNameValuePair("usrid", helper_functions.get_current_uid(getApplicationContext())));
            params.add(new BasicNameValuePair("devuid", GlobalVars.dev_uid));
            params.add(new BasicNameValuePair("machname", URLEncoder.encode(GlobalVars.device_name, "utf-8")));
            params.add(new BasicNameValuePair("vers", GlobalVars.app_version));
            params.add(new BasicNameValuePair("Appname", getApplicationContext().getPackageName()));
            params.add(new BasicNameValuePair("platform", "Android"));

            params.add(new BasicNameValuePair("room_inst_autocoding", room_inst_autocoding));
            params.add(new BasicNameValuePair("audience_brd_rating_star", rating_star));
            // This names the sending screen as the source of the rating.
            params.add(new BasicNameValuePair("s_of_r", "activity_banned_from_admin_broadcaster"));

            OutputStream os = httpURLConnection.getOutputStream();
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
            writer.write(helper_functions.getQuery(params));
            writer.flush();
            writer.close();
            os.close();
            InputStream in = new BufferedInputStream(httpURLConnection.getInputStream());
            str_result = helper_functions.convertInputStreamToString(in);

            // The preference is cleared only after the response is read successfully. It is stored
            // in a private preference file named after the package, and commit writes it
            // synchronously before the method returns.
            SharedPreferences msettings = getSharedPreferences(getPackageName(), MODE_PRIVATE);
            SharedPreferences.Editor editor = msettings.edit();
            editor.putString("current_invite_request", "");
            editor.commit();
        } catch (Exception ex) {
            // The "Error: " prefix lets callers tell a failure apart from a server reply. Because
            // of it, the preference is left as it was.
            str_result = "Error: " + ex.getLocalizedMessage();
        }

        return str_result;
    }
}
