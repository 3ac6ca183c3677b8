/*
 * Shows, for each of three social networks, whether an account is confirmed, and lets the user
 * start that network's sign-in. Each row passes confirm_account as the callback, and
 * confirm_account hands the account found to the confirm screen and closes this one.
 */
package com.bradetro.vibolive_1.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bradetro.vibolive_1.R;

import social.Social_Sign_In;

/**
 * Connected accounts: shows which social accounts are confirmed (prefs "mypref" written by
 * activity_connected_accounts_user_profile); a row signs in to that network and opens the
 * confirm screen with the account found.
 */
public class activity_connected_accounts extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_connected_accounts);

        SharedPreferences prefs = getSharedPreferences(activity_connected_accounts_user_profile.mypreference, Context.MODE_PRIVATE);

        ((TextView) findViewById(R.id.lbl_facebook_status)).setText(
                prefs.contains(activity_connected_accounts_user_profile.VERIFIED_FB) ? "Connected" : "Not connected");
        ((TextView) findViewById(R.id.lbl_twitter_status)).setText(
                prefs.contains(activity_connected_accounts_user_profile.VERIFIED_TW) ? "Connected" : "Not connected");
        ((TextView) findViewById(R.id.lbl_google_status)).setText(
                prefs.contains(activity_connected_accounts_user_profile.VERIFIED_GOOGLE) ? "Connected" : "Not connected");

        LinearLayout dv_connect_facebook = findViewById(R.id.dv_connect_facebook);
        // All three rows share confirm_account. The network is told apart only by the string given
        // here: "Facebook", "Twitter" or "Google+".
        dv_connect_facebook.setOnClickListener(v -> Social_Sign_In.sign_in(this, "Facebook", this::confirm_account));

        LinearLayout dv_connect_twitter = findViewById(R.id.dv_connect_twitter);
        dv_connect_twitter.setOnClickListener(v -> Social_Sign_In.sign_in(this, "Twitter", this::confirm_account));

        LinearLayout dv_connect_google = findViewById(R.id.dv_connect_google);
        dv_connect_google.setOnClickListener(v -> Social_Sign_In.sign_in(this, "Google+", this::confirm_account));

        ImageView btn_accounts_back = findViewById(R.id.btn_accounts_back);
        btn_accounts_back.setOnClickListener(v -> finish());
    }

    // The confirm screen starts a new list screen after saving, so this one closes.
    void confirm_account(String app_name, long user_id, String user_name, String profile_image) {
        Intent intent = new Intent(this, activity_connected_accounts_user_profile.class);
        intent.putExtra("app_name", app_name);
        intent.putExtra("user_id", user_id);
        // The id is sent twice: as a long under "user_id" and as its decimal text under
        // "google_user_id", for example 1234 and "1234".
        intent.putExtra("google_user_id", String.valueOf(user_id));
        intent.putExtra("user_name", user_name);
        intent.putExtra("profile_image", profile_image);
        startActivity(intent);
        finish();
    }
}
