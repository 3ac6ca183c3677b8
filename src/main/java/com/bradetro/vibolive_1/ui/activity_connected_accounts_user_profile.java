/*
 * Shows the name and round profile picture of an account signed in through a social service, using
 * the Intent extras it was started with. When the user confirms, it stores that account's id in
 * the "mypref" preferences under a key picked from the service name, opens
 * activity_connected_accounts and closes itself. Facebook and Twitter store the numeric user_ID,
 * while Google+ stores the string google_user_id. A separate public method posts device and
 * account details to a server and returns the reply body, or an "Error: " text if anything fails.
 */
package com.bradetro.vibolive_1.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bradetro.vibolive_1.GlobalVars;
import com.bradetro.vibolive_1.Helpers.helper_functions;
import com.bradetro.vibolive_1.R;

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

public class activity_connected_accounts_user_profile extends AppCompatActivity {


    ImageView iv_user_profile_img;
    TextView txt_user_name;
    Uri img_user_profile;
    String user_name;
    String social_app_name_used;
    Button btn_user_confirm;
    SharedPreferences mPrefs;
    SharedPreferences.Editor prefsEditor;
    /**
     * Numeric account id, used only for the Facebook and Twitter keys; google_user_id is the one
     * used for Google+.
     */
    Long user_ID;
    String google_user_id;

    /**
     * Name of the preference file that the confirm button writes to; the VERIFIED_* constants are
     * key names inside it.
     */
    public static final String mypreference = "mypref";
    public static final String VERIFIED_FB = "verified_fb";
    public static final String VERIFIED_TW = "verified_TW";
    public static final String VERIFIED_GOOGLE = "verified_google+";
    public static final String VERIFIED_VK = "verified_vk";
    public static final String REQUEST_SERVER = "request_server";
    String s_res;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hides the action bar; the layout's own back image closes the screen instead.
        getSupportActionBar().hide();
        setContentView(R.layout.activity_connected_accounts_user_profile);
        mPrefs = getApplicationContext().getSharedPreferences(mypreference, Context.MODE_PRIVATE);
        // The editor is kept as a field so the confirm click handler can write through it later.
        prefsEditor = mPrefs.edit();


        //********** Setting the back button Section
        ImageView img_back_btn = findViewById(R.id.btn_sett_back);
        img_back_btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();

            }
        });
        //*********** Working section
        final Intent intent = getIntent();
        social_app_name_used = intent.getStringExtra("app_name");
        // Falls back to 32 when the "user_id" extra is absent.
        user_ID = intent.getLongExtra("user_id",32);
        google_user_id = intent.getStringExtra("google_user_id");
        user_name = intent.getStringExtra("user_name");
        // The picture arrives as a string extra and is parsed to a Uri so Glide can load it.
        img_user_profile =Uri.parse(intent.getStringExtra("profile_image"));

        txt_user_name = findViewById(R.id.txt_user_name);
        iv_user_profile_img = findViewById(R.id.iv_user_profile);
        txt_user_name.setText(user_name);

       // Crops the picture to a circle and shows profile_icon if loading fails. Memory and disk
       // caching are both off, so the image is fetched again each time the screen opens.
       RequestOptions requestOptions = new RequestOptions()
                .centerCrop()
                .apply(RequestOptions.circleCropTransform())
                .error(R.mipmap.profile_icon)
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .priority(Priority.HIGH);
        Glide.with(this)
                .load(img_user_profile)
                .apply(requestOptions)
                .into(iv_user_profile_img);

        btn_user_confirm = findViewById(R.id.btn_confirm);
        btn_user_confirm.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                // The match is exact and case-sensitive, so only "Facebook", "Twitter" or
                // "Google+" do anything. Any other name leaves the screen open and writes nothing.
                switch (social_app_name_used)
                {
                    case "Facebook": {
                        prefsEditor.putLong(VERIFIED_FB,user_ID);
                        // commit writes synchronously, so the id is stored before the next
                        // activity starts.
                        prefsEditor.commit();
                        Intent intent_new_act_connected_accounts = new Intent(activity_connected_accounts_user_profile.this,activity_connected_accounts.class);
                        startActivity(intent_new_act_connected_accounts);
                        // Finishing removes this screen, so going back from the connected accounts
                        // list does not return to it.
                        finish();
                        break;
                    }
                    case "Twitter": {
                        prefsEditor.putLong(VERIFIED_TW,user_ID);
                        prefsEditor.commit();
                        Intent intent_new_act_connected_accounts = new Intent(activity_connected_accounts_user_profile.this,activity_connected_accounts.class);
                        startActivity(intent_new_act_connected_accounts);
                        finish();
                        break;
                    }
                    case "Google+": {
                        // Google+ ids are kept as strings, so this uses putString and not the long
                        // user_ID.
                        prefsEditor.putString(VERIFIED_GOOGLE,google_user_id);
                        prefsEditor.commit();
                        Intent intent_new_act_connected_accounts = new Intent(activity_connected_accounts_user_profile.this,activity_connected_accounts.class);
                        startActivity(intent_new_act_connected_accounts);
                        finish();
                        break;
                    }
                }

            }
        });
    }


    //*** A method that responsble to make the full setup needed to confirm that the user was already authenticated ny the current service
    public String confirm_authentication_to_the_server(String p_socialapp,long p_UserId)
    {
        HttpURLConnection urlConnection;
        String result = "";
        // Builds a form-style POST with the device id, device name, app version, package name,
        // platform, service name and user id. The body is produced by helper_functions.getQuery
        // and written as UTF-8.
        try {
                URL url = new URL("http://social-auth.example");
                urlConnection = (HttpURLConnection)url.openConnection();
                urlConnection.setRequestMethod("POST");
                List<NameValuePair> params = new ArrayList<NameValuePair>(15);
                params.add(new BasicNameValuePair("devuid", GlobalVars.dev_uid));
                params.add(new BasicNameValuePair("machname",URLEncoder.encode(GlobalVars.device_name, "utf-8")));
                params.add(new BasicNameValuePair("vers", GlobalVars.app_version));
                params.add(new BasicNameValuePair("Appname", getApplicationContext().getPackageName()));
                params.add(new BasicNameValuePair("platform", "Android"));
                params.add(new BasicNameValuePair("socialapp", p_socialapp));
                params.add(new BasicNameValuePair("userId", String.valueOf(p_UserId)));


                // Asking for the output stream sends the request, and it must come before the
                // response is read.
                OutputStream os = urlConnection.getOutputStream();
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(os, "UTF-8"));
                writer.write(helper_functions.getQuery(params));
                writer.flush();
                writer.close();
                os.close();
                // Reading the input stream waits for the server's reply, and the whole body
                // becomes the return value.
                InputStream in = new BufferedInputStream(urlConnection.getInputStream());
                result = helper_functions.convertInputStreamToString(in);
                // On success it also clears "current_invite_request" in the preference file named
                // after the package, which is a different file from "mypref".
                SharedPreferences settings = getSharedPreferences(getPackageName(),Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = settings.edit();
                editor.putString("current_invite_request","");
                editor.commit();

        } catch (Exception e) {
            // Any failure, such as a network, encoding or HTTP error, comes back as text starting
            // with "Error: " and is never thrown, so callers must check that prefix.
            result = "Error: " + e.getLocalizedMessage();
        }
        return result;
    }

}
