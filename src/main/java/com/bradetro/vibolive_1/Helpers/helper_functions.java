/*
 * Static helpers for this client: getters and setters that keep user, room, balance and flag
 * values in one SharedPreferences file, plus blocking HTTP POST calls that send form fields to
 * servers and then store or return the replies. A typical network method reads the uid from
 * preferences, adds device fields from GlobalVars and the endpoint code from bc_end_point, encodes
 * the list with getQuery, and reads the whole reply with convertInputStreamToString. Server base
 * URLs come from the static fields of bc_end_point and dc_end_point, which manage_my_bc_end_points
 * and manage_my_dc_end_points fill from cached preferences or from the config server. Most user
 * calls skip the request while no uid is stored, and only manage_my_uuid writes one. Failures are
 * usually printed and swallowed, so callers get a default value instead of an exception.
 */
package com.bradetro.vibolive_1.Helpers;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.media.FaceDetector;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.util.Base64;
import android.widget.ImageView;

import com.bradetro.vibolive_1.CommonUtilities;
import com.bradetro.vibolive_1.GlobalVars;
import com.bradetro.vibolive_1.R;
import com.bradetro.vibolive_1.models.Live_Room;
import com.bradetro.vibolive_1.models.Live_User;
import com.bradetro.vibolive_1.models.User_Server_Rules_Status;
import com.bradetro.vibolive_1.models.bc_end_point;
import com.bradetro.vibolive_1.models.category;
import com.bradetro.vibolive_1.models.dc_end_point;
import com.bradetro.vibolive_1.ui.chat.live_chat;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no fields of its own. All state lives in the shared preferences file or in the static
 * fields of GlobalVars, bc_end_point, dc_end_point and CommonUtilities, so calls from different
 * threads read and write the same values.
 */
public class helper_functions {
    /**
     * Returns the account id that manage_my_uuid saved from the first field of its registration
     * reply. An empty string means this install has not registered yet, and most network helpers
     * below test for "" and send nothing in that case.
     */
    public static String get_current_uid(Context context) {
        // Every helper opens the file named by context.getPackageName(). Some use the literal 0
        // instead, which has the same value as MODE_PRIVATE, so all of them share one store and
        // one set of keys.
        SharedPreferences pak_shar_pre= context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        return pak_shar_pre.getString("user_credted_uid", "");
    }


    /**
     * Returns the room id that manage_my_uuid saved from the second field of the same registration
     * reply, or "" before registration has succeeded.
     */
    public static String get_current_room_uid(Context context) {
        SharedPreferences pak_shar_pre= context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        return pak_shar_pre.getString("user_room_credted_uid", "");
    }

    /**
     * apply() updates the in-memory copy at once and writes to disk in the background, so a
     * get_my_room_name call made right afterwards in this process already sees the new name.
     */
    public static void set_my_room_name(Context context,String roomn) {
        SharedPreferences pak_shar_pre= context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor nt_ed=pak_shar_pre.edit();
        nt_ed.putString("my_enterd_room_name", roomn);
        nt_ed.apply();

    }
    /**
     * Falls back to the nickname when no room name is stored, and saves that fallback. For
     * example, with nickname "Sam" and no room name, this returns "Sam" and stores it, so a later
     * nickname change leaves the room name as "Sam".
     */
    public static String get_my_room_name(Context context) {
        SharedPreferences pak_shar_pre= context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        String rn = pak_shar_pre.getString("my_enterd_room_name", "");
        // If the nickname is also empty, "" is stored and returned, and the fallback is tried
        // again on the next call.
        if (rn.equalsIgnoreCase("")) {
            rn = get_my_nickname(context);
            set_my_room_name(context,rn);
        }


        return rn;
    }

    /**
     * Stores a whole number that get_my_count_down_value returns. No range is checked here, so
     * zero and negative values are kept as given.
     */
    public static void set_my_count_down_value(Context context,int cd_val) {
        SharedPreferences pak_shar_pre= context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor nt_ed=pak_shar_pre.edit();
        nt_ed.putInt("count_down_value", cd_val);
        nt_ed.apply();

    }

    /**
     * Gives 60 when no value has been saved yet.
     */
    public static int get_my_count_down_value(Context context) {
        SharedPreferences pak_shar_pre= context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        return pak_shar_pre.getInt("count_down_value", 60);
    }

    /**
     * Marks the intro as done by storing the text "yes". Nothing in this file clears it again.
     */
    public static void set_the_intro_done(Context context) {
        SharedPreferences pak_shar_pre= context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor nt_ed=pak_shar_pre.edit();
        nt_ed.putString("user_intro_done", "yes");
        nt_ed.apply();

    }
    /**
     * Returns "yes" after set_the_intro_done has run, and "" before that. Callers compare against
     * these strings rather than a boolean.
     */
    public static String get_the_intro_status(Context context) {
        SharedPreferences pak_shar_pre= context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        return pak_shar_pre.getString("user_intro_done", "");
    }

    /**
     * Stores the tag that submit_my_room_info later sends as r_tag.
     */
    public static void set_my_room_tag(Context context,String tag) {
        SharedPreferences pak_shar_pre= context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor nt_ed=pak_shar_pre.edit();
        nt_ed.putString("my_enterd_room_tag", tag);
        nt_ed.apply();

    }
    /**
     * Returns "" when no tag has been set. That empty value is still sent as r_tag by
     * submit_my_room_info.
     */
    public static String get_my_room_tag(Context context) {
        SharedPreferences pak_shar_pre= context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        return pak_shar_pre.getString("my_enterd_room_tag", "");
    }


    /**
     * Stores the category value that submit_my_room_info later sends as r_cat. It is saved exactly
     * as given, with no check against get_categories.
     */
    public static void set_my_room_cat(Context context,String cat) {
        SharedPreferences pak_shar_pre= context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor nt_ed=pak_shar_pre.edit();
        nt_ed.putString("my_enterd_room_cat", cat);
        nt_ed.apply();

    }
    /**
     * Returns "" when no category has been chosen.
     */
    public static String get_my_room_cat(Context context) {
        SharedPreferences pak_shar_pre= context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        return pak_shar_pre.getString("my_enterd_room_cat", "");
    }

    /**
     * The value is saved exactly as given and is sent to the server under the field name r_a_l_r
     * by submit_my_room_info.
     */
    public static void set_my_room_live_guests_acceptance(Context context,String acceptance) {
        SharedPreferences pak_shar_pre= context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor nt_ed=pak_shar_pre.edit();
        nt_ed.putString("my_enterd_room_live_guests_acceptance", acceptance);
        nt_ed.apply();

    }
    /**
     * Returns "" until set_my_room_live_guests_acceptance has stored a value.
     */
    public static String get_my_room_live_guests_acceptance(Context context) {
        SharedPreferences pak_shar_pre= context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        return pak_shar_pre.getString("my_enterd_room_live_guests_acceptance", "");
    }


    /**
     * Stores the nickname, which submit_my_user_info sends as r_n_name and which get_my_room_name
     * uses when no room name exists.
     */
    public static void set_my_nickname(Context context,String nick) {
        SharedPreferences pak_shar_pre= context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor nt_ed=pak_shar_pre.edit();
        nt_ed.putString("my_enterd_nickname", nick);
        nt_ed.apply();

    }
    /**
     * Returns "" until a nickname has been saved.
     */
    public static String get_my_nickname(Context context) {
        SharedPreferences pak_shar_pre= context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        return pak_shar_pre.getString("my_enterd_nickname", "");
    }


    /**
     * Saved as free text with no check of its allowed values. It is sent as r_gndr.
     */
    public static void set_my_gender(Context context,String gender) {
        SharedPreferences pak_shar_pre= context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor nt_ed=pak_shar_pre.edit();
        nt_ed.putString("my_enterd_gender", gender);
        nt_ed.apply();

    }
    /**
     * Returns "" when no gender has been stored.
     */
    public static String get_my_gender(Context context) {
        SharedPreferences pak_shar_pre= context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        return pak_shar_pre.getString("my_enterd_gender", "");
    }



    /**
     * Stored as the caller's string, with no date parsing. submit_my_user_info sends it unchanged
     * as r_dob.
     */
    public static void set_my_dob(Context context,String dob) {
        SharedPreferences pak_shar_pre= context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor nt_ed=pak_shar_pre.edit();
        nt_ed.putString("my_enterd_dob", dob);
        nt_ed.apply();

    }
    /**
     * Returns "" when no date of birth has been stored.
     */
    public static String get_my_dob(Context context) {
        SharedPreferences pak_shar_pre= context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        return pak_shar_pre.getString("my_enterd_dob", "");
    }

    /**
     * Stores an int under "blevel". The value is not clamped here, so the caller decides which
     * levels are valid.
     */
    public static void set_beauty_level(Context context,int level) {
        SharedPreferences pak_shar_pre= context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor nt_ed=pak_shar_pre.edit();
        nt_ed.putInt("blevel", level);
        nt_ed.apply();

    }

    /**
     * Gives 0 when no level has been stored.
     */
    public static int get_beauty_level(Context context) {
        SharedPreferences pak_shar_pre= context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        return pak_shar_pre.getInt("blevel", 0);
    }

    /**
     * Saved as given. submit_my_user_info sends it as the email field.
     */
    public static void set_my_email(Context context,String email) {
        SharedPreferences pak_shar_pre= context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor nt_ed=pak_shar_pre.edit();
        nt_ed.putString("my_enterd_email", email);
        nt_ed.apply();

    }
    /**
     * Returns "" when no email has been stored.
     */
    public static String get_my_email(Context context) {
        SharedPreferences pak_shar_pre= context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        return pak_shar_pre.getString("my_enterd_email", "");
    }


    /**
     * Saved as given. submit_my_user_info sends it as phnnbr.
     */
    public static void set_my_phone(Context context,String phone) {
        SharedPreferences pak_shar_pre= context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor nt_ed=pak_shar_pre.edit();
        nt_ed.putString("my_enterd_phone", phone);
        nt_ed.apply();

    }
    /**
     * Returns "" when no phone number has been stored.
     */
    public static String get_my_phone(Context context) {
        SharedPreferences pak_shar_pre= context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        return pak_shar_pre.getString("my_enterd_phone", "");
    }


    /**
     * Records the flag as the string "1", not as a boolean. get_is_initialized_notifications
     * returns "" until this has run.
     */
    public static void set_is_initialized_notifications(Context context) {
        SharedPreferences pak_shar_pre= context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor nt_ed=pak_shar_pre.edit();
        nt_ed.putString("is_initialized_notifications", "1");
        nt_ed.apply();

    }

    /**
     * Callers should compare against "1", because the key only ever holds "1" or is absent, which
     * reads as "".
     */
    public static String get_is_initialized_notifications(Context context) {
        SharedPreferences pak_shar_pre= context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        return pak_shar_pre.getString("is_initialized_notifications", "");
    }

    /**
     * Sends the stored profile fields (nickname, gender, date of birth, email, phone) along with
     * device details to the comm server. It blocks on network I/O, so callers must run it off the
     * main thread.
     */
    public static void submit_my_user_info(final Context context) {

        final String user_credted_uid = get_current_uid(context);
        // Without a registered uid, nothing is sent and the method returns at once.
        if (!user_credted_uid.equalsIgnoreCase("")) {
            try {

                // The base comes from the static bc_end_point.end_p_comm_server. If that is empty,
                // the string has no scheme, new URL throws MalformedURLException, and the catch
                // below handles it.
                String f_url = bc_end_point.end_p_comm_server + "/mlhandler/users/p_u_usr_inf_db";
                URL url = new URL(f_url);
                HttpURLConnection client = (HttpURLConnection) url.openConnection();
                client.setRequestMethod("POST");

                // The 15 is only the starting capacity. The list grows if more pairs are added.
                List<NameValuePair> params = new ArrayList<NameValuePair>(15);
                params.add(new BasicNameValuePair("usrid", user_credted_uid));
                params.add(new BasicNameValuePair("devuid", GlobalVars.dev_uid));
                params.add(new BasicNameValuePair("AppName", context.getPackageName()));
                params.add(new BasicNameValuePair("platform", "Android"));
                params.add(new BasicNameValuePair("vers", GlobalVars.app_version));
                // The device name is URL-encoded here and then encoded again by getQuery. For
                // example, "Pixel 4" becomes "Pixel+4" and then "Pixel%2B4" on the wire, so after
                // normal form decoding the server still sees "Pixel+4".
                params.add(new BasicNameValuePair("machname", URLEncoder.encode(GlobalVars.device_name, "utf-8")));
                // URLEncoder.encode inside getQuery throws NullPointerException for a null value.
                // A null device_ime or device_imsi therefore ends in the catch before the body is
                // written.
                params.add(new BasicNameValuePair("device_ime", GlobalVars.device_ime));
                params.add(new BasicNameValuePair("device_imsi", GlobalVars.device_imsi));
                params.add(new BasicNameValuePair("r_n_name", helper_functions.get_my_nickname(context)));
                params.add(new BasicNameValuePair("r_gndr", helper_functions.get_my_gender(context)));
                params.add(new BasicNameValuePair("r_dob", helper_functions.get_my_dob(context)));
                params.add(new BasicNameValuePair("email", helper_functions.get_my_email(context)));
                params.add(new BasicNameValuePair("phnnbr", helper_functions.get_my_phone(context)));
                params.add(new BasicNameValuePair("endp", bc_end_point.end_p_autocoding));

                // getOutputStream opens the connection. The writer must be flushed and closed
                // before getInputStream, because the request body is only complete once the stream
                // is closed. Closing the writer also closes os, so the second close has no further
                // effect.
                OutputStream os = client.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                writer.write(getQuery(params));
                writer.flush();

                writer.close();
                os.close();

                // HttpURLConnection.getInputStream throws an IOException when the server answers
                // with an error status, so a 4xx or 5xx reply ends up in the catch instead of
                // being read.
                InputStream inputStream = new BufferedInputStream(client.getInputStream());
                // Reading the reply waits until the server has answered. Its text does not change
                // any local state here.
                String web_reply = convertInputStreamToString(inputStream);

                if (web_reply != null && !web_reply.equalsIgnoreCase("")) {

                }


            } catch (Exception e) {
                // Bad URLs, network errors and encoding errors all end here. The method returns
                // normally, so callers cannot tell a failed submit from a successful one.
                e.printStackTrace();
            }

        }

    }

    /**
     * Returns the coin balance last stored locally, either by set_my_coins_balance, by
     * get_my_coins_balance_from_server or by manage_my_uuid. Gives 0 when none is stored.
     */
    public static int get_my_coins_balance(Context context) {
        SharedPreferences pak_shar_pre= context.getSharedPreferences(context.getPackageName(), 0);
        int o = pak_shar_pre.getInt("my_coins_balance", 0);
        return o;
    }

    /**
     * The parameter named nick holds the coin balance, not a name. It is stored as an int with no
     * range check.
     */
    public static void set_my_coins_balance(Context context,int nick) {
        SharedPreferences pak_shar_pre= context.getSharedPreferences(context.getPackageName(), 0);
        SharedPreferences.Editor nt_ed=pak_shar_pre.edit();
        nt_ed.putInt("my_coins_balance", nick);
        nt_ed.apply();

    }
    /**
     * Returns the locally cached diamond balance, or 0 when none is stored.
     */
    public static int get_my_diamonds_balance(Context context) {
        SharedPreferences pak_shar_pre= context.getSharedPreferences(context.getPackageName(), 0);
        int o = pak_shar_pre.getInt("my_diamonds_balance", 0);
        return o;
    }

    /**
     * As with coins, nick is the diamond balance. manage_my_uuid and
     * get_my_diamonds_balance_from_server both write it through here.
     */
    public static void set_my_diamonds_balance(Context context,int nick) {
        SharedPreferences pak_shar_pre= context.getSharedPreferences(context.getPackageName(), 0);
        SharedPreferences.Editor nt_ed=pak_shar_pre.edit();
        nt_ed.putInt("my_diamonds_balance", nick);
        nt_ed.apply();

    }

    /**
     * Any non-empty string stored under "user_agreed" counts as agreement, whatever its text. Only
     * a missing key or "" gives false.
     */
    public static boolean check_if_user_agreed(Context context) {
        SharedPreferences pak_shar_pre= context.getSharedPreferences(context.getPackageName(), 0);
        String o = pak_shar_pre.getString("user_agreed", "");
        if (o.equalsIgnoreCase("")) {
            return false;
        }
        return true;
    }

    /**
     * Posts the agreement kind whatagree as ag_type for the registered uid. It stores nothing
     * locally and ignores the reply, so a failed post is only visible in the log.
     */
    public static void submit_user_agreement(final Context context,final String whatagree) {

        final String user_credted_uid = get_current_uid(context);
        // Without a registered uid, the agreement is not sent at all.
        if (!user_credted_uid.equalsIgnoreCase("")) {
            try {

                String f_url = bc_end_point.end_p_comm_server + "/mlhandler/users/p_u_agree_db";
                URL url = new URL(f_url);
                HttpURLConnection client = (HttpURLConnection) url.openConnection();
                client.setRequestMethod("POST");

                List<NameValuePair> params = new ArrayList<NameValuePair>(15);
                params.add(new BasicNameValuePair("usrid", user_credted_uid));
                params.add(new BasicNameValuePair("devuid", GlobalVars.dev_uid));
                params.add(new BasicNameValuePair("AppName", context.getPackageName()));
                params.add(new BasicNameValuePair("platform", "Android"));
                params.add(new BasicNameValuePair("vers", GlobalVars.app_version));
                params.add(new BasicNameValuePair("machname", URLEncoder.encode(GlobalVars.device_name, "utf-8")));
                params.add(new BasicNameValuePair("ag_type", whatagree));
                params.add(new BasicNameValuePair("endp", bc_end_point.end_p_autocoding));

                OutputStream os = client.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                writer.write(getQuery(params));
                writer.flush();

                writer.close();
                os.close();

                InputStream inputStream = new BufferedInputStream(client.getInputStream());
                String web_reply = convertInputStreamToString(inputStream);

                if (web_reply != null && !web_reply.equalsIgnoreCase("")) {

                }


            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }

    /**
     * Posts the room settings held in preferences. Calling get_my_room_name here may also save the
     * nickname as the room name, as a side effect.
     */
    public static void submit_my_room_info(final Context context) {

        final String user_credted_uid = get_current_uid(context);
        // As in the other submit methods, nothing is sent until a uid exists.
        if (!user_credted_uid.equalsIgnoreCase("")) {
            try {

                String f_url = bc_end_point.end_p_comm_server + "/mlhandler/users/p_u_room_inf_db";
                URL url = new URL(f_url);
                HttpURLConnection client = (HttpURLConnection) url.openConnection();
                client.setRequestMethod("POST");

                List<NameValuePair> params = new ArrayList<NameValuePair>(15);
                params.add(new BasicNameValuePair("usrid", user_credted_uid));
                params.add(new BasicNameValuePair("devuid", GlobalVars.dev_uid));
                params.add(new BasicNameValuePair("AppName", context.getPackageName()));
                params.add(new BasicNameValuePair("platform", "Android"));
                params.add(new BasicNameValuePair("vers", GlobalVars.app_version));
                params.add(new BasicNameValuePair("machname", URLEncoder.encode(GlobalVars.device_name, "utf-8")));
                params.add(new BasicNameValuePair("device_ime", GlobalVars.device_ime));
                params.add(new BasicNameValuePair("device_imsi", GlobalVars.device_imsi));
                // These four values are read from preferences at call time. Settings saved after
                // this line has run go out only with the next call.
                params.add(new BasicNameValuePair("r_name", helper_functions.get_my_room_name(context)));
                params.add(new BasicNameValuePair("r_tag", helper_functions.get_my_room_tag(context)));
                params.add(new BasicNameValuePair("r_cat", helper_functions.get_my_room_cat(context)));
                params.add(new BasicNameValuePair("r_a_l_r", helper_functions.get_my_room_live_guests_acceptance(context)));
                params.add(new BasicNameValuePair("endp", bc_end_point.end_p_autocoding));

                OutputStream os = client.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                writer.write(getQuery(params));
                writer.flush();

                writer.close();
                os.close();

                InputStream inputStream = new BufferedInputStream(client.getInputStream());
                String web_reply = convertInputStreamToString(inputStream);

                if (web_reply != null && !web_reply.equalsIgnoreCase("")) {

                }


            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Fetches the coin balance and caches it locally. The server reply must be a plain integer:
     * "250" stores 250, while "250 coins" makes parseInt throw NumberFormatException, which is
     * caught and leaves the old balance in place.
     */
    public static void get_my_coins_balance_from_server(Context context) {

        final String user_credted_uid = get_current_uid(context);

        // When no uid is registered, the cached balance is left unchanged.
        if (!user_credted_uid.equalsIgnoreCase("")) {

                try {

                    String f_url = bc_end_point.end_p_comm_server+"/mlhandler/users/g_u_c_bal";
                    URL url = new URL(f_url);
                    HttpURLConnection client = (HttpURLConnection) url.openConnection();
                    client.setRequestMethod("POST");

                    List<NameValuePair> params = new ArrayList<NameValuePair>(15);
                    params.add(new BasicNameValuePair("usrid", user_credted_uid));
                    params.add(new BasicNameValuePair("devuid", GlobalVars.dev_uid));
                    params.add(new BasicNameValuePair("AppName", context.getPackageName()));
                    params.add(new BasicNameValuePair("platform", "Android"));
                    params.add(new BasicNameValuePair("vers", GlobalVars.app_version));
                    params.add(new BasicNameValuePair("machname", URLEncoder.encode(GlobalVars.device_name, "utf-8")));
                    params.add(new BasicNameValuePair("endp", bc_end_point.end_p_autocoding));

                    OutputStream os = client.getOutputStream();
                    BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                    writer.write(getQuery(params));
                    writer.flush();

                    writer.close();
                    os.close();

                    InputStream inputStream = new BufferedInputStream(client.getInputStream());
                    String web_reply = convertInputStreamToString(inputStream);

                    // An empty reply leaves the cached balance as it was, and so does a failure.
                    if (web_reply != null && !web_reply.equalsIgnoreCase("")) {

                        set_my_coins_balance(context,Integer.parseInt(web_reply));
                    }


                } catch (Exception e) {
                    e.printStackTrace();
                }

        }
    }

    /**
     * Returns the coin balance for usr_uid instead of caching it. It posts to the same path as
     * get_my_coins_balance_from_server but adds usr_uid, and the caller's own uid is still sent as
     * usrid.
     */
    public static Integer get_usr_coins_balance_from_server(Context context,String usr_uid) {

        final String user_credted_uid = get_current_uid(context);
        // balance stays 0 when there is no uid, when the request fails, when the reply is empty,
        // or when the reply is not an integer.
        Integer balance=0;
        if (!user_credted_uid.equalsIgnoreCase("")) {

            try {

                String f_url = bc_end_point.end_p_comm_server+"/mlhandler/users/g_u_c_bal";
                URL url = new URL(f_url);
                HttpURLConnection client = (HttpURLConnection) url.openConnection();
                client.setRequestMethod("POST");

                List<NameValuePair> params = new ArrayList<NameValuePair>(15);
                params.add(new BasicNameValuePair("usrid", user_credted_uid));
                params.add(new BasicNameValuePair("devuid", GlobalVars.dev_uid));
                params.add(new BasicNameValuePair("AppName", context.getPackageName()));
                params.add(new BasicNameValuePair("platform", "Android"));
                params.add(new BasicNameValuePair("vers", GlobalVars.app_version));
                params.add(new BasicNameValuePair("machname", URLEncoder.encode(GlobalVars.device_name, "utf-8")));
                params.add(new BasicNameValuePair("endp", bc_end_point.end_p_autocoding));
                params.add(new BasicNameValuePair("usr_uid",usr_uid));

                OutputStream os = client.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                writer.write(getQuery(params));
                writer.flush();

                writer.close();
                os.close();

                InputStream inputStream = new BufferedInputStream(client.getInputStream());
                String web_reply = convertInputStreamToString(inputStream);

                // Both return paths give the same value, because balance is only changed just
                // before the early return.
                if (web_reply != null && !web_reply.equalsIgnoreCase("")) {

                    balance=Integer.parseInt(web_reply);
                    return balance;
                }


            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return balance;
    }


    /**
     * Registers this install with the comm server when no uid is stored yet, then saves the ids,
     * balances and room name it gets back. Once a uid exists, later calls do nothing.
     */
    public static void manage_my_uuid(final Context context) {

        final String user_credted_uid = get_current_uid(context);

        // This branch runs only when no uid is stored, so the request has no usrid field.
        if (user_credted_uid.equalsIgnoreCase("")) {
            try {

                String f_url = bc_end_point.end_p_comm_server+"/mlhandler/users/p_u_db";
                URL url = new URL(f_url);
                HttpURLConnection client = (HttpURLConnection) url.openConnection();
                client.setRequestMethod("POST");

                List<NameValuePair> params = new ArrayList<NameValuePair>(11);
                // user_credted_uid is always "" on this path, so dvuniqueuserid is sent empty and
                // the server identifies the device from the other fields.
                params.add(new BasicNameValuePair("dvuniqueuserid", user_credted_uid));
                params.add(new BasicNameValuePair("devuid", GlobalVars.dev_uid));
                params.add(new BasicNameValuePair("AppName", context.getPackageName()));
                params.add(new BasicNameValuePair("platform", "Android"));
                params.add(new BasicNameValuePair("vers", GlobalVars.app_version));
                params.add(new BasicNameValuePair("machname", URLEncoder.encode(GlobalVars.device_name, "utf-8")));
                params.add(new BasicNameValuePair("device_ime", GlobalVars.device_ime));
                params.add(new BasicNameValuePair("device_imsi", GlobalVars.device_imsi));
                params.add(new BasicNameValuePair("endp", bc_end_point.end_p_autocoding));

                OutputStream os = client.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                writer.write(getQuery(params));
                writer.flush();

                writer.close();
                os.close();

                InputStream inputStream = new BufferedInputStream(client.getInputStream());
                String web_reply = convertInputStreamToString(inputStream);

                // convertInputStreamToString never returns null, so testing for the empty string
                // is enough here.
                if (!web_reply.equalsIgnoreCase("")) {
                    final String recived = web_reply;

                    // The limit -1 keeps empty trailing fields. For example, "U1~R1~100~5~" splits
                    // into five parts with an empty room name. A reply with fewer than five parts
                    // throws ArrayIndexOutOfBoundsException at the index reads, before anything
                    // has been saved.
                    String[] dataout = recived.split("~", -1);
                    String user_credt = dataout[0];
                    String room_credt = dataout[1];
                    String my_coins_balance = dataout[2];
                    String my_diamonds_balance = dataout[3];
                    String my_room_name = dataout[4];

                    // The uid and room uid are written first, so later calls are unlocked even if
                    // the balance parsing below fails.
                    SharedPreferences pak_shar_pre= context.getSharedPreferences(context.getPackageName(), 0);
                    SharedPreferences.Editor nt_ed=pak_shar_pre.edit();
                    nt_ed.putString("user_credted_uid", user_credt);
                    nt_ed.putString("user_room_credted_uid", room_credt);
                    nt_ed.apply();
                    // With a non-numeric balance, parseInt throws here. The uids are already
                    // saved, but the balances and the room name from this reply are not.
                    set_my_coins_balance(context,Integer.parseInt(my_coins_balance));
                    set_my_diamonds_balance(context,Integer.parseInt(my_diamonds_balance));
                    // An empty room name in the reply keeps any name already stored, and otherwise
                    // leaves get_my_room_name to fall back to the nickname.
                    if (!my_room_name.equalsIgnoreCase("")) {
                        set_my_room_name(context,my_room_name);
                    }


                }


            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    // A setting (system property) points the config server at this machine; default: the fixed host.
    public static String config_server_base() {
        // The property is read again on every call, so a System.setProperty made earlier in the
        // process affects the next endpoint request.
        return System.getProperty("vibolive.config_server", "https://app-backend.example");
    }

    /**
     * Fills the static bc_end_point fields, either from values cached in preferences or, when no
     * cached code exists, from the config server. When they are fetched, they are then persisted
     * and confirmed with approve_end_p_usage.
     */
    public static void manage_my_bc_end_points(final Context context) {
        SharedPreferences pak_shar_pre= context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        // The stored code decides which branch runs. A missing key and the stored text "0" both
        // mean "not cached".
        String end_p_autocoding= pak_shar_pre.getString("bc_end_p_autocoding","");
        // Treating "0" like "" means that if the config server ever hands back code "0", the next
        // start fetches the endpoints again instead of using the cache.
        if (end_p_autocoding.equalsIgnoreCase("0")) {
            end_p_autocoding="";
        }
        // Cached branch: no network call and no usage confirmation. Any key missing from
        // preferences becomes "" in the static field.
        if (!end_p_autocoding.equalsIgnoreCase("")) {

            //set the actives here
            bc_end_point.end_p_autocoding=end_p_autocoding;
            bc_end_point.end_p_name= pak_shar_pre.getString("bc_end_p_name","");
            bc_end_point.end_p_rtmpPushUrl= pak_shar_pre.getString("bc_end_p_rtmpPushUrl","");
            bc_end_point.end_p_rtmpPlayUrl= pak_shar_pre.getString("bc_end_p_rtmpPlayUrl","");
            bc_end_point.end_p_node_serverUrl= pak_shar_pre.getString("bc_end_p_node_serverUrl","");
            bc_end_point.end_p_comm_server= pak_shar_pre.getString("bc_end_p_comm_server","");
            bc_end_point.end_p_pix_server= pak_shar_pre.getString("bc_end_p_pix_server","");
            bc_end_point.end_p_pix_cdn_server= pak_shar_pre.getString("bc_end_p_pix_cdn_server","");

        } else {
            //call the ext server to load and bind different end point
            try {

                // This request goes to config_server_base(), not to bc_end_point, so it works
                // before any endpoint has been loaded. It also carries no usrid.
                String f_url = config_server_base() + "/e_d_p_handler/conf/gime_the_bc_end_points";
                URL url = new URL(f_url);
                HttpURLConnection client = (HttpURLConnection) url.openConnection();
                client.setRequestMethod("POST");

                List<NameValuePair> params = new ArrayList<NameValuePair>(11);
                params.add(new BasicNameValuePair("devuid", GlobalVars.dev_uid));
                params.add(new BasicNameValuePair("AppName", context.getPackageName()));
                params.add(new BasicNameValuePair("platform", "Android"));
                params.add(new BasicNameValuePair("vers", GlobalVars.app_version));
                params.add(new BasicNameValuePair("machname", URLEncoder.encode(GlobalVars.device_name, "utf-8")));
                params.add(new BasicNameValuePair("device_ime", GlobalVars.device_ime));
                params.add(new BasicNameValuePair("device_imsi", GlobalVars.device_imsi));

                OutputStream os = client.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                writer.write(getQuery(params));
                writer.flush();

                writer.close();
                os.close();

                InputStream inputStream = new BufferedInputStream(client.getInputStream());
                String web_reply = convertInputStreamToString(inputStream);

                // The reply must hold eight "~"-separated fields in this order. With fewer than
                // eight, an index read throws, the catch runs, and neither preferences nor statics
                // are changed.
                if (web_reply != null && !web_reply.equalsIgnoreCase("")) {
                    String[] dataout = web_reply.split("~", -1);
                    String end_p_autocoding_in = dataout[0];
                    String end_p_name = dataout[1];
                    String end_p_rtmpPushUrl = dataout[2];
                    String end_p_rtmpPlayUrl = dataout[3];
                    String end_p_node_serverUrl = dataout[4];
                    String end_p_comm_server = dataout[5];
                    String end_p_pix_server = dataout[6];
                    String end_p_pix_cdn_server = dataout[7];

                    // The values are persisted first so the next start can take the cached branch.
                    // They are then copied into the static fields that every comm and pix request
                    // builds its URL from.
                    SharedPreferences.Editor nt_ed=pak_shar_pre.edit();
                    nt_ed.putString("bc_end_p_autocoding", end_p_autocoding_in);
                    nt_ed.putString("bc_end_p_name", end_p_name);
                    nt_ed.putString("bc_end_p_rtmpPushUrl", end_p_rtmpPushUrl);
                    nt_ed.putString("bc_end_p_rtmpPlayUrl", end_p_rtmpPlayUrl);
                    nt_ed.putString("bc_end_p_node_serverUrl", end_p_node_serverUrl);
                    nt_ed.putString("bc_end_p_comm_server", end_p_comm_server);
                    nt_ed.putString("bc_end_p_pix_server", end_p_pix_server);
                    nt_ed.putString("bc_end_p_pix_cdn_server", end_p_pix_cdn_server);
                    nt_ed.apply();

                    //set the actives here
                    bc_end_point.end_p_autocoding=end_p_autocoding_in;
                    bc_end_point.end_p_name= end_p_name;
                    bc_end_point.end_p_rtmpPushUrl= end_p_rtmpPushUrl;
                    bc_end_point.end_p_rtmpPlayUrl= end_p_rtmpPlayUrl;
                    bc_end_point.end_p_node_serverUrl= end_p_node_serverUrl;
                    bc_end_point.end_p_comm_server= end_p_comm_server;
                    bc_end_point.end_p_pix_server= end_p_pix_server;
                    bc_end_point.end_p_pix_cdn_server= end_p_pix_cdn_server;

                    // Confirms the code that was just adopted. approve_end_p_usage catches its own
                    // failures, so the new endpoints stay in use even if the confirmation does not
                    // reach the server.
                    approve_end_p_usage(context,end_p_autocoding_in);


                }


            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Fetches the endpoint set for the given code and replaces the cached and active bc_end_point
     * values, whatever is currently cached. The next manage_my_bc_end_points call then finds these
     * values in preferences.
     */
    public static void rebind_my_bc_end_points(final Context context,final String end_p_autocoding) {
        SharedPreferences pak_shar_pre= context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);

            //call the ext server to load and bind different end point
            try {

                // This path differs from the one in manage_my_bc_end_points. The wanted code is
                // sent as epid.
                String f_url = config_server_base() + "/e_d_p_handler/conf/gime_the_end_points_by_id";
                URL url = new URL(f_url);
                HttpURLConnection client = (HttpURLConnection) url.openConnection();
                client.setRequestMethod("POST");

                List<NameValuePair> params = new ArrayList<NameValuePair>(11);
                params.add(new BasicNameValuePair("devuid", GlobalVars.dev_uid));
                params.add(new BasicNameValuePair("AppName", context.getPackageName()));
                params.add(new BasicNameValuePair("platform", "Android"));
                params.add(new BasicNameValuePair("vers", GlobalVars.app_version));
                params.add(new BasicNameValuePair("machname", URLEncoder.encode(GlobalVars.device_name, "utf-8")));
                params.add(new BasicNameValuePair("device_ime", GlobalVars.device_ime));
                params.add(new BasicNameValuePair("device_imsi", GlobalVars.device_imsi));
                params.add(new BasicNameValuePair("epid", end_p_autocoding));

                OutputStream os = client.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                writer.write(getQuery(params));
                writer.flush();

                writer.close();
                os.close();

                InputStream inputStream = new BufferedInputStream(client.getInputStream());
                String web_reply = convertInputStreamToString(inputStream);

                // Parsing, persisting and activating follow the same eight-field order and the
                // same keys as manage_my_bc_end_points, so both methods write one shared cache.
                if (web_reply != null && !web_reply.equalsIgnoreCase("")) {
                    String[] dataout = web_reply.split("~", -1);
                    String end_p_autocoding_in = dataout[0];
                    String end_p_name = dataout[1];
                    String end_p_rtmpPushUrl = dataout[2];
                    String end_p_rtmpPlayUrl = dataout[3];
                    String end_p_node_serverUrl = dataout[4];
                    String end_p_comm_server = dataout[5];
                    String end_p_pix_server = dataout[6];
                    String end_p_pix_cdn_server = dataout[7];

                    SharedPreferences.Editor nt_ed=pak_shar_pre.edit();
                    nt_ed.putString("bc_end_p_autocoding", end_p_autocoding_in);
                    nt_ed.putString("bc_end_p_name", end_p_name);
                    nt_ed.putString("bc_end_p_rtmpPushUrl", end_p_rtmpPushUrl);
                    nt_ed.putString("bc_end_p_rtmpPlayUrl", end_p_rtmpPlayUrl);
                    nt_ed.putString("bc_end_p_node_serverUrl", end_p_node_serverUrl);
                    nt_ed.putString("bc_end_p_comm_server", end_p_comm_server);
                    nt_ed.putString("bc_end_p_pix_server", end_p_pix_server);
                    nt_ed.putString("bc_end_p_pix_cdn_server", end_p_pix_cdn_server);
                    nt_ed.apply();

                    //set the actives here
                    bc_end_point.end_p_autocoding=end_p_autocoding_in;
                    bc_end_point.end_p_name= end_p_name;
                    bc_end_point.end_p_rtmpPushUrl= end_p_rtmpPushUrl;
                    bc_end_point.end_p_rtmpPlayUrl= end_p_rtmpPlayUrl;
                    bc_end_point.end_p_node_serverUrl= end_p_node_serverUrl;
                    bc_end_point.end_p_comm_server= end_p_comm_server;
                    bc_end_point.end_p_pix_server= end_p_pix_server;
                    bc_end_point.end_p_pix_cdn_server= end_p_pix_cdn_server;

                    // The confirmed code is the one from the reply, end_p_autocoding_in, which may
                    // differ from the epid that was requested.
                    approve_end_p_usage(context,end_p_autocoding_in);


                }


            } catch (Exception e) {
                e.printStackTrace();
            }

    }

    /**
     * Reports to the config server that the device now uses end_p_uid. It is called after each
     * successful fetch of either endpoint set, and the reply is ignored.
     */
    public static void approve_end_p_usage(final Context context,final String end_p_uid) {

            // There is no uid check, so the confirmation is sent even before registration. Any
            // failure is printed and swallowed here.
            try {

                String f_url = config_server_base() + "/e_d_p_handler/conf/end_p_confirm_usage";
                URL url = new URL(f_url);
                HttpURLConnection client = (HttpURLConnection) url.openConnection();
                client.setRequestMethod("POST");

                List<NameValuePair> params = new ArrayList<NameValuePair>(11);
                params.add(new BasicNameValuePair("devuid", GlobalVars.dev_uid));
                params.add(new BasicNameValuePair("AppName", context.getPackageName()));
                params.add(new BasicNameValuePair("platform", "Android"));
                params.add(new BasicNameValuePair("vers", GlobalVars.app_version));
                params.add(new BasicNameValuePair("machname", URLEncoder.encode(GlobalVars.device_name, "utf-8")));
                params.add(new BasicNameValuePair("device_ime", GlobalVars.device_ime));
                params.add(new BasicNameValuePair("device_imsi", GlobalVars.device_imsi));
                params.add(new BasicNameValuePair("end_p_uid", end_p_uid));

                OutputStream os = client.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                writer.write(getQuery(params));
                writer.flush();

                writer.close();
                os.close();

                InputStream inputStream = new BufferedInputStream(client.getInputStream());
                String web_reply = convertInputStreamToString(inputStream);

                if (web_reply != null && !web_reply.equalsIgnoreCase("")) {

                }


            } catch (Exception e) {
                e.printStackTrace();
            }

    }

    /**
     * Same flow as manage_my_bc_end_points, but it uses keys with the dc_ prefix, fills
     * dc_end_point, and fetches from a separate config path. Both caches exist side by side.
     */
    public static void manage_my_dc_end_points(final Context context) {
        SharedPreferences pak_shar_pre= context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        String end_p_autocoding= pak_shar_pre.getString("dc_end_p_autocoding","");
        // As for the bc set, a stored "0" is treated as no cache, which forces a fetch.
        if (end_p_autocoding.equalsIgnoreCase("0")) {
            end_p_autocoding="";
        }
        if (!end_p_autocoding.equalsIgnoreCase("")) {

            //set the actives here
            dc_end_point.end_p_autocoding=end_p_autocoding;
            dc_end_point.end_p_name= pak_shar_pre.getString("dc_end_p_name","");
            dc_end_point.end_p_rtmpPushUrl= pak_shar_pre.getString("dc_end_p_rtmpPushUrl","");
            dc_end_point.end_p_rtmpPlayUrl= pak_shar_pre.getString("dc_end_p_rtmpPlayUrl","");
            dc_end_point.end_p_node_serverUrl= pak_shar_pre.getString("dc_end_p_node_serverUrl","");
            dc_end_point.end_p_comm_server= pak_shar_pre.getString("dc_end_p_comm_server","");
            dc_end_point.end_p_pix_server= pak_shar_pre.getString("dc_end_p_pix_server","");
            dc_end_point.end_p_pix_cdn_server= pak_shar_pre.getString("dc_end_p_pix_cdn_server","");

        } else {
            //call the ext server to load and bind different end point
            try {

                // The eight reply fields are read in the same order as for the bc set.
                String f_url = config_server_base() + "/e_d_p_handler/conf/gime_the_dc_end_points";
                URL url = new URL(f_url);
                HttpURLConnection client = (HttpURLConnection) url.openConnection();
                client.setRequestMethod("POST");

                List<NameValuePair> params = new ArrayList<NameValuePair>(11);
                params.add(new BasicNameValuePair("devuid", GlobalVars.dev_uid));
                params.add(new BasicNameValuePair("AppName", context.getPackageName()));
                params.add(new BasicNameValuePair("platform", "Android"));
                params.add(new BasicNameValuePair("vers", GlobalVars.app_version));
                params.add(new BasicNameValuePair("machname", URLEncoder.encode(GlobalVars.device_name, "utf-8")));
                params.add(new BasicNameValuePair("device_ime", GlobalVars.device_ime));
                params.add(new BasicNameValuePair("device_imsi", GlobalVars.device_imsi));

                OutputStream os = client.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                writer.write(getQuery(params));
                writer.flush();

                writer.close();
                os.close();

                InputStream inputStream = new BufferedInputStream(client.getInputStream());
                String web_reply = convertInputStreamToString(inputStream);

                if (web_reply != null && !web_reply.equalsIgnoreCase("")) {
                    String[] dataout = web_reply.split("~", -1);
                    String end_p_autocoding_in = dataout[0];
                    String end_p_name = dataout[1];
                    String end_p_rtmpPushUrl = dataout[2];
                    String end_p_rtmpPlayUrl = dataout[3];
                    String end_p_node_serverUrl = dataout[4];
                    String end_p_comm_server = dataout[5];
                    String end_p_pix_server = dataout[6];
                    String end_p_pix_cdn_server = dataout[7];

                    SharedPreferences.Editor nt_ed=pak_shar_pre.edit();
                    nt_ed.putString("dc_end_p_autocoding", end_p_autocoding_in);
                    nt_ed.putString("dc_end_p_name", end_p_name);
                    nt_ed.putString("dc_end_p_rtmpPushUrl", end_p_rtmpPushUrl);
                    nt_ed.putString("dc_end_p_rtmpPlayUrl", end_p_rtmpPlayUrl);
                    nt_ed.putString("dc_end_p_node_serverUrl", end_p_node_serverUrl);
                    nt_ed.putString("dc_end_p_comm_server", end_p_comm_server);
                    nt_ed.putString("dc_end_p_pix_server", end_p_pix_server);
                    nt_ed.putString("dc_end_p_pix_cdn_server", end_p_pix_cdn_server);
                    nt_ed.apply();

                    //set the actives here
                    dc_end_point.end_p_autocoding=end_p_autocoding_in;
                    dc_end_point.end_p_name= end_p_name;
                    dc_end_point.end_p_rtmpPushUrl= end_p_rtmpPushUrl;
                    dc_end_point.end_p_rtmpPlayUrl= end_p_rtmpPlayUrl;
                    dc_end_point.end_p_node_serverUrl= end_p_node_serverUrl;
                    dc_end_point.end_p_comm_server= end_p_comm_server;
                    dc_end_point.end_p_pix_server= end_p_pix_server;
                    dc_end_point.end_p_pix_cdn_server= end_p_pix_cdn_server;

                    // The dc code is confirmed through the same approve_end_p_usage endpoint as bc
                    // codes, so the server receives both kinds of code on one path.
                    approve_end_p_usage(context,end_p_autocoding_in);


                }


            } catch (Exception e) {
                e.printStackTrace();
            }


        }
    }

    /**
     * Only ever writes true. This file has no way to withdraw the agreement.
     */
    public static void set_live_broadcasting_agreement(Context context) {
        SharedPreferences pak_shar_pre= context.getSharedPreferences(context.getPackageName(), 0);
        SharedPreferences.Editor nt_ed=pak_shar_pre.edit();
        nt_ed.putBoolean("user_live_broadcasting_agreement", true);
        nt_ed.apply();
    }

    /**
     * Gives false until set_live_broadcasting_agreement has run on this install.
     */
    public static boolean get_live_broadcasting_agreement(Context context) {
        SharedPreferences pak_shar_pre= context.getSharedPreferences(context.getPackageName(), 0);
        boolean agr_to_live = pak_shar_pre.getBoolean("user_live_broadcasting_agreement", false);
        return agr_to_live;
    }

    /**
     * Like the live agreement, this only ever stores true.
     */
    public static void set_random_call_agreement(Context context) {
        SharedPreferences pak_shar_pre= context.getSharedPreferences(context.getPackageName(), 0);
        SharedPreferences.Editor nt_ed=pak_shar_pre.edit();
        nt_ed.putBoolean("user_random_call_agreement", true);
        nt_ed.apply();
    }

    /**
     * Gives false until set_random_call_agreement has run.
     */
    public static boolean get_random_call_agreement(Context context) {
        SharedPreferences pak_shar_pre= context.getSharedPreferences(context.getPackageName(), 0);
        boolean agr_to_live = pak_shar_pre.getBoolean("user_random_call_agreement", false);
        return agr_to_live;
    }

    /**
     * Fetches the diamond balance and caches it. Unlike the coin fetch, it does not check for a
     * uid, so an unregistered install sends an empty usrid.
     */
    public static void get_my_diamonds_balance_from_server(Context context) {

        final String user_credted_uid = get_current_uid(context);

            try {

                // The base URL comes from dc_end_point, while the end_p_uid sent below is the
                // bc_end_point code, so both endpoint sets must be loaded for this request to be
                // well formed.
                String f_url = dc_end_point.end_p_comm_server+"/mlhandler/users/g_u_d_bal";
                URL url = new URL(f_url);
                HttpURLConnection client = (HttpURLConnection) url.openConnection();
                client.setRequestMethod("POST");

                List<NameValuePair> params = new ArrayList<NameValuePair>(11);
                params.add(new BasicNameValuePair("usrid", user_credted_uid));
                params.add(new BasicNameValuePair("devuid", GlobalVars.dev_uid));
                params.add(new BasicNameValuePair("AppName", context.getPackageName()));
                params.add(new BasicNameValuePair("platform", "Android"));
                params.add(new BasicNameValuePair("vers", GlobalVars.app_version));
                params.add(new BasicNameValuePair("machname", URLEncoder.encode(GlobalVars.device_name, "utf-8")));
                params.add(new BasicNameValuePair("device_ime", GlobalVars.device_ime));
                params.add(new BasicNameValuePair("device_imsi", GlobalVars.device_imsi));
                params.add(new BasicNameValuePair("end_p_uid", bc_end_point.end_p_autocoding));

                OutputStream os = client.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                writer.write(getQuery(params));
                writer.flush();

                writer.close();
                os.close();

                InputStream inputStream = new BufferedInputStream(client.getInputStream());
                String web_reply = convertInputStreamToString(inputStream);

                // The reply must be a plain integer. "40" stores 40, while anything non-numeric is
                // caught and keeps the old cached balance.
                if (web_reply != null && !web_reply.equalsIgnoreCase("")) {

                    set_my_diamonds_balance(context,Integer.parseInt(web_reply));
                }


            } catch (Exception e) {
                e.printStackTrace();
            }

    }
    /**
     * Posts the given latitude and longitude strings unchanged as last_lat and last_long. A null
     * coordinate makes getQuery throw, and the catch skips the upload.
     */
    public static void sync_geo_loc(Context context, final String e_lat,final String e_lng) {
        final String user_credted_uid = get_current_uid(context);

        // Location is only sent for a registered uid.
        if (!user_credted_uid.equalsIgnoreCase("")) {
            try {

                String f_url = bc_end_point.end_p_comm_server + "/mlhandler/users/p_u_loc_db";
                URL url = new URL(f_url);
                HttpURLConnection client = (HttpURLConnection) url.openConnection();
                client.setRequestMethod("POST");

                List<NameValuePair> params = new ArrayList<NameValuePair>(11);
                params.add(new BasicNameValuePair("usrid", user_credted_uid));
                params.add(new BasicNameValuePair("devuid", GlobalVars.dev_uid));
                params.add(new BasicNameValuePair("AppName", context.getPackageName()));
                params.add(new BasicNameValuePair("platform", "Android"));
                params.add(new BasicNameValuePair("vers", GlobalVars.app_version));
                params.add(new BasicNameValuePair("machname", URLEncoder.encode(GlobalVars.device_name, "utf-8")));
                params.add(new BasicNameValuePair("device_ime", GlobalVars.device_ime));
                params.add(new BasicNameValuePair("device_imsi", GlobalVars.device_imsi));
                params.add(new BasicNameValuePair("last_lat", e_lat));
                params.add(new BasicNameValuePair("last_long", e_lng));

                OutputStream os = client.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                writer.write(getQuery(params));
                writer.flush();

                writer.close();
                os.close();

                InputStream inputStream = new BufferedInputStream(client.getInputStream());
                String web_reply = convertInputStreamToString(inputStream);

                if (web_reply != null && !web_reply.equalsIgnoreCase("")) {

                }


            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }

    /**
     * Builds a new ImageView whose image is the user's saved heart colour, choosing and saving one
     * on first use. Each call returns a new view, so callers may add the result to a layout
     * without detaching an earlier one.
     */
    public static ImageView get_my_heart(Context context) {
        ImageView fou_heart = new ImageView(context);

        SharedPreferences pak_shar_pre= context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        String set_heart = pak_shar_pre.getString("my_heartname", "");
        // With nothing stored, heart-red is chosen and saved, so later calls and get_my_heart_name
        // agree on the same name.
        if (set_heart.equalsIgnoreCase("")) {
            int ll = helper_functions.getRandomNumber(1, 6);
            switch (ll) {
                default:set_heart="heart-red";
            }

            SharedPreferences.Editor nt_ed=pak_shar_pre.edit();
            nt_ed.putString("my_heartname", set_heart);
            nt_ed.apply();

        }

        //heart-blue
        if (set_heart.equalsIgnoreCase("heart-blue")) {
            fou_heart.setImageResource(R.mipmap.heart_blue);
            return fou_heart;
        }
        //heart-green
        if (set_heart.equalsIgnoreCase("heart-green")) {
            fou_heart.setImageResource(R.mipmap.heart_green);
            return fou_heart;
        }
        //heart-orange
        if (set_heart.equalsIgnoreCase("heart-orange")) {
            fou_heart.setImageResource(R.mipmap.heart_orange);
            return fou_heart;
        }
        //heart-purple
        if (set_heart.equalsIgnoreCase("heart-purple")) {
            fou_heart.setImageResource(R.mipmap.heart_purple);
            return fou_heart;
        }
        //heart-red
        if (set_heart.equalsIgnoreCase("heart-red")) {
            fou_heart.setImageResource(R.mipmap.heart_red);
            return fou_heart;
        }
        //heart-violet
        if (set_heart.equalsIgnoreCase("heart-violet")) {
            fou_heart.setImageResource(R.mipmap.heart_violet);
            return fou_heart;
        }

        // A stored name outside these six falls back to the red image. The stored value is not
        // corrected.
        fou_heart.setImageResource(R.mipmap.heart_red);
        return fou_heart;
    }

    /**
     * Returns the same saved heart name that get_my_heart uses, saving heart-red first when none
     * is stored.
     */
    public static String get_my_heart_name(Context context) {
        SharedPreferences pak_shar_pre= context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        String set_heart = pak_shar_pre.getString("my_heartname", "");
        if (set_heart.equalsIgnoreCase("")) {
            int ll = helper_functions.getRandomNumber(1, 6);
            switch (ll) {
                default:set_heart="heart-red";
            }

            SharedPreferences.Editor nt_ed=pak_shar_pre.edit();
            nt_ed.putString("my_heartname", set_heart);
            nt_ed.apply();

        }
        return set_heart;
    }

    /**
     * Makes a view for any heart name, for example another user's. It sets the drawable as the
     * view background and stores the mipmap id as the view tag, so code holding only the view can
     * tell which heart it shows. A null name throws NullPointerException at the first comparison.
     */
    public static ImageView get_heart_by_name(Context context,String set_heart) {
        ImageView fou_heart = new ImageView(context);

        //heart-blue
        if (set_heart.equalsIgnoreCase("heart-blue")) {
            // Context.getDrawable(int) exists from API 21. Older devices go through ContextCompat,
            // which gives the same drawable.
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
                fou_heart.setBackground(context.getDrawable(R.mipmap.heart_blue));
            }else{
                fou_heart.setBackground(ContextCompat.getDrawable(context, R.mipmap.heart_blue));
            }
            fou_heart.setTag(R.mipmap.heart_blue);
            return fou_heart;
        }
        //heart-green
        if (set_heart.equalsIgnoreCase("heart-green")) {
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
                fou_heart.setBackground(context.getDrawable(R.mipmap.heart_green));
            }else{
                fou_heart.setBackground(ContextCompat.getDrawable(context, R.mipmap.heart_green));
            }
            fou_heart.setTag(R.mipmap.heart_green);
            return fou_heart;
        }
        //heart-orange
        if (set_heart.equalsIgnoreCase("heart-orange")) {
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
                fou_heart.setBackground(context.getDrawable(R.mipmap.heart_orange));
            }else{
                fou_heart.setBackground(ContextCompat.getDrawable(context, R.mipmap.heart_orange));
            }
            fou_heart.setTag(R.mipmap.heart_orange);
            return fou_heart;
        }
        //heart-purple
        if (set_heart.equalsIgnoreCase("heart-purple")) {
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
                fou_heart.setBackground(context.getDrawable(R.mipmap.heart_purple));
            }else{
                fou_heart.setBackground(ContextCompat.getDrawable(context, R.mipmap.heart_purple));
            }
            fou_heart.setTag(R.mipmap.heart_purple);
            return fou_heart;
        }
        //heart-red
        if (set_heart.equalsIgnoreCase("heart-red")) {
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
                fou_heart.setBackground(context.getDrawable(R.mipmap.heart_red));
            }else{
                fou_heart.setBackground(ContextCompat.getDrawable(context, R.mipmap.heart_red));
            }
            fou_heart.setTag(R.mipmap.heart_red);
            return fou_heart;
        }
        //heart-violet
        if (set_heart.equalsIgnoreCase("heart-violet")) {
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
                fou_heart.setBackground(context.getDrawable(R.mipmap.heart_violet));
            }else{
                fou_heart.setBackground(ContextCompat.getDrawable(context, R.mipmap.heart_violet));
            }
            fou_heart.setTag(R.mipmap.heart_violet);
            return fou_heart;
        }
        //transparent_heart
        if (set_heart.equalsIgnoreCase("transparent_heart")) {
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
                fou_heart.setBackground(context.getDrawable(R.mipmap.transparent_heart));
            }else{
                fou_heart.setBackground(ContextCompat.getDrawable(context, R.mipmap.transparent_heart));
            }
            fou_heart.setTag(R.mipmap.transparent_heart);
            return fou_heart;
        }

        // Any unknown name gets the red heart and the red tag, so the tag always holds one of the
        // seven ids used above.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
            fou_heart.setBackground(context.getDrawable(R.mipmap.heart_red));
        }else{
            fou_heart.setBackground(ContextCompat.getDrawable(context, R.mipmap.heart_red));
        }
        fou_heart.setTag(R.mipmap.heart_red);

        return fou_heart;
    }

    /**
     * Posts a local notification with the app's icon, the given title and text. On Android 8 and
     * later it goes to the app's channel, made here on first use.
     */
    public static void SendNotification(Context context, String title, String msg) {
        // The channel id is the package name, so all notifications from this helper share one
        // channel.
        NotificationManager n_manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        String channel_id = context.getPackageName();
        // Channels exist from API 26. Creating a channel with an id that already exists does not
        // add a second one, so calling this on every notification is harmless.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            n_manager.createNotificationChannel(new NotificationChannel(channel_id,
                    context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
        }
        NotificationCompat.Builder n_builder = new NotificationCompat.Builder(context, channel_id)
                .setSmallIcon(context.getApplicationInfo().icon)
                .setContentTitle(title)
                .setContentText(msg)
                .setAutoCancel(true);
        // The id is the current time in milliseconds cut to an int, so notifications posted in
        // different milliseconds stack. Two posted in the same millisecond share an id, and the
        // second replaces the first.
        n_manager.notify((int) System.currentTimeMillis(), n_builder.build());
    }

    /**
     * The VIP colour the user's comments are drawn in, kept per user id: 0 red (plain), 1 gold,
     * 2 blue, 3 purple. 0 when none is stored for the user.
     */
    public static int get_user_vip_color_by_id(Context context, String uuid) {
        // The key is the prefix joined with the id, for example uuid "abc" gives "u_vip_clr_abc".
        // A null uuid is joined as the text "null".
        SharedPreferences pak_shar_pre= context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        return pak_shar_pre.getInt("u_vip_clr_" + uuid, 0);
    }

    /**
     * Returns a value in [min, max], both ends included. With (1, 6), nextInt(6) gives 0 to 5, and
     * adding 1 gives 1 to 6. A new Random is made on each call.
     */
    private static int getRandomNumber(int min, int max) {
        return (new Random()).nextInt((max - min) + 1) + min;
    }

    /**
     * Matches zodiac, ignoring case, against the twelve sign names and returns the matching icon. Any
     * other value, including "", gives the Capricorn icon. A null throws NullPointerException. The
     * checks are independent, and at most one can match.
     */
    public static int get_horoscope(String zodiac) {
        // Each following check can overwrite this value. The initial capricorn id is what remains
        // when no name matches.
        int horoscope = R.mipmap.capricorn;
        if (zodiac.equalsIgnoreCase("Capricorn")) {
            horoscope = R.mipmap.capricorn;
        }
        if (zodiac.equalsIgnoreCase("Aquarius")) {
            horoscope = R.mipmap.aquarius;
        }
        if (zodiac.equalsIgnoreCase("Pisces")) {
            horoscope = R.mipmap.pisces;
        }
        if (zodiac.equalsIgnoreCase("Aries")) {
            horoscope = R.mipmap.aries;
        }
        if (zodiac.equalsIgnoreCase("Taurus")) {
            horoscope = R.mipmap.taurus;
        }
        if (zodiac.equalsIgnoreCase("Gemini")) {
            horoscope = R.mipmap.gemini;
        }
        if (zodiac.equalsIgnoreCase("Cancer")) {
            horoscope = R.mipmap.cancer;
        }
        if (zodiac.equalsIgnoreCase("Leo")) {
            horoscope = R.mipmap.leo;
        }
        if (zodiac.equalsIgnoreCase("Virgo")) {
            horoscope = R.mipmap.virgo;
        }
        if (zodiac.equalsIgnoreCase("Libra")) {
            horoscope = R.mipmap.libra;
        }
        if (zodiac.equalsIgnoreCase("Scorpio")) {
            horoscope = R.mipmap.scorpio;
        }
        if (zodiac.equalsIgnoreCase("Sagittarius")) {
            horoscope = R.mipmap.sagitarius;
        }
        return horoscope;
    }


    /**
     * Looks up a drawable field named "gift_" plus agift by reflection, so "1" becomes the field
     * gift_1, and loads that drawable. Returns null when no such field exists.
     */
    public static Drawable get_gift_drawable(Context context, String agift) {
        Drawable gift_drawable = null;
        String rid_g="gift_"+agift;

        Field f_val = null;
        int gift_res_id = 0;
        try {
            // getField only finds public fields. A name without a matching field throws
            // NoSuchFieldException, which is printed and turned into a null result.
            f_val = R.drawable.class.getField(rid_g);
            try {
                // The field is static, so getInt takes null as its instance. The int read is
                // passed to getDrawable as the resource id.
                gift_res_id = f_val.getInt(null);
                if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
                    gift_drawable = context.getDrawable(gift_res_id);
                }else{
                    gift_drawable = ContextCompat.getDrawable(context, gift_res_id);
                }
                return gift_drawable;

            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }

        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }


        return gift_drawable;
    }

    /**
     * Saves the Base64 picture locally first, so get_my_profile_pic_64 returns it at once, then
     * uploads it on a new background thread. The upload result is not reported back, and a failed
     * upload leaves the local copy in place.
     */
    public static void set_my_profile_pic(final Context context,String b64_prof_pic) {
        SharedPreferences pak_shar_pre= context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);

        SharedPreferences.Editor nt_ed=pak_shar_pre.edit();
        nt_ed.putString("my_profile_pic", b64_prof_pic);
        nt_ed.apply();
        // A separate thread is needed because submit_user_profile_pic_to_server does blocking
        // network I/O and this setter may be called from the UI thread.
        Thread prf_p_sbthread = new Thread(() -> {
            try {
                submit_user_profile_pic_to_server(context,b64_prof_pic);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        prf_p_sbthread.start();
    }
    /**
     * Returns the raw Base64 text, or "" when no picture is stored.
     */
    public static String get_my_profile_pic_64(Context context) {
        SharedPreferences pak_shar_pre= context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        return pak_shar_pre.getString("my_profile_pic", "");
    }
    /**
     * Decodes the stored Base64 into a Bitmap. Gives null when nothing is stored or when the bytes
     * are not an image that BitmapFactory can read.
     */
    public static Bitmap get_my_profile_pic_image(Context context) {
        String my_profile_pic64 = get_my_profile_pic_64(context);
        Bitmap decodedByte= null;
        if (my_profile_pic64.equalsIgnoreCase("")) {
            return decodedByte;
        } else {
            // Base64.decode throws IllegalArgumentException for malformed input. That exception is
            // not caught here and reaches the caller.
            byte[] decodedString = Base64.decode(my_profile_pic64, Base64.DEFAULT);
            decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
        }
        return decodedByte;
    }

    /**
     * Returns the decoded picture bytes. Gives an empty array when nothing is stored, or when
     * decoding fails, because the exception is caught and decodedString keeps its initial empty
     * array.
     */
    public static byte[] get_my_profile_pic_array_byte(Context context) {
        String my_profile_pic64 = get_my_profile_pic_64(context);
        byte[] decodedString =new byte[0];
        if (my_profile_pic64.equalsIgnoreCase("")) {
            return decodedString;
        } else {
            try {
                decodedString = Base64.decode(my_profile_pic64, Base64.DEFAULT);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        return decodedString;
    }

    /**
     * Uploads a Base64 payload of type bin_type to the pix server for the registered uid. The
     * reply is not used, and the result is not reported to the caller.
     */
    public static void submit_session_cover_pic_to_server(Context context,String b64,String bin_type) {
        final String user_credted_uid = get_current_uid(context);
        if (!user_credted_uid.equalsIgnoreCase("")) {
            try {

                // This upload uses end_p_pix_server instead of the comm server, so the pix address
                // in bc_end_point must be loaded.
                String f_url = bc_end_point.end_p_pix_server + "/ml_handler/rooms/p_u_prof_act_sess_pic";
                URL url = new URL(f_url);
                HttpURLConnection client = (HttpURLConnection) url.openConnection();
                client.setRequestMethod("POST");

                List<NameValuePair> params = new ArrayList<NameValuePair>(15);
                params.add(new BasicNameValuePair("usrid", user_credted_uid));
                params.add(new BasicNameValuePair("devuid", GlobalVars.dev_uid));
                params.add(new BasicNameValuePair("AppName", context.getPackageName()));
                params.add(new BasicNameValuePair("platform", "Android"));
                params.add(new BasicNameValuePair("vers", GlobalVars.app_version));
                params.add(new BasicNameValuePair("machname", URLEncoder.encode(GlobalVars.device_name, "utf-8")));
                params.add(new BasicNameValuePair("endp", bc_end_point.end_p_autocoding));
                params.add(new BasicNameValuePair("bin_type", bin_type));
                params.add(new BasicNameValuePair("b64", b64));

                OutputStream os = client.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                writer.write(getQuery(params));
                writer.flush();

                writer.close();
                os.close();

                InputStream inputStream = new BufferedInputStream(client.getInputStream());
                String web_reply = convertInputStreamToString(inputStream);

                if (web_reply != null && !web_reply.equalsIgnoreCase("")) {

                }


            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Uploads the profile picture to the pix server after removing spaces and CRLF pairs from the
     * Base64 text.
     */
    public static void submit_user_profile_pic_to_server(Context context, String b64_prof_pic) {
        final String user_credted_uid = get_current_uid(context);
        if (!user_credted_uid.equalsIgnoreCase("")) {
            try {
                // For example, "ab cd\r\nef" becomes "abcdef". A lone "\n" without "\r" is not
                // matched by the second replace and stays in the text.
                b64_prof_pic=b64_prof_pic.replace(" ","");
                b64_prof_pic=b64_prof_pic.replace("\r\n","");

                String f_url = bc_end_point.end_p_pix_server + "/ml_handler/users/p_u_prof_pic_db";
                URL url = new URL(f_url);
                HttpURLConnection client = (HttpURLConnection) url.openConnection();
                client.setRequestMethod("POST");

                List<NameValuePair> params = new ArrayList<NameValuePair>(15);
                params.add(new BasicNameValuePair("usrid", user_credted_uid));
                params.add(new BasicNameValuePair("devuid", GlobalVars.dev_uid));
                params.add(new BasicNameValuePair("AppName", context.getPackageName()));
                params.add(new BasicNameValuePair("platform", "Android"));
                params.add(new BasicNameValuePair("vers", GlobalVars.app_version));
                params.add(new BasicNameValuePair("machname", URLEncoder.encode(GlobalVars.device_name, "utf-8")));
                params.add(new BasicNameValuePair("device_ime", GlobalVars.device_ime));
                params.add(new BasicNameValuePair("device_imsi", GlobalVars.device_imsi));
                params.add(new BasicNameValuePair("b64", b64_prof_pic));

                OutputStream os = client.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                writer.write(getQuery(params));
                writer.flush();

                writer.close();
                os.close();

                InputStream inputStream = new BufferedInputStream(client.getInputStream());
                String web_reply = convertInputStreamToString(inputStream);

                if (web_reply != null && !web_reply.equalsIgnoreCase("")) {

                }


            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Returns the coin balance the server reports for room rid, without caching it. coin_bal stays
     * 0 for no uid, a failure, an empty reply, or a non-numeric reply.
     */
    public static int get_room_coins_balance_from_server(Context context,String rid) {
        final String user_credted_uid = get_current_uid(context);
        int coin_bal=0;
        if (!user_credted_uid.equalsIgnoreCase("")) {
            try {

                String f_url = bc_end_point.end_p_comm_server + "/mlhandler/rooms/g_u_c_bal_b_rid";
                URL url = new URL(f_url);
                HttpURLConnection client = (HttpURLConnection) url.openConnection();
                client.setRequestMethod("POST");

                List<NameValuePair> params = new ArrayList<NameValuePair>(15);
                params.add(new BasicNameValuePair("usrid", user_credted_uid));
                params.add(new BasicNameValuePair("devuid", GlobalVars.dev_uid));
                params.add(new BasicNameValuePair("AppName", context.getPackageName()));
                params.add(new BasicNameValuePair("platform", "Android"));
                params.add(new BasicNameValuePair("vers", GlobalVars.app_version));
                params.add(new BasicNameValuePair("machname", URLEncoder.encode(GlobalVars.device_name, "utf-8")));
                params.add(new BasicNameValuePair("endp", bc_end_point.end_p_autocoding));
                params.add(new BasicNameValuePair("rid", rid));

                OutputStream os = client.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                writer.write(getQuery(params));
                writer.flush();

                writer.close();
                os.close();

                InputStream inputStream = new BufferedInputStream(client.getInputStream());
                String web_reply = convertInputStreamToString(inputStream);

                if (web_reply != null && !web_reply.equalsIgnoreCase("")) {
                    coin_bal=Integer.parseInt(web_reply);
                }


            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return coin_bal;
    }

    public static String convertInputStreamToString(InputStream inputStream) throws IOException {
        // InputStreamReader without a charset uses the platform default, which is UTF-8 on
        // Android.
        BufferedReader bufferedReader = new BufferedReader( new InputStreamReader(inputStream));
        String line = "";
        // result starts as "" and only grows, so this method never returns null. An empty body
        // gives "".
        String result = "";

        // String concatenation per line. Every line of the reply ends up in one string with no
        // separator. The stream is closed even when a read fails.
        try {
            while ((line = bufferedReader.readLine()) != null)
                result += line;
        } finally {
            inputStream.close();
        }
        return result;}

    /**
     * POSTs the fields every request carries (my uid, device, app, version, endpoint set endp)
     * plus extra to f_url, and returns the reply. Blocks, so it must run off the main thread.
     */
    public static String post_with_common_params(Context context, String f_url, String endp, NameValuePair... extra) throws IOException {
        // Unlike the other senders, this one is not gated on a uid, so an empty usrid is sent when
        // the install is unregistered, and I/O errors reach the caller instead of being printed.
        HttpURLConnection client = (HttpURLConnection) new URL(f_url).openConnection();
        client.setRequestMethod("POST");

        List<NameValuePair> params = new ArrayList<NameValuePair>(15);
        params.add(new BasicNameValuePair("usrid", get_current_uid(context)));
        params.add(new BasicNameValuePair("devuid", GlobalVars.dev_uid));
        params.add(new BasicNameValuePair("AppName", context.getPackageName()));
        params.add(new BasicNameValuePair("platform", "Android"));
        params.add(new BasicNameValuePair("vers", GlobalVars.app_version));
        params.add(new BasicNameValuePair("machname", URLEncoder.encode(GlobalVars.device_name, "utf-8")));
        params.add(new BasicNameValuePair("endp", endp));
        // Extra pairs are appended after the common ones in their given order. An extra pair with
        // a common name, such as "endp", makes both values appear in the body.
        for (NameValuePair p : extra) params.add(p);

        OutputStream os = client.getOutputStream();
        BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
        writer.write(getQuery(params));
        writer.flush();
        writer.close();
        os.close();

        return convertInputStreamToString(new BufferedInputStream(client.getInputStream()));
    }

    /**
     * Builds an application/x-www-form-urlencoded body. For example, [("a","1"),("b","x y")] gives
     * "a=1&b=x+y", and an empty list gives "".
     */
    public static String getQuery(List<NameValuePair> params) throws UnsupportedEncodingException {
        StringBuilder result = new StringBuilder();
        boolean first = true;

        for (NameValuePair pair : params)
        {
            // first ensures "&" goes only between pairs, never before the first one.
            if (first)
                first = false;
            else
                result.append("&");

            result.append(URLEncoder.encode(pair.getName(), "UTF-8"));
            result.append("=");
            // URLEncoder.encode throws NullPointerException for a null name or value, so every
            // caller must supply non-null strings.
            result.append(URLEncoder.encode(pair.getValue(), "UTF-8"));
        }

        return result.toString();}

    /**
     * Looks for at most one face and returns true when one is found. Android's FaceDetector only
     * accepts RGB_565 bitmaps, so callers must convert other formats first.
     */
    public static boolean check_for_faces(Context context,Bitmap facebmp) {
        boolean foundfaces=false;
        // The detector is sized from this bitmap, so its size always matches the image passed to
        // findFaces.
        FaceDetector myFaceDetect = new FaceDetector(facebmp.getWidth(), facebmp.getHeight(), 1);
        FaceDetector.Face[] myFace = new FaceDetector.Face[1];
        // With a limit of 1, faces_found can only be 0 or 1.
        int faces_found = myFaceDetect.findFaces(facebmp, myFace);

            if (faces_found>0) {
                foundfaces=true;
            }
        return foundfaces;
    }

    public static boolean isTablet(Context context) {
        // The screen size class is masked out of screenLayout and compared with LARGE. Size
        // classes run 1 for small, 2 for normal, 3 for large and 4 for xlarge, so large and xlarge
        // screens count as tablets and a normal phone (2) does not.
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * Prefers a stored "lang" value. Without one, it returns the device language, for example
     * "en".
     */
    public static String get_lang(Context context) {
        String default_lang=helper_functions.getlocallanguage();
        SharedPreferences pak_shar_pre= context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        // contains() separates a missing key from a stored empty string. A stored "" is returned
        // as "" and does not fall back to the device language.
        if (!pak_shar_pre.contains("lang")) {
            return default_lang;
        }
        return pak_shar_pre.getString("lang", default_lang);
    }

    public static String getlocallanguage() {
        // Gives the lowercase language code of the default locale, for example "fr".
        return Locale.getDefault().getLanguage();
    }

    /**
     * Asks the server whether this user follows the room's owner, and returns the server's reply
     * text unchanged.
     */
    public static String check_if_am_already_following_this_room_owner(final Context context, String r_inst_id_or_uid,String r_inst_id,String received_uid) {
        // "y" is returned for no uid, a failed request, or an empty reply, so callers see "already
        // following" whenever the answer is unknown.
        String following_status="y";
        final String user_credted_uid = helper_functions.get_current_uid(context);
        if (!user_credted_uid.equalsIgnoreCase("")) {
            try {

                String f_url = bc_end_point.end_p_comm_server + "/mlhandler/rooms/check_if_m_following_z_user";
                URL url = new URL(f_url);
                HttpURLConnection client = (HttpURLConnection) url.openConnection();
                client.setRequestMethod("POST");

                // add your data
                List<NameValuePair> params = new ArrayList<NameValuePair>(15);
                params.add(new BasicNameValuePair("usrid", user_credted_uid));
                params.add(new BasicNameValuePair("devuid", GlobalVars.dev_uid));
                params.add(new BasicNameValuePair("AppName", context.getPackageName()));
                params.add(new BasicNameValuePair("platform", "Android"));
                params.add(new BasicNameValuePair("vers", GlobalVars.app_version));
                params.add(new BasicNameValuePair("machname", URLEncoder.encode(GlobalVars.device_name, "utf-8")));
                params.add(new BasicNameValuePair("endp", bc_end_point.end_p_autocoding));
                params.add(new BasicNameValuePair("roomkey", r_inst_id_or_uid));
                params.add(new BasicNameValuePair("r_inst_id", r_inst_id));
                // to_usr_id is only sent when a target user id is given. A null received_uid
                // throws inside the try, and the method returns "y".
                if (!received_uid.equalsIgnoreCase("")) {
                    params.add(new BasicNameValuePair("to_usr_id", received_uid));
                }

                OutputStream os = client.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                writer.write(helper_functions.getQuery(params));
                writer.flush();

                writer.close();
                os.close();

                InputStream inputStream = new BufferedInputStream(client.getInputStream());
                String web_reply = helper_functions.convertInputStreamToString(inputStream);

                if (web_reply != null && !web_reply.equalsIgnoreCase("")) {
                    following_status=web_reply;
                }


            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return following_status;
    }

    /**
     * Adds the room owner to this user's favourites and returns the server reply, or "" when
     * nothing came back. The dialog is dismissed whichever path is taken.
     */
    public static String add_room_owner_to_my_favorite(final Context context, String r_inst_id_or_uid, final String r_inst_id, final String received_uid, ProgressDialog contact_run_dial) {
        String done_add_room_to_fav="";
        final String user_credted_uid = helper_functions.get_current_uid(context);
        if (!user_credted_uid.equalsIgnoreCase("")) {
            try {

                String f_url = bc_end_point.end_p_comm_server + "/mlhandler/rooms/push_rm_to_my_fav_lst";
                URL url = new URL(f_url);
                HttpURLConnection client = (HttpURLConnection) url.openConnection();
                client.setRequestMethod("POST");

                // add your data
                List<NameValuePair> params = new ArrayList<NameValuePair>(15);
                params.add(new BasicNameValuePair("usrid", user_credted_uid));
                params.add(new BasicNameValuePair("devuid", GlobalVars.dev_uid));
                params.add(new BasicNameValuePair("AppName", context.getPackageName()));
                params.add(new BasicNameValuePair("platform", "Android"));
                params.add(new BasicNameValuePair("vers", GlobalVars.app_version));
                params.add(new BasicNameValuePair("machname", URLEncoder.encode(GlobalVars.device_name, "utf-8")));
                params.add(new BasicNameValuePair("endp", bc_end_point.end_p_autocoding));
                params.add(new BasicNameValuePair("roomkey", r_inst_id_or_uid));
                params.add(new BasicNameValuePair("r_inst_id", r_inst_id));
                if (!received_uid.equalsIgnoreCase("")) {
                    params.add(new BasicNameValuePair("to_usr_id", received_uid));
                }

                OutputStream os = client.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                writer.write(helper_functions.getQuery(params));
                writer.flush();

                writer.close();
                os.close();

                InputStream inputStream = new BufferedInputStream(client.getInputStream());
                String web_reply = helper_functions.convertInputStreamToString(inputStream);

                if (web_reply != null && !web_reply.equalsIgnoreCase("")) {
                    done_add_room_to_fav=web_reply;

                }

                // dismiss() may be called from any thread, and calling it on a dialog that is
                // already dismissed does nothing. That is why the repeated calls on the success,
                // failure and final paths are harmless.
                contact_run_dial.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
                contact_run_dial.dismiss();
            }

        }
        contact_run_dial.dismiss();
        return done_add_room_to_fav;
    }

    /**
     * Sends a redeem request for the room id and returns the reply text, or "" for no uid, a
     * failure, or an empty reply.
     */
    public static String redeem_a_live_guest_instance(final Context context, String r_inst_id_or_uid) {
        final String user_credted_uid = helper_functions.get_current_uid(context);
        String done_add_room_to_fav="";
        if (!user_credted_uid.equalsIgnoreCase("")) {
            try {

                String f_url = bc_end_point.end_p_comm_server + "/mlhandler/rooms/redeem_a_live_gu_inst";
                URL url = new URL(f_url);
                HttpURLConnection client = (HttpURLConnection) url.openConnection();
                client.setRequestMethod("POST");

                // add your data
                List<NameValuePair> params = new ArrayList<NameValuePair>(15);
                // This endpoint receives the caller's id under the name uuid, not usrid as most
                // other requests use.
                params.add(new BasicNameValuePair("uuid", user_credted_uid));
                params.add(new BasicNameValuePair("devuid", GlobalVars.dev_uid));
                params.add(new BasicNameValuePair("AppName", context.getPackageName()));
                params.add(new BasicNameValuePair("platform", "Android"));
                params.add(new BasicNameValuePair("vers", GlobalVars.app_version));
                params.add(new BasicNameValuePair("machname", URLEncoder.encode(GlobalVars.device_name, "utf-8")));
                params.add(new BasicNameValuePair("endp", bc_end_point.end_p_autocoding));
                params.add(new BasicNameValuePair("rid", r_inst_id_or_uid));

                OutputStream os = client.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                writer.write(helper_functions.getQuery(params));
                writer.flush();

                writer.close();
                os.close();

                InputStream inputStream = new BufferedInputStream(client.getInputStream());
                String web_reply = helper_functions.convertInputStreamToString(inputStream);

                if (web_reply != null && !web_reply.equalsIgnoreCase("")) {
                    done_add_room_to_fav=web_reply;
                    if (!done_add_room_to_fav.equalsIgnoreCase("done")) {

                    }
                }


            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return done_add_room_to_fav;
    }

    /**
     * Downloads the category list for the current language and caches the raw reply under
     * str_broadcast_cats for get_categories to parse.
     */
    public static void get_categories_list_from_server(final Context context) {
        final String user_credted_uid = helper_functions.get_current_uid(context);
        if (!user_credted_uid.equalsIgnoreCase("")) {
            try {

                String f_url = bc_end_point.end_p_comm_server + "/mlhandler/c_loader/g_cats_lst";
                URL url = new URL(f_url);
                HttpURLConnection client = (HttpURLConnection) url.openConnection();
                client.setRequestMethod("POST");

                // add your data
                List<NameValuePair> params = new ArrayList<NameValuePair>(11);
                params.add(new BasicNameValuePair("usrid", user_credted_uid));
                params.add(new BasicNameValuePair("devuid", GlobalVars.dev_uid));
                params.add(new BasicNameValuePair("AppName", context.getPackageName()));
                params.add(new BasicNameValuePair("platform", "Android"));
                params.add(new BasicNameValuePair("vers", GlobalVars.app_version));
                params.add(new BasicNameValuePair("machname", URLEncoder.encode(GlobalVars.device_name, "utf-8")));
                params.add(new BasicNameValuePair("endp", bc_end_point.end_p_autocoding));
                // The language comes from GlobalVars.get_lang, not from helper_functions.get_lang.
                params.add(new BasicNameValuePair("lang", GlobalVars.get_lang(context)));

                OutputStream os = client.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                writer.write(helper_functions.getQuery(params));
                writer.flush();

                writer.close();
                os.close();

                InputStream inputStream = new BufferedInputStream(client.getInputStream());
                String web_reply = helper_functions.convertInputStreamToString(inputStream);

                // The reply is cached without validation. If it is not a JSON array,
                // get_categories later gets a JSONException and returns an empty list, because the
                // built-in list is only used when the cache is empty.
                if (web_reply != null && !web_reply.equalsIgnoreCase("")) {

                    SharedPreferences pak_shar_pre= context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
                    SharedPreferences.Editor nt_ed=pak_shar_pre.edit();
                    nt_ed.putString("str_broadcast_cats",web_reply);
                    nt_ed.apply();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Parses the cached category JSON, or a built-in list when nothing is cached, into category
     * objects. It keeps "bc" entries always and "vb" entries only when with_vibochannels is true.
     */
    public static ArrayList<category> get_categories(Context context,boolean with_vibochannels) {
        SharedPreferences pak_shar_pre= context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        String json_res_cats=pak_shar_pre.getString("str_broadcast_cats","");
        // The built-in list is only used until get_categories_list_from_server has cached a
        // non-empty reply.
        if (json_res_cats.equalsIgnoreCase("")) {
            json_res_cats="[{\\\"cid\\\":\\\"1\\\",\\\"cn\\\":\\\"Dancing\\\",\\\"cpic\\\":\\\"http://app-backend.example/vbl_cdn/cats/79545731-4610-4558-A6F0-094303A277CA/cat_icn_trans/icn_2.png\\\",\\\"cindex\\\":1,\\\"cisdef\\\":false,\\\"cat_tag\\\":\\\"\\\",\\\"cat_desc\\\":\\\"\\\",\\\"cat_section\\\":\\\"bc\\\"},{\\\"cid\\\":\\\"2\\\",\\\"cn\\\":\\\"Music\\\",\\\"cpic\\\":\\\"http://app-backend.example/vbl_cdn/cats/79545731-4610-4558-A6F0-094303A277CA/cat_icn_trans/icn_8.png\\\",\\\"cindex\\\":2,\\\"cisdef\\\":false,\\\"cat_tag\\\":\\\"\\\",\\\"cat_desc\\\":\\\"\\\",\\\"cat_section\\\":\\\"bc\\\"},{\\\"cid\\\":\\\"3\\\",\\\"cn\\\":\\\"Singing\\\",\\\"cpic\\\":\\\"http://app-backend.example/vbl_cdn/cats/79545731-4610-4558-A6F0-094303A277CA/cat_icn_trans/icn_11.png\\\",\\\"cindex\\\":3,\\\"cisdef\\\":false,\\\"cat_tag\\\":\\\"\\\",\\\"cat_desc\\\":\\\"\\\",\\\"cat_section\\\":\\\"bc\\\"},{\\\"cid\\\":\\\"4\\\",\\\"cn\\\":\\\"Learning\\\",\\\"cpic\\\":\\\"http://app-backend.example/vbl_cdn/cats/79545731-4610-4558-A6F0-094303A277CA/cat_icn_trans/icn_6.png\\\",\\\"cindex\\\":4,\\\"cisdef\\\":false,\\\"cat_tag\\\":\\\"\\\",\\\"cat_desc\\\":\\\"\\\",\\\"cat_section\\\":\\\"bc\\\"},{\\\"cid\\\":\\\"5\\\",\\\"cn\\\":\\\"Gaming\\\",\\\"cpic\\\":\\\"http://app-backend.example/vbl_cdn/cats/79545731-4610-4558-A6F0-094303A277CA/cat_icn_trans/icn_4.png\\\",\\\"cindex\\\":5,\\\"cisdef\\\":false,\\\"cat_tag\\\":\\\"\\\",\\\"cat_desc\\\":\\\"\\\",\\\"cat_section\\\":\\\"bc\\\"},{\\\"cid\\\":\\\"6\\\",\\\"cn\\\":\\\"Social\\\",\\\"cpic\\\":\\\"http://app-backend.example/vbl_cdn/cats/79545731-4610-4558-A6F0-094303A277CA/cat_icn_trans/icn_12.png\\\",\\\"cindex\\\":6,\\\"cisdef\\\":false,\\\"cat_tag\\\":\\\"\\\",\\\"cat_desc\\\":\\\"\\\",\\\"cat_section\\\":\\\"bc\\\"},{\\\"cid\\\":\\\"7\\\",\\\"cn\\\":\\\"Help\\\",\\\"cpic\\\":\\\"http://app-backend.example/vbl_cdn/cats/79545731-4610-4558-A6F0-094303A277CA/cat_icn_trans/icn_5.png\\\",\\\"cindex\\\":7,\\\"cisdef\\\":false,\\\"cat_tag\\\":\\\"\\\",\\\"cat_desc\\\":\\\"\\\",\\\"cat_section\\\":\\\"bc\\\"},{\\\"cid\\\":\\\"8\\\",\\\"cn\\\":\\\"News\\\",\\\"cpic\\\":\\\"http://app-backend.example/vbl_cdn/cats/79545731-4610-4558-A6F0-094303A277CA/cat_icn_trans/icn_9.png\\\",\\\"cindex\\\":8,\\\"cisdef\\\":false,\\\"cat_tag\\\":\\\"\\\",\\\"cat_desc\\\":\\\"\\\",\\\"cat_section\\\":\\\"bc\\\"},{\\\"cid\\\":\\\"9\\\",\\\"cn\\\":\\\"TV\\\",\\\"cpic\\\":\\\"http://app-backend.example/vbl_cdn/cats/79545731-4610-4558-A6F0-094303A277CA/cat_icn_trans/icn_13.png\\\",\\\"cindex\\\":9,\\\"cisdef\\\":false,\\\"cat_tag\\\":\\\"\\\",\\\"cat_desc\\\":\\\"\\\",\\\"cat_section\\\":\\\"bc\\\"},{\\\"cid\\\":\\\"10\\\",\\\"cn\\\":\\\"Radio\\\",\\\"cpic\\\":\\\"http://app-backend.example/vbl_cdn/cats/79545731-4610-4558-A6F0-094303A277CA/cat_icn_trans/icn_10.png\\\",\\\"cindex\\\":10,\\\"cisdef\\\":false,\\\"cat_tag\\\":\\\"\\\",\\\"cat_desc\\\":\\\"\\\",\\\"cat_section\\\":\\\"bc\\\"},{\\\"cid\\\":\\\"11\\\",\\\"cn\\\":\\\"Drama\\\",\\\"cpic\\\":\\\"http://app-backend.example/vbl_cdn/cats/79545731-4610-4558-A6F0-094303A277CA/cat_icn_trans/icn_3.png\\\",\\\"cindex\\\":11,\\\"cisdef\\\":false,\\\"cat_tag\\\":\\\"\\\",\\\"cat_desc\\\":\\\"\\\",\\\"cat_section\\\":\\\"bc\\\"},{\\\"cid\\\":\\\"12\\\",\\\"cn\\\":\\\"Ftiness\\\",\\\"cpic\\\":\\\"http://app-backend.example/vbl_cdn/cats/79545731-4610-4558-A6F0-094303A277CA/cat_icn_trans/icn_14.png\\\",\\\"cindex\\\":12,\\\"cisdef\\\":false,\\\"cat_tag\\\":\\\"\\\",\\\"cat_desc\\\":\\\"\\\",\\\"cat_section\\\":\\\"bc\\\"},{\\\"cid\\\":\\\"13\\\",\\\"cn\\\":\\\"Fashion\\\",\\\"cpic\\\":\\\"http://app-backend.example/vbl_cdn/cats/79545731-4610-4558-A6F0-094303A277CA/cat_icn_trans/icn_15.png\\\",\\\"cindex\\\":13,\\\"cisdef\\\":false,\\\"cat_tag\\\":\\\"\\\",\\\"cat_desc\\\":\\\"\\\",\\\"cat_section\\\":\\\"bc\\\"},{\\\"cid\\\":\\\"14\\\",\\\"cn\\\":\\\"Cars\\\",\\\"cpic\\\":\\\"http://app-backend.example/vbl_cdn/cats/79545731-4610-4558-A6F0-094303A277CA/cat_icn_trans/icn_16.png\\\",\\\"cindex\\\":14,\\\"cisdef\\\":false,\\\"cat_tag\\\":\\\"\\\",\\\"cat_desc\\\":\\\"\\\",\\\"cat_section\\\":\\\"bc\\\"},{\\\"cid\\\":\\\"15\\\",\\\"cn\\\":\\\"Cooking\\\",\\\"cpic\\\":\\\"http://app-backend.example/vbl_cdn/cats/79545731-4610-4558-A6F0-094303A277CA/cat_icn_trans/icn_1.png\\\",\\\"cindex\\\":15,\\\"cisdef\\\":false,\\\"cat_tag\\\":\\\"\\\",\\\"cat_desc\\\":\\\"\\\",\\\"cat_section\\\":\\\"bc\\\"},{\\\"cid\\\":\\\"16\\\",\\\"cn\\\":\\\"Sports\\\",\\\"cpic\\\":\\\"http://app-backend.example/vbl_cdn/cats/79545731-4610-4558-A6F0-094303A277CA/cat_icn_trans/icn_17.png\\\",\\\"cindex\\\":16,\\\"cisdef\\\":false,\\\"cat_tag\\\":\\\"\\\",\\\"cat_desc\\\":\\\"\\\",\\\"cat_section\\\":\\\"bc\\\"},{\\\"cid\\\":\\\"17\\\",\\\"cn\\\":\\\"Tech\\\",\\\"cpic\\\":\\\"http://app-backend.example/vbl_cdn/cats/79545731-4610-4558-A6F0-094303A277CA/cat_icn_trans/icn_18.png\\\",\\\"cindex\\\":17,\\\"cisdef\\\":false,\\\"cat_tag\\\":\\\"\\\",\\\"cat_desc\\\":\\\"\\\",\\\"cat_section\\\":\\\"bc\\\"},{\\\"cid\\\":\\\"18\\\",\\\"cn\\\":\\\"Funny\\\",\\\"cpic\\\":\\\"http://app-backend.example/vbl_cdn/cats/79545731-4610-4558-A6F0-094303A277CA/cat_icn_trans/icn_19.png\\\",\\\"cindex\\\":18,\\\"cisdef\\\":false,\\\"cat_tag\\\":\\\"\\\",\\\"cat_desc\\\":\\\"\\\",\\\"cat_section\\\":\\\"bc\\\"},{\\\"cid\\\":\\\"19\\\",\\\"cn\\\":\\\"Beauty\\\",\\\"cpic\\\":\\\"http://app-backend.example/vbl_cdn/cats/79545731-4610-4558-A6F0-094303A277CA/cat_icn_trans/icn_7.png\\\",\\\"cindex\\\":19,\\\"cisdef\\\":false,\\\"cat_tag\\\":\\\"\\\",\\\"cat_desc\\\":\\\"\\\",\\\"cat_section\\\":\\\"bc\\\"},{\\\"cid\\\":\\\"20\\\",\\\"cn\\\":\\\"Chat\\\",\\\"cpic\\\":\\\"http://app-backend.example/vbl_cdn/cats/79545731-4610-4558-A6F0-094303A277CA/cat_icn_trans/icn_20.png\\\",\\\"cindex\\\":20,\\\"cisdef\\\":true,\\\"cat_tag\\\":\\\"\\\",\\\"cat_desc\\\":\\\"\\\",\\\"cat_section\\\":\\\"bc\\\"},{\\\"cid\\\":\\\"21\\\",\\\"cn\\\":\\\"Other\\\",\\\"cpic\\\":\\\"http://app-backend.example/vbl_cdn/cats/79545731-4610-4558-A6F0-094303A277CA/cat_icn_trans/icn_21.png\\\",\\\"cindex\\\":21,\\\"cisdef\\\":false,\\\"cat_tag\\\":\\\"\\\",\\\"cat_desc\\\":\\\"\\\",\\\"cat_section\\\":\\\"bc\\\"},{\\\"cid\\\":\\\"23\\\",\\\"cn\\\":\\\"Vibo Channels\\\",\\\"cpic\\\":\\\"http://app-backend.example/vbl_cdn/cats/79545731-4610-4558-A6F0-094303A277CA/cat_icn_trans/vb_l.png\\\",\\\"cindex\\\":23,\\\"cisdef\\\":false,\\\"cat_tag\\\":\\\"Discover\\\",\\\"cat_desc\\\":\\\"\\\",\\\"cat_section\\\":\\\"vb\\\"}]";
            // The built-in text has a backslash before each quote. Removing every backslash turns
            // each \" into a plain quote, so the text becomes valid JSON. This only runs on the
            // built-in list, never on cached server replies.
            json_res_cats=json_res_cats.replace("\\","");
            // A setting points the built-in icons' host at this machine; default: the fixed host.
            json_res_cats=json_res_cats.replace("http://app-backend.example", System.getProperty("vibolive.http_server", "http://app-backend.example"));
        }
        // A JSONException from the array constructor leaves this list empty. The opt getters do
        // not throw, so a list that parses is read completely.
        ArrayList<category> cats_col= new ArrayList<>();
        try {
            JSONArray jsonArr_cats = new JSONArray(json_res_cats);

            int i;
            for (i = 0; i <= jsonArr_cats.length() - 1; i++) {
                JSONObject j_cat = jsonArr_cats.optJSONObject(i);
                category aCateg= new category();
                aCateg.cid=j_cat.optString("cid");
                aCateg.cn=j_cat.optString("cn");
                aCateg.cpic=j_cat.optString("cpic");
                aCateg.cindex=j_cat.optInt("cindex");
                aCateg.cisdef=j_cat.optBoolean("cisdef");
                aCateg.cat_tag=j_cat.optString("cat_tag");
                aCateg.cat_desc=j_cat.optString("cat_desc");
                aCateg.cat_section=j_cat.optString("cat_section");
                // Sections are matched ignoring case, and entries in any other section are
                // dropped. With the built-in list, false gives 21 entries (cid 1 to 21) and true
                // gives 22, adding cid 23.
                if (aCateg.cat_section.equalsIgnoreCase("bc")) {
                    cats_col.add(aCateg);
                }
                if (with_vibochannels) {
                    if (aCateg.cat_section.equalsIgnoreCase("vb")) {
                        cats_col.add(aCateg);
                    }
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return cats_col;
    }

    /**
     * Asks the pix server whether this user has a profile picture stored there, and uploads the
     * local one when the server answers "n".
     */
    public static void refresh_the_pic_pic(final Context context) {
        final String user_credted_uid = helper_functions.get_current_uid(context);
        if (!user_credted_uid.equalsIgnoreCase("")) {
            try {

                String f_url = bc_end_point.end_p_pix_server + "/ml_handler/users/chk__if_exsst_p_u_prof_pic_db";
                URL url = new URL(f_url);
                HttpURLConnection client = (HttpURLConnection) url.openConnection();
                client.setRequestMethod("POST");

                // add your data
                List<NameValuePair> params = new ArrayList<NameValuePair>(15);
                params.add(new BasicNameValuePair("usrid", user_credted_uid));
                params.add(new BasicNameValuePair("devuid", GlobalVars.dev_uid));
                params.add(new BasicNameValuePair("AppName", context.getPackageName()));
                params.add(new BasicNameValuePair("platform", "Android"));
                params.add(new BasicNameValuePair("vers", GlobalVars.app_version));
                params.add(new BasicNameValuePair("machname", URLEncoder.encode(GlobalVars.device_name, "utf-8")));

                OutputStream os = client.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                writer.write(helper_functions.getQuery(params));
                writer.flush();

                writer.close();
                os.close();

                InputStream inputStream = new BufferedInputStream(client.getInputStream());
                String web_reply = helper_functions.convertInputStreamToString(inputStream);

                if (web_reply != null && !web_reply.equalsIgnoreCase("")) {
                    // The upload runs on this same thread and blocks until it finishes. If no
                    // local picture is stored, an empty b64 value is sent.
                    if (web_reply.equalsIgnoreCase("n")) {
                       //push here my local pic
                        helper_functions.submit_user_profile_pic_to_server(context, helper_functions.get_my_profile_pic_64(context));
                    }

                }


            } catch (Exception e) {
                e.printStackTrace();
            }


        }

    }

    /**
     * Reports user whomId, with reason rsnId, source type and instance id, to the comm server. The
     * dialog is dismissed whether or not the request succeeds.
     */
    public static void send_a_report_to_srv(final Context context, final String whomId, final String instIdOrUserId, final int rsnId, final String source_type, final ProgressDialog contact_run_dial) {
        final String user_credted_uid = helper_functions.get_current_uid(context);
        if (!user_credted_uid.equalsIgnoreCase("")) {
            try {

                String f_url = bc_end_point.end_p_comm_server + "/mlhandler/mine_dz/rpt_a_usr_f_rsn";
                URL url = new URL(f_url);
                HttpURLConnection client = (HttpURLConnection) url.openConnection();
                client.setRequestMethod("POST");

                // add your data
                List<NameValuePair> params = new ArrayList<NameValuePair>(15);
                params.add(new BasicNameValuePair("usrid", user_credted_uid));
                params.add(new BasicNameValuePair("devuid", GlobalVars.dev_uid));
                params.add(new BasicNameValuePair("AppName", context.getPackageName()));
                params.add(new BasicNameValuePair("platform", "Android"));
                params.add(new BasicNameValuePair("vers", GlobalVars.app_version));
                params.add(new BasicNameValuePair("machname", URLEncoder.encode(GlobalVars.device_name, "utf-8")));
                params.add(new BasicNameValuePair("endp", bc_end_point.end_p_autocoding));
                params.add(new BasicNameValuePair("r_u_id", whomId));
                // The reason is sent as decimal text, for example 3 becomes "3".
                params.add(new BasicNameValuePair("rsn", String.valueOf(rsnId)));
                params.add(new BasicNameValuePair("r_srouce", source_type));
                params.add(new BasicNameValuePair("r_inst", instIdOrUserId));

                OutputStream os = client.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                writer.write(helper_functions.getQuery(params));
                writer.flush();

                writer.close();
                os.close();

                InputStream inputStream = new BufferedInputStream(client.getInputStream());
                String web_reply = helper_functions.convertInputStreamToString(inputStream);

                if (web_reply != null && !web_reply.equalsIgnoreCase("")) {
                    ;

                }
                contact_run_dial.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
                contact_run_dial.dismiss();
            }


        }
        contact_run_dial.dismiss();
    }

    /**
     * Sends a prohibit request for whomId with the same reason and source fields as a report but
     * without an instance id, then dismisses the dialog.
     */
    public static void send_a_prohibit_req_to_srv(final Context context, final String whomId,final int rsnId,final String source_type,final ProgressDialog contact_run_dial) {
        final String user_credted_uid = helper_functions.get_current_uid(context);
        if (!user_credted_uid.equalsIgnoreCase("")) {
            try {

                String f_url = bc_end_point.end_p_comm_server + "/mlhandler/mine_dz/phbt_a_usr_f";
                URL url = new URL(f_url);
                HttpURLConnection client = (HttpURLConnection) url.openConnection();
                client.setRequestMethod("POST");

                // add your data
                List<NameValuePair> params = new ArrayList<NameValuePair>(15);
                params.add(new BasicNameValuePair("usrid", user_credted_uid));
                params.add(new BasicNameValuePair("devuid", GlobalVars.dev_uid));
                params.add(new BasicNameValuePair("AppName", context.getPackageName()));
                params.add(new BasicNameValuePair("platform", "Android"));
                params.add(new BasicNameValuePair("vers", GlobalVars.app_version));
                params.add(new BasicNameValuePair("machname", URLEncoder.encode(GlobalVars.device_name, "utf-8")));
                params.add(new BasicNameValuePair("endp", bc_end_point.end_p_autocoding));
                params.add(new BasicNameValuePair("r_u_id", whomId));
                params.add(new BasicNameValuePair("rsn", String.valueOf(rsnId)));
                params.add(new BasicNameValuePair("r_srouce", source_type));

                OutputStream os = client.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                writer.write(helper_functions.getQuery(params));
                writer.flush();

                writer.close();
                os.close();

                InputStream inputStream = new BufferedInputStream(client.getInputStream());
                String web_reply = helper_functions.convertInputStreamToString(inputStream);

                if (web_reply != null && !web_reply.equalsIgnoreCase("")) {;

                }
                contact_run_dial.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
                contact_run_dial.dismiss();
            }


        }
        contact_run_dial.dismiss();
    }

    /**
     * Posts the_scale as sts_status with only the uid, device uid and platform fields. It sends no
     * app name, version or endpoint code.
     */
    public static void sync_device_status_synch(final Context context, final String the_scale) {
        final String user_credted_uid = helper_functions.get_current_uid(context);
        if (!user_credted_uid.equalsIgnoreCase("")) {
            try {

                String f_url = bc_end_point.end_p_comm_server + "/mlhandler/c_poper/p_u_stss_t_db";
                URL url = new URL(f_url);
                HttpURLConnection client = (HttpURLConnection) url.openConnection();
                client.setRequestMethod("POST");

                // add your data
                List<NameValuePair> params = new ArrayList<NameValuePair>(11);
                params.add(new BasicNameValuePair("usrid", user_credted_uid));
                params.add(new BasicNameValuePair("devuid", GlobalVars.dev_uid));
                params.add(new BasicNameValuePair("platform", "Android"));
                params.add(new BasicNameValuePair("sts_status", the_scale));

                OutputStream os = client.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                writer.write(helper_functions.getQuery(params));
                writer.flush();

                writer.close();
                os.close();

                InputStream inputStream = new BufferedInputStream(client.getInputStream());
                String web_reply = helper_functions.convertInputStreamToString(inputStream);

                if (web_reply != null && !web_reply.equalsIgnoreCase("")) {;

                }

            } catch (Exception e) {
                e.printStackTrace();
            }


        }
    }

    /**
     * Stores the last upvote value as text, with no format check.
     */
    public static void set_my_latest_upvote(Context context,String upvote_val) {
        SharedPreferences pak_shar_pre= context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor nt_ed=pak_shar_pre.edit();
        nt_ed.putString("my_latest_upvote", upvote_val);
        nt_ed.apply();

    }

    /**
     * Returns "" until set_my_latest_upvote has stored a value.
     */
    public static String get_my_latest_upvote(Context context) {
        SharedPreferences pak_shar_pre= context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        return pak_shar_pre.getString("my_latest_upvote", "");
    }

    /**
     * Posts the room instance id to a c_pusher path with only uid, device uid and platform. The
     * overload below takes a Live_Room instead, and a literal null second argument does not
     * compile because it fits both.
     */
    public static void send_lve_notif(final Context context, final String r_inst_id) {
        final String user_credted_uid = helper_functions.get_current_uid(context);
        if (!user_credted_uid.equalsIgnoreCase("")) {
            try {

                String f_url = bc_end_point.end_p_comm_server + "/mlhandler/c_pusher/wakop_mi_faulauwrs_b_psh";
                URL url = new URL(f_url);
                HttpURLConnection client = (HttpURLConnection) url.openConnection();
                client.setRequestMethod("POST");

                // add your data
                List<NameValuePair> params = new ArrayList<NameValuePair>(15);
                params.add(new BasicNameValuePair("usrid", user_credted_uid));
                params.add(new BasicNameValuePair("devuid", GlobalVars.dev_uid));
                params.add(new BasicNameValuePair("platform", "Android"));
                params.add(new BasicNameValuePair("r_inst", r_inst_id));

                OutputStream os = client.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                writer.write(helper_functions.getQuery(params));
                writer.flush();

                writer.close();
                os.close();

                InputStream inputStream = new BufferedInputStream(client.getInputStream());
                String web_reply = helper_functions.convertInputStreamToString(inputStream);

                if (web_reply != null && !web_reply.equalsIgnoreCase("")) {;

                }

            } catch (Exception e) {
                e.printStackTrace();
            }


        }
    }

    /**
     * Fetches the message price as text and returns it without parsing.
     */
    public static String get_msg_price(final Context context) {
        // "1" is also returned when no uid is registered or when the request fails, not only for
        // an empty reply.
        String msgprice="1";
        final String user_credted_uid = helper_functions.get_current_uid(context);
        if (!user_credted_uid.equalsIgnoreCase("")) {
            try {

                String f_url = bc_end_point.end_p_comm_server + "/mlhandler/chts/g_za_sms_prc";
                URL url = new URL(f_url);
                HttpURLConnection client = (HttpURLConnection) url.openConnection();
                client.setRequestMethod("POST");

                // add your data
                List<NameValuePair> params = new ArrayList<NameValuePair>(15);
                params.add(new BasicNameValuePair("usrid", user_credted_uid));
                params.add(new BasicNameValuePair("devuid", GlobalVars.dev_uid));
                params.add(new BasicNameValuePair("AppName", context.getPackageName()));
                params.add(new BasicNameValuePair("platform", "Android"));
                params.add(new BasicNameValuePair("vers", GlobalVars.app_version));
                params.add(new BasicNameValuePair("machname", URLEncoder.encode(GlobalVars.device_name, "utf-8")));
                params.add(new BasicNameValuePair("endp", bc_end_point.end_p_autocoding));

                OutputStream os = client.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                writer.write(helper_functions.getQuery(params));
                writer.flush();

                writer.close();
                os.close();

                InputStream inputStream = new BufferedInputStream(client.getInputStream());
                String web_reply = helper_functions.convertInputStreamToString(inputStream);

                // An empty reply keeps the price at "1".
                if (web_reply != null && !web_reply.equalsIgnoreCase("")) {
                    msgprice=web_reply;

                }

            } catch (Exception e) {
                e.printStackTrace();
            }


        }
        return msgprice;
    }

    /**
     * Sends a text message from this user to receiver and returns the server reply, or "" on
     * failure. The dialog is dismissed on every path.
     */
    public static String submit_msg_to_peer(final Context context, Live_User receiver, String message, String message_r_id, String msgtype, ProgressDialog contact_run_dial) {
        String chacters_submited="";
        final String user_credted_uid = helper_functions.get_current_uid(context);
        if (!user_credted_uid.equalsIgnoreCase("")) {
            try {

                String f_url = bc_end_point.end_p_comm_server + "/mlhandler/chts/submit_msg_to_peer";
                URL url = new URL(f_url);
                HttpURLConnection client = (HttpURLConnection) url.openConnection();
                client.setRequestMethod("POST");

                // add your data
                List<NameValuePair> params = new ArrayList<NameValuePair>(15);
                params.add(new BasicNameValuePair("usrid", user_credted_uid));
                params.add(new BasicNameValuePair("devuid", GlobalVars.dev_uid));
                params.add(new BasicNameValuePair("AppName", context.getPackageName()));
                params.add(new BasicNameValuePair("platform", "Android"));
                params.add(new BasicNameValuePair("vers", GlobalVars.app_version));
                params.add(new BasicNameValuePair("machname", URLEncoder.encode(GlobalVars.device_name, "utf-8")));
                params.add(new BasicNameValuePair("endp", bc_end_point.end_p_autocoding));
                // The sender id s_id repeats the usrid value. The target id comes from
                // receiver.autocoding, so a null receiver throws inside the try and the method
                // returns "".
                params.add(new BasicNameValuePair("s_id", user_credted_uid));
                params.add(new BasicNameValuePair("t_id", receiver.autocoding));
                params.add(new BasicNameValuePair("msg", message));
                params.add(new BasicNameValuePair("msg_rep_f_id", message_r_id));
                params.add(new BasicNameValuePair("msgtpy", msgtype));

                OutputStream os = client.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                writer.write(helper_functions.getQuery(params));
                writer.flush();

                writer.close();
                os.close();

                InputStream inputStream = new BufferedInputStream(client.getInputStream());
                String web_reply = helper_functions.convertInputStreamToString(inputStream);

                if (web_reply != null && !web_reply.equalsIgnoreCase("")) {
                    chacters_submited=web_reply;

                }
                contact_run_dial.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
                contact_run_dial.dismiss();
            }


        }
        contact_run_dial.dismiss();
        return chacters_submited;
    }

    /**
     * Sends the same fields as submit_msg_to_peer to a separate with_ack path and returns its
     * reply, or "".
     */
    public static String submit_msg_to_peer_with_ack(final Context context, Live_User receiver, final String message, String message_r_id, String msgtype, ProgressDialog contact_run_dial) {
        String chacters_submited="";
        final String user_credted_uid = helper_functions.get_current_uid(context);
        if (!user_credted_uid.equalsIgnoreCase("")) {
            try {

                String f_url = bc_end_point.end_p_comm_server + "/mlhandler/chts/submit_msg_to_peer_with_ack";
                URL url = new URL(f_url);
                HttpURLConnection client = (HttpURLConnection) url.openConnection();
                client.setRequestMethod("POST");

                // add your data
                List<NameValuePair> params = new ArrayList<NameValuePair>(15);
                params.add(new BasicNameValuePair("usrid", user_credted_uid));
                params.add(new BasicNameValuePair("devuid", GlobalVars.dev_uid));
                params.add(new BasicNameValuePair("AppName", context.getPackageName()));
                params.add(new BasicNameValuePair("platform", "Android"));
                params.add(new BasicNameValuePair("vers", GlobalVars.app_version));
                params.add(new BasicNameValuePair("machname", URLEncoder.encode(GlobalVars.device_name, "utf-8")));
                params.add(new BasicNameValuePair("endp", bc_end_point.end_p_autocoding));
                params.add(new BasicNameValuePair("s_id", user_credted_uid));
                params.add(new BasicNameValuePair("t_id", receiver.autocoding));
                params.add(new BasicNameValuePair("msg", message));
                params.add(new BasicNameValuePair("msg_rep_f_id", message_r_id));
                params.add(new BasicNameValuePair("msgtpy", msgtype));

                OutputStream os = client.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                writer.write(helper_functions.getQuery(params));
                writer.flush();

                writer.close();
                os.close();

                InputStream inputStream = new BufferedInputStream(client.getInputStream());
                String web_reply = helper_functions.convertInputStreamToString(inputStream);

                if (web_reply != null && !web_reply.equalsIgnoreCase("")) {
                    chacters_submited=web_reply;
                }
                contact_run_dial.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
                contact_run_dial.dismiss();
            }


        }
        contact_run_dial.dismiss();
        return chacters_submited;
    }

    /**
     * Sends a binary payload to the pix server through the same field names as a text message.
     * bin_txt goes in msg and bin_type in msgtpy.
     */
    public static String submit_bin_to_peer_with_ack(final Context context, Live_User receiver,String bin_txt,String msg_r_id,String bin_type,ProgressDialog contact_run_dial) {
        String chacters_submited="";
        final String user_credted_uid = helper_functions.get_current_uid(context);
        if (!user_credted_uid.equalsIgnoreCase("")) {
            try {

                String f_url = bc_end_point.end_p_pix_server + "/ml_handler/chts/submit_msg_to_peer_with_ack";
                URL url = new URL(f_url);
                HttpURLConnection client = (HttpURLConnection) url.openConnection();
                client.setRequestMethod("POST");

                // add your data
                List<NameValuePair> params = new ArrayList<NameValuePair>(15);
                params.add(new BasicNameValuePair("usrid", user_credted_uid));
                params.add(new BasicNameValuePair("devuid", GlobalVars.dev_uid));
                params.add(new BasicNameValuePair("AppName", context.getPackageName()));
                params.add(new BasicNameValuePair("platform", "Android"));
                params.add(new BasicNameValuePair("vers", GlobalVars.app_version));
                params.add(new BasicNameValuePair("machname", URLEncoder.encode(GlobalVars.device_name, "utf-8")));
                params.add(new BasicNameValuePair("endp", bc_end_point.end_p_autocoding));
                params.add(new BasicNameValuePair("s_id", user_credted_uid));
                params.add(new BasicNameValuePair("t_id", receiver.autocoding));
                params.add(new BasicNameValuePair("msg", bin_txt));
                params.add(new BasicNameValuePair("msg_rep_f_id", msg_r_id));
                params.add(new BasicNameValuePair("msgtpy", bin_type));

                OutputStream os = client.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                writer.write(helper_functions.getQuery(params));
                writer.flush();

                writer.close();
                os.close();

                InputStream inputStream = new BufferedInputStream(client.getInputStream());
                String web_reply = helper_functions.convertInputStreamToString(inputStream);

                if (web_reply != null && !web_reply.equalsIgnoreCase("")) {
                    chacters_submited=web_reply;
                }
                contact_run_dial.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
                contact_run_dial.dismiss();
            }


        }
        contact_run_dial.dismiss();
        return chacters_submited;
    }

    /**
     * Posts the room instance's autocoding and its owner's uuid to the rooms path. The reply is
     * not used.
     */
    public static void send_lve_notif(final Context context, final Live_Room r_to_lve) {
        final String user_credted_uid = helper_functions.get_current_uid(context);
        if (!user_credted_uid.equalsIgnoreCase("")) {
            try {

                String f_url = bc_end_point.end_p_comm_server + "/mlhandler/rooms/a_a_sc_trans";
                URL url = new URL(f_url);
                HttpURLConnection client = (HttpURLConnection) url.openConnection();
                client.setRequestMethod("POST");

                // add your data
                List<NameValuePair> params = new ArrayList<NameValuePair>(15);
                params.add(new BasicNameValuePair("usrid", user_credted_uid));
                params.add(new BasicNameValuePair("devuid", GlobalVars.dev_uid));
                params.add(new BasicNameValuePair("AppName", context.getPackageName()));
                params.add(new BasicNameValuePair("platform", "Android"));
                params.add(new BasicNameValuePair("vers", GlobalVars.app_version));
                params.add(new BasicNameValuePair("machname", URLEncoder.encode(GlobalVars.device_name, "utf-8")));
                params.add(new BasicNameValuePair("endp", bc_end_point.end_p_autocoding));
                params.add(new BasicNameValuePair("r_inst_id", r_to_lve.autocoding));
                params.add(new BasicNameValuePair("t_usrid", r_to_lve.uuid));

                OutputStream os = client.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                writer.write(helper_functions.getQuery(params));
                writer.flush();

                writer.close();
                os.close();

                InputStream inputStream = new BufferedInputStream(client.getInputStream());
                String web_reply = helper_functions.convertInputStreamToString(inputStream);

                if (web_reply != null && !web_reply.equalsIgnoreCase("")) {;

                }

            } catch (Exception e) {
                e.printStackTrace();
            }


        }
    }

    /**
     * Returns the unread message count as the server's text, without parsing. It stays "0" for no
     * uid, a failure, or an empty reply.
     */
    public static String check_my_unread_msg_inbox_count(final Context context) {
        String new_msg_score="0";
        final String user_credted_uid = helper_functions.get_current_uid(context);
        if (!user_credted_uid.equalsIgnoreCase("")) {
            try {
                String f_url = bc_end_point.end_p_comm_server + "/mlhandler/chts/gmuchtcnt";
                URL url = new URL(f_url);
                HttpURLConnection client = (HttpURLConnection) url.openConnection();
                client.setRequestMethod("POST");

                // add your data
                List<NameValuePair> params = new ArrayList<NameValuePair>(11);
                params.add(new BasicNameValuePair("usrid", user_credted_uid));
                params.add(new BasicNameValuePair("devuid", GlobalVars.dev_uid));
                params.add(new BasicNameValuePair("AppName", context.getPackageName()));
                params.add(new BasicNameValuePair("platform", "Android"));
                params.add(new BasicNameValuePair("vers", GlobalVars.app_version));
                params.add(new BasicNameValuePair("machname", URLEncoder.encode(GlobalVars.device_name, "utf-8")));

                OutputStream os = client.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                writer.write(helper_functions.getQuery(params));
                writer.flush();

                writer.close();
                os.close();

                InputStream inputStream = new BufferedInputStream(client.getInputStream());
                String web_reply = helper_functions.convertInputStreamToString(inputStream);

                if (web_reply != null && !web_reply.equalsIgnoreCase("")) {
                    new_msg_score=web_reply;
                }


            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return new_msg_score;
    }

    /**
     * Fetches the user's permission flags and countdown value into a new User_Server_Rules_Status.
     * The object is returned even when the request fails, in which case its fields keep their
     * initial values.
     */
    public static User_Server_Rules_Status check_my_prof_status(final Context context, ProgressDialog pbar) {
        final String user_credted_uid = helper_functions.get_current_uid(context);
        User_Server_Rules_Status my_final_stat= new User_Server_Rules_Status();
        if (!user_credted_uid.equalsIgnoreCase("")) {
            try {

                String f_url = bc_end_point.end_p_comm_server + "/mlhandler/mine_dz/chk_mii_prof_sttaus";
                URL url = new URL(f_url);
                HttpURLConnection client = (HttpURLConnection) url.openConnection();
                client.setRequestMethod("POST");

                // add your data
                List<NameValuePair> params = new ArrayList<NameValuePair>(15);
                params.add(new BasicNameValuePair("usrid", user_credted_uid));
                params.add(new BasicNameValuePair("devuid", GlobalVars.dev_uid));
                params.add(new BasicNameValuePair("AppName", context.getPackageName()));
                params.add(new BasicNameValuePair("platform", "Android"));
                params.add(new BasicNameValuePair("vers", GlobalVars.app_version));
                params.add(new BasicNameValuePair("machname", URLEncoder.encode(GlobalVars.device_name, "utf-8")));
                params.add(new BasicNameValuePair("lang", GlobalVars.get_lang(context)));

                OutputStream os = client.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                writer.write(helper_functions.getQuery(params));
                writer.flush();

                writer.close();
                os.close();

                InputStream inputStream = new BufferedInputStream(client.getInputStream());
                String web_reply = helper_functions.convertInputStreamToString(inputStream);

                if (web_reply != null && !web_reply.equalsIgnoreCase("")) {
                    // Only the first array element is read. An empty array makes optJSONObject(0)
                    // return null, the next call throws NullPointerException, and the catch keeps
                    // the defaults.
                    JSONArray jsa_len = new JSONArray(web_reply);
                    JSONObject jj_dmm = jsa_len.optJSONObject(0);

                    // optString gives "" for a missing key and optInt gives 0, so a partial reply
                    // still fills every field.
                    my_final_stat.GO_LIVE_STATUS=jj_dmm.optString("GO_LIVE_STATUS");
                    my_final_stat.GO_RANDOM_CALLS_STATUS=jj_dmm.optString("GO_RANDOM_CALLS_STATUS");
                    my_final_stat.WATCHING_A_ROOM_STATUS=jj_dmm.optString("WATCHING_A_ROOM_STATUS");
                    my_final_stat.REPORTING_A_USER_STATUS=jj_dmm.optString("REPORTING_A_USER_STATUS");
                    my_final_stat.WATCHING_A_PROFILE_STATUS=jj_dmm.optString("WATCHING_A_PROFILE_STATUS");
                    my_final_stat.COMMENTING_A_ROOM_STATUS=jj_dmm.optString("COMMENTING_A_ROOM_STATUS");
                    my_final_stat.SENDING_A_GIFT_STATUS=jj_dmm.optString("SENDING_A_GIFT_STATUS");
                    my_final_stat.FOLLOW_A_USER_STATUS=jj_dmm.optString("FOLLOW_A_USER_STATUS");
                    my_final_stat.GET_MORE_DIAMONDS_STATUS=jj_dmm.optString("GET_MORE_DIAMONDS_STATUS");
                    my_final_stat.SENDING_A_FEEDBACK_STATUS=jj_dmm.optString("SENDING_A_FEEDBACK_STATUS");
                    my_final_stat.QUICK_FIX_ADMIN_MESSAGE=jj_dmm.optString("QUICK_FIX_ADMIN_MESSAGE");
                    my_final_stat.c_dwn_val=jj_dmm.optInt("c_dwn_val");
                }
                pbar.dismiss();

            } catch (Exception e) {
                e.printStackTrace();
                pbar.dismiss();
            }
        }
        pbar.dismiss();
        return my_final_stat;
    }

    /**
     * Loads the conversation with client_uuid as a list of live_chat objects. The list is empty
     * when there is no uid, the reply is empty, or it is not a JSON array.
     */
    public static List<live_chat> get_conv_chts(final Context context, final String client_uuid, final String client_autco) {
        final String user_credted_uid = helper_functions.get_current_uid(context);
        // The language is read through helper_functions.get_lang and sent as cur_lng.
        String cur_lng=helper_functions.get_lang(context);
        List<live_chat> updated_msgs = new ArrayList<>();
        if (!user_credted_uid.equalsIgnoreCase("")) {
            try {

                String f_url = bc_end_point.end_p_comm_server+ "/mlhandler/chts/git_conv_chts";
                URL url = new URL(f_url);
                HttpURLConnection client = (HttpURLConnection) url.openConnection();
                client.setRequestMethod("POST");

                // add your data
                List<NameValuePair> params = new ArrayList<NameValuePair>(15);
                params.add(new BasicNameValuePair("usrid", user_credted_uid));
                params.add(new BasicNameValuePair("devuid", GlobalVars.dev_uid));
                params.add(new BasicNameValuePair("machname", URLEncoder.encode(GlobalVars.device_name, "utf-8")));
                params.add(new BasicNameValuePair("vers", GlobalVars.app_version));
                params.add(new BasicNameValuePair("AppName", context.getPackageName()));
                params.add(new BasicNameValuePair("platform", "Android"));
                params.add(new BasicNameValuePair("cur_lng", cur_lng));
                params.add(new BasicNameValuePair("endp", bc_end_point.end_p_autocoding));
                params.add(new BasicNameValuePair("dst_uuid", client_uuid));
                // dst_autc is only sent when it is non-empty, so the server falls back to dst_uuid
                // alone.
                if (!client_autco.equalsIgnoreCase("")) {
                    params.add(new BasicNameValuePair("dst_autc", client_autco));
                }

                OutputStream os = client.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                writer.write(helper_functions.getQuery(params));
                writer.flush();
                writer.close();
                os.close();

                InputStream inputStream = new BufferedInputStream(client.getInputStream());
                String web_reply = helper_functions.convertInputStreamToString(inputStream);

                if (web_reply != null && !web_reply.equalsIgnoreCase("")) {

                    JSONArray jsa_len = new JSONArray(web_reply);
                    int i;
                    // A non-object element makes optJSONObject return null, and reading from it
                    // throws. The catch then returns the messages added up to that point.
                    for (i = 0; i <= jsa_len.length() - 1; i++) {
                        JSONObject j_i_m = jsa_len.optJSONObject(i);

                        live_chat a_m = new live_chat();

                        a_m.autocoding=j_i_m.optString("autocoding");
                        a_m.c_uuid=j_i_m.optString("c_uuid");
                        a_m.c_from_uuid=j_i_m.optString("c_from_uuid");
                        a_m.c_msg_text=j_i_m.optString("c_msg_text");
                        a_m.c_msg_stamp=j_i_m.optString("c_msg_stamp");
                        a_m.c_msg_from_country=j_i_m.optString("c_msg_from_country");
                        a_m.c_msg_from_ip=j_i_m.optString("c_msg_from_ip");
                        a_m.c_msg_isb=j_i_m.optString("c_msg_isb");
                        a_m.c_msg_to_uuid=j_i_m.optString("c_msg_to_uuid");
                        a_m.c_msg_repl_tou=j_i_m.optString("c_msg_repl_tou");
                        a_m.c_msg_sen_name=j_i_m.optString("c_msg_sen_name");
                        a_m.c_msg_type=j_i_m.optString("c_msg_type");


                        updated_msgs.add(a_m);

                    }
                }


            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return updated_msgs;
    }

    /**
     * Asks the server to delete the conversation with client_uuid, using the same fields as
     * get_conv_chts. The reply is not used, and the dialog is dismissed on every path.
     */
    public static void rm_conv_chts(final Context context, final String client_uuid, final String client_autco,ProgressDialog icon_pg) {
        final String user_credted_uid = helper_functions.get_current_uid(context);
        String cur_lng=helper_functions.get_lang(context);
        if (!user_credted_uid.equalsIgnoreCase("")) {
            try {

                String f_url = bc_end_point.end_p_comm_server+ "/mlhandler/chts/kill_conv_chts";
                URL url = new URL(f_url);
                HttpURLConnection client = (HttpURLConnection) url.openConnection();
                client.setRequestMethod("POST");

                // add your data
                List<NameValuePair> params = new ArrayList<NameValuePair>(15);
                params.add(new BasicNameValuePair("usrid", user_credted_uid));
                params.add(new BasicNameValuePair("devuid", GlobalVars.dev_uid));
                params.add(new BasicNameValuePair("machname", URLEncoder.encode(GlobalVars.device_name, "utf-8")));
                params.add(new BasicNameValuePair("vers", GlobalVars.app_version));
                params.add(new BasicNameValuePair("AppName", context.getPackageName()));
                params.add(new BasicNameValuePair("platform", "Android"));
                params.add(new BasicNameValuePair("cur_lng", cur_lng));
                params.add(new BasicNameValuePair("endp", bc_end_point.end_p_autocoding));
                params.add(new BasicNameValuePair("dst_uuid", client_uuid));
                if (!client_autco.equalsIgnoreCase("")) {
                    params.add(new BasicNameValuePair("dst_autc", client_autco));
                }

                OutputStream os = client.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                writer.write(helper_functions.getQuery(params));
                writer.flush();
                writer.close();
                os.close();

                InputStream inputStream = new BufferedInputStream(client.getInputStream());
                String web_reply = helper_functions.convertInputStreamToString(inputStream);

                if (web_reply != null && !web_reply.equalsIgnoreCase("")) {


                }
                icon_pg.dismiss();

            } catch (Exception e) {
                e.printStackTrace();
                icon_pg.dismiss();
            }
        }
        icon_pg.dismiss();
    }

    /**
     * Fetches live room sessions for a widget, sending the fixed q_s and req_src values and the
     * last known location, and maps each array element to a Live_Room.
     */
    public static ArrayList<Live_Room> get_hot_live_for_widget(final Context context) {
        final String user_credted_uid = helper_functions.get_current_uid(context);
        ArrayList<Live_Room> widgets_live_rooms = new ArrayList<>();
        if (!user_credted_uid.equalsIgnoreCase("")) {
            try {

                String f_url = bc_end_point.end_p_comm_server + "/mlhandler/c_loader/get_live_r_sessions_for_Widgt";
                URL url = new URL(f_url);
                HttpURLConnection client = (HttpURLConnection) url.openConnection();
                client.setRequestMethod("POST");

                // add your data
                List<NameValuePair> params = new ArrayList<NameValuePair>(15);
                params.add(new BasicNameValuePair("usrid", user_credted_uid));
                params.add(new BasicNameValuePair("devuid", GlobalVars.dev_uid));
                params.add(new BasicNameValuePair("AppName", context.getPackageName()));
                params.add(new BasicNameValuePair("platform", "Android"));
                params.add(new BasicNameValuePair("vers", GlobalVars.app_version));
                params.add(new BasicNameValuePair("machname", URLEncoder.encode(GlobalVars.device_name, "utf-8")));
                params.add(new BasicNameValuePair("q_s", "get_user_by_id"));
                params.add(new BasicNameValuePair("req_src", "today_widget"));
                // The coordinates come from the static fields of CommonUtilities. A null there
                // makes getQuery throw, and the method returns an empty list.
                params.add(new BasicNameValuePair("last_lat", CommonUtilities.last_lat));
                params.add(new BasicNameValuePair("last_long", CommonUtilities.last_long));


                OutputStream os = client.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                writer.write(helper_functions.getQuery(params));
                writer.flush();

                writer.close();
                os.close();

                InputStream inputStream = new BufferedInputStream(client.getInputStream());
                String web_reply = helper_functions.convertInputStreamToString(inputStream);

                if (web_reply != null && !web_reply.equalsIgnoreCase("")) {
                    JSONArray jsa_len = new JSONArray(web_reply);
                    int i;
                    for (i = 0; i <= jsa_len.length() - 1; i++) {
                        JSONObject j_i_m = jsa_len.optJSONObject(i);
                        Live_Room ir = new Live_Room();
                        ir.autocoding = j_i_m.optString("autocoding");
                        ir.uuid = j_i_m.optString("uuid");
                        ir.room_uid = j_i_m.optString("room_uid");
                        ir.room_title = j_i_m.optString("room_title");
                        ir.r_inst_start_stamp = j_i_m.optString("r_inst_start_stamp");
                        ir.r_i_on_since = j_i_m.optString("r_i_on_since");
                        ir.r_inst_country = j_i_m.optString("r_inst_country");
                        ir.r_tag = j_i_m.optString("r_tag");
                        ir.r_categ = j_i_m.optString("r_categ");
                        ir.user_name = j_i_m.optString("user_name");
                        ir.user_age = j_i_m.optString("user_age");

                        ir.r_inst_viewers_c = j_i_m.optString("r_inst_viewers_c");
                        ir.r_inst_external_lnk = j_i_m.optString("r_inst_external_lnk");
                        // optInt gives 0 when the amount is missing or not numeric.
                        ir.r_inst_amnt_to_unlock = j_i_m.optInt("r_inst_amnt_to_unlock");


                        widgets_live_rooms.add(ir);
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return widgets_live_rooms;
    }

    /**
     * Asks whether this user has unlocked the paid room instance and returns the reply text
     * unchanged. It stays "0" for no uid, a failure, or an empty reply.
     */
    public static String check_if_unlock_a_paid_room_instance(final Context context, String room_inst_id) {
        String room_is_unlocked="0";
        final String user_credted_uid = helper_functions.get_current_uid(context);
        if (!user_credted_uid.equalsIgnoreCase("")) {
            try {

                String f_url = bc_end_point.end_p_comm_server + "/mlhandler/rooms/check_if_unlocked";
                URL url = new URL(f_url);
                HttpURLConnection client = (HttpURLConnection) url.openConnection();
                client.setRequestMethod("POST");

                // add your data
                List<NameValuePair> params = new ArrayList<NameValuePair>(15);
                params.add(new BasicNameValuePair("usrid", user_credted_uid));
                params.add(new BasicNameValuePair("devuid", GlobalVars.dev_uid));
                params.add(new BasicNameValuePair("AppName", context.getPackageName()));
                params.add(new BasicNameValuePair("platform", "Android"));
                params.add(new BasicNameValuePair("vers", GlobalVars.app_version));
                params.add(new BasicNameValuePair("machname", URLEncoder.encode(GlobalVars.device_name, "utf-8")));
                params.add(new BasicNameValuePair("endp", bc_end_point.end_p_autocoding));
                params.add(new BasicNameValuePair("r_inst_id", room_inst_id));

                OutputStream os = client.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                writer.write(helper_functions.getQuery(params));
                writer.flush();

                writer.close();
                os.close();

                InputStream inputStream = new BufferedInputStream(client.getInputStream());
                String web_reply = helper_functions.convertInputStreamToString(inputStream);

                if (web_reply != null && !web_reply.equalsIgnoreCase("")) {
                    room_is_unlocked=web_reply;
                }


            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return room_is_unlocked;
    }

    /**
     * Requests unlocking of the paid room instance and returns the server's reply text. It stays
     * "0" when the request is not made or fails.
     */
    public static String unlock_a_paid_room_instance(final Context context,String room_inst_id) {
        String room_unlocked="0";
        final String user_credted_uid = helper_functions.get_current_uid(context);
        if (!user_credted_uid.equalsIgnoreCase("")) {
            try {

                String f_url = bc_end_point.end_p_comm_server + "/mlhandler/rooms/unlock_a_room_inst";
                URL url = new URL(f_url);
                HttpURLConnection client = (HttpURLConnection) url.openConnection();
                client.setRequestMethod("POST");

                // add your data
                List<NameValuePair> params = new ArrayList<NameValuePair>(15);
                params.add(new BasicNameValuePair("usrid", user_credted_uid));
                params.add(new BasicNameValuePair("devuid", GlobalVars.dev_uid));
                params.add(new BasicNameValuePair("AppName", context.getPackageName()));
                params.add(new BasicNameValuePair("platform", "Android"));
                params.add(new BasicNameValuePair("vers", GlobalVars.app_version));
                params.add(new BasicNameValuePair("machname", URLEncoder.encode(GlobalVars.device_name, "utf-8")));
                params.add(new BasicNameValuePair("endp", bc_end_point.end_p_autocoding));
                params.add(new BasicNameValuePair("r_inst_id", room_inst_id));

                OutputStream os = client.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                writer.write(helper_functions.getQuery(params));
                writer.flush();

                writer.close();
                os.close();

                InputStream inputStream = new BufferedInputStream(client.getInputStream());
                String web_reply = helper_functions.convertInputStreamToString(inputStream);

                if (web_reply != null && !web_reply.equalsIgnoreCase("")) {
                    room_unlocked=web_reply;
                }


            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return room_unlocked;
    }

    /**
     * Fetches the recharge setting as text. It stays "0" for no uid or a failure.
     */
    public static String check_for_coins_diamonds_recharge_settings(final Context context) {
        String coins_recharge_enabled="0";
        final String user_credted_uid = helper_functions.get_current_uid(context);
        if (!user_credted_uid.equalsIgnoreCase("")) {
            try {

                String f_url = bc_end_point.end_p_comm_server + "/mlhandler/mine_dz/chk_za_regarge_sengs";
                URL url = new URL(f_url);
                HttpURLConnection client = (HttpURLConnection) url.openConnection();
                client.setRequestMethod("POST");

                // add your data
                List<NameValuePair> params = new ArrayList<NameValuePair>(11);
                params.add(new BasicNameValuePair("usrid", user_credted_uid));
                params.add(new BasicNameValuePair("devuid", GlobalVars.dev_uid));
                params.add(new BasicNameValuePair("AppName", context.getPackageName()));
                params.add(new BasicNameValuePair("platform", "Android"));
                params.add(new BasicNameValuePair("vers", GlobalVars.app_version));
                params.add(new BasicNameValuePair("machname", URLEncoder.encode(GlobalVars.device_name, "utf-8")));

                OutputStream os = client.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                writer.write(helper_functions.getQuery(params));
                writer.flush();

                writer.close();
                os.close();

                InputStream inputStream = new BufferedInputStream(client.getInputStream());
                String web_reply = helper_functions.convertInputStreamToString(inputStream);

                // Unlike the other fetchers, this one accepts an empty reply, so an empty body
                // returns "" instead of "0".
                if (web_reply != null) {
                    coins_recharge_enabled=web_reply;
                }


            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return coins_recharge_enabled;
    }
}
