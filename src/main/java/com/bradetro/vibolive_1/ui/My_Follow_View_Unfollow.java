/*
 * Shows a confirmation screen for unfollowing one user and sends the unfollow request when the
 * user confirms. onCreate reads the target's code, uuid, name and an optional str_usr_id from the
 * intent extras, then shows both profile thumbnails and the target's name. The unfollow button
 * shows a spinner and runs remove_follow_from_my_favorite on a worker thread, which POSTs form
 * fields to the comm server. When a response arrives, it tells the follows list or the profile
 * popup on the UI thread and then closes. The cancel button only closes the screen.
 */
package com.bradetro.vibolive_1.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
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

public class My_Follow_View_Unfollow  extends Activity {

    /**
     * Code of the followed entry. It is sent as r_fllw_id and matched against rows when
     * My_Follows_View drops the entry.
     */
    String str_following_to_unfollow_autocoding = "";

    /**
     * Used only to build the followed user's thumbnail URL.
     */
    String str_following_to_unfollow_uuid = "";

    String str_following_to_unfollow_name = "";

    /**
     * Stays "" unless the caller passed str_usr_id. Its emptiness decides whether the field is
     * sent and which screen is told after success.
     */
    String str_usr_id = "";

    ProgressDialog progress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {


        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Touching outside does not close the screen, so only the two buttons end it.
        setFinishOnTouchOutside(false);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.my_follow_view_unfollow);

        // Kept so the anonymous Runnable below can call the instance method, since inside that
        // Runnable `this` is the Runnable itself.
        final My_Follow_View_Unfollow unfollow = this;

        final RelativeLayout btn_unfollow = findViewById(R.id.btn_unfollow);

        final RelativeLayout btn_cencel = findViewById(R.id.btn_cancel);

        if (getIntent() != null)

        {

            Bundle extras = getIntent().getExtras();

            if (extras != null) {

                str_following_to_unfollow_autocoding = extras.getString("str_following_to_unfollow_autocoding");

                str_following_to_unfollow_uuid = extras.getString("str_following_to_unfollow_uuid");

                str_following_to_unfollow_name = extras.getString("str_following_to_unfollow_name");

                // The "" default means a missing key still gives a non-null value, so the later
                // equalsIgnoreCase calls on this field cannot hit null.
                str_usr_id = extras.getString("str_usr_id", "");

                RequestOptions options = null;

                CircularImageView img_my_profile_icon = findViewById(R.id.img_my_profile_icon);

                // The logged-in user's thumbnail URL is CDN server + "/ml_cdn/" + current uid +
                // "/thumb.png".
                String str_profile_image_url = bc_end_point.end_p_pix_cdn_server + "/ml_cdn/" + helper_functions.get_current_uid(getApplicationContext()) + "/thumb.png";

                // When cache_helper reports the image expired, Glide loads it with memory and disk
                // caching off, so a changed picture is fetched fresh, and a new expiry date is
                // recorded. Otherwise Glide loads with its default caching. Both paths fall back
                // to profile_icon on error.
                if (cache_helper.check_if_uiimage_expired(getApplicationContext(), str_profile_image_url)) {

                    options = new RequestOptions().fitCenter().error(R.mipmap.profile_icon).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).priority(Priority.HIGH);

                    Glide.with(getApplicationContext()).load(str_profile_image_url).apply(options).into(img_my_profile_icon);

                    cache_helper.set_expiry_date_for_uiimage(getApplicationContext(),str_profile_image_url);



                } else {

                    options = new RequestOptions().fitCenter().error(R.mipmap.profile_icon).priority(Priority.HIGH);

                    Glide.with(getApplicationContext()).load(str_profile_image_url).apply(options).into(img_my_profile_icon);

                }



                CircularImageView img_follows_profile_icon = findViewById(R.id.img_follows_profile_icon);

                // Same URL scheme and cache logic as above, this time keyed by the followed user's
                // uuid.
                str_profile_image_url = bc_end_point.end_p_pix_cdn_server + "/ml_cdn/" + str_following_to_unfollow_uuid + "/thumb.png";

                if (cache_helper.check_if_uiimage_expired(getApplicationContext(), str_profile_image_url)) {

                    options = new RequestOptions().fitCenter().error(R.mipmap.profile_icon).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).priority(Priority.HIGH);

                    Glide.with(getApplicationContext()).load(str_profile_image_url).apply(options).into(img_follows_profile_icon);

                    cache_helper.set_expiry_date_for_uiimage(getApplicationContext(),str_profile_image_url);



                } else {

                    options = new RequestOptions().fitCenter().error(R.mipmap.profile_icon).priority(Priority.HIGH);

                    Glide.with(getApplicationContext()).load(str_profile_image_url).apply(options).into(img_follows_profile_icon);

                }



                TextView lbl_following_name = findViewById(R.id.lbl_following_name);

                lbl_following_name.setText(str_following_to_unfollow_name);

            }
        }


        // Created for every launch, even one without extras, because the unfollow handler always
        // shows it.
        progress = new ProgressDialog(this);

        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);

        progress.setMessage(getString(R.string.wait_message));



        btn_unfollow.setOnClickListener(event -> {

            progress.show();

            // The request runs on a worker thread because network I/O is not allowed on the main
            // thread.
            new Thread(new Runnable() {
                public void run() {

                    try {

                        unfollow.remove_follow_from_my_favorite();

                        // Runs once remove_follow_from_my_favorite returns, which can be before
                        // its UI-thread runnable has executed.
                        progress.dismiss();

                    } catch (Exception ex)

                    {
                        ex.printStackTrace();

                    }
                }

            }).start();


        });

        // Cancel closes the screen without sending anything.
        btn_cencel.setOnClickListener(event -> {

            finish();

        });
    }

    /**
     * Does nothing when there is no logged-in uid. Otherwise it POSTs form-encoded fields and, on
     * a non-null body, notifies the screen that opened this one and finishes. Any exception is
     * printed and the screen stays open.
     */
    public void remove_follow_from_my_favorite(){

        String ML_UID = helper_functions.get_current_uid(getApplicationContext());

        if (!ML_UID.equalsIgnoreCase(""))

        {
            try {
                HttpURLConnection conn;

                URL obj_url= new URL(bc_end_point.end_p_comm_server + "/mlhandler/mine_dz/remoove_from_my_fav_lst");

                conn = (HttpURLConnection) obj_url.openConnection();

                conn.setRequestMethod("POST");

                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(15);

                nameValuePairs.add(new BasicNameValuePair("usrid", ML_UID));

                nameValuePairs.add(new BasicNameValuePair("devuid", GlobalVars.dev_uid));

                nameValuePairs.add(new BasicNameValuePair("AppName", getApplicationContext().getPackageName()));

                nameValuePairs.add(new BasicNameValuePair("platform", "Android"));

                nameValuePairs.add(new BasicNameValuePair("vers", GlobalVars.app_version));

                // The device name is URL-encoded before it goes into the pair list.
                nameValuePairs.add(new BasicNameValuePair("machname", URLEncoder.encode(GlobalVars.device_name, "utf-8")));

                nameValuePairs.add(new BasicNameValuePair("endp", bc_end_point.end_p_autocoding));

                nameValuePairs.add(new BasicNameValuePair("r_fllw_id", str_following_to_unfollow_autocoding));

                // str_usr_id is sent only when the caller supplied one.
                if (!str_usr_id.equalsIgnoreCase("")){

                    nameValuePairs.add(new BasicNameValuePair("str_usr_id", str_usr_id));

                }

                // Opening the output stream and writing the body sends the POST. getInputStream
                // then waits for the reply and throws for HTTP error statuses, which lands in the
                // catch below.
                OutputStream os = conn.getOutputStream();

                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));

                writer.write(helper_functions.getQuery(nameValuePairs));

                writer.flush();

                writer.close();

                os.close();

                String response;

                response = helper_functions.convertInputStreamToString(new BufferedInputStream(conn.getInputStream()));

                // The body's content is not checked; any non-null response counts as success.
                if (response != null) {

                    // Switches to the UI thread because it touches another screen's list and calls
                    // finish.
                    runOnUiThread(() -> {


                        // An empty str_usr_id means the request came from the follows list, so the
                        // row with this code is removed there. A non-empty str_usr_id means the
                        // profile popup is told instead. Only one of the two branches runs.
                        if (str_usr_id.equalsIgnoreCase("")) {

                            if (My_Follows_View.cur_instance != null) {

                                My_Follows_View.cur_instance.remove_item_from_list(str_following_to_unfollow_autocoding);

                            }

                        }

                        if (!str_usr_id.equalsIgnoreCase("")) {

                            if (user_profile_popup_Activity.cur_instance != null) {

                                user_profile_popup_Activity.cur_instance.trigger_user_unfollow();

                            }

                        }

                        // Closes only after the other screen has been updated.
                        finish();



                    });

                }
            }
            catch (Exception ex)
            {
                ex.printStackTrace();

            }

        }
    }

}
