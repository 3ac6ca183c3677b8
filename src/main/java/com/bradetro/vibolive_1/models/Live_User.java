package com.bradetro.vibolive_1.models;

import android.content.Context;

import com.bradetro.vibolive_1.Helpers.helper_functions;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One user as lists and the profile show it. autocoding is the user id; itm_r_inst_id and
 * itm_r_r_c_inst_id are "0" while the user has no live or random-call room.
 */
public class Live_User implements Serializable {

    public String autocoding = "0";
    public String user_full_name = "";
    public String user_room_name = "";
    public String room_uid = "";
    public String dev_country = "";
    public String user_live_status = "";
    public String user_zod = "";
    public String user_bio = "";
    public String user_gender = "";
    public String itm_r_inst_id = "0";
    public String itm_r_r_c_inst_id = "0";
    public String itm_viewes_cnt = "";
    public boolean itm_isfollowed = false;

    //filled only for the full profile, null otherwise
    public User_Statistics u_statistics = null;

    /**
     * The profile counters of a user; u_top_fans holds the user ids of the top fans.
     */
    public static class User_Statistics implements Serializable {
        public String u_lks_cnt = "";
        public String u_cns_bal = "";
        public String u_diam_bal = "";
        public String u_lvl = "";
        public List<String> u_top_fans = new ArrayList<>();
    }

    /**
     * Fetches one user from the comm server; with_statistics also reads the profile counters into
     * u_statistics. Blocks, so it must run off the main thread. Never returns null: with no stored
     * uid, on failure or on an empty reply the user has autocoding "0".
     */
    public static Live_User get_user_by_id(Context context, String usr_uid, boolean with_statistics) {
        Live_User user = new Live_User();
        final String user_credted_uid = helper_functions.get_current_uid(context);
        if (!user_credted_uid.equalsIgnoreCase("")) {
            try {
                String web_reply = helper_functions.post_with_common_params(context, bc_end_point.end_p_comm_server + "/mlhandler/users/g_u_b_i", bc_end_point.end_p_autocoding, new BasicNameValuePair("usr_uid", usr_uid));

                if (web_reply != null && !web_reply.equalsIgnoreCase("")) {
                    JSONArray jsa_len = new JSONArray(web_reply);
                    if (jsa_len.length() > 0) {
                        JSONObject obj = jsa_len.getJSONObject(0);
                        user.autocoding = obj.optString("autocoding");
                        user.user_full_name = obj.optString("user_full_name");
                        user.user_room_name = obj.optString("user_room_name");
                        user.room_uid = obj.optString("room_uid");
                        user.dev_country = obj.optString("dev_country");
                        user.user_zod = obj.optString("user_zod");
                        user.user_bio = obj.optString("user_bio");
                        user.user_gender = obj.optString("user_gender");
                        user.itm_r_inst_id = obj.optString("itm_r_inst_id", "0");
                        user.itm_r_r_c_inst_id = obj.optString("itm_r_r_c_inst_id", "0");
                        user.itm_isfollowed = obj.optBoolean("itm_isfollowed");

                        JSONObject stats = obj.optJSONObject("u_statistics");
                        if (with_statistics && stats != null) {
                            User_Statistics u_stats = new User_Statistics();
                            u_stats.u_lks_cnt = stats.optString("u_lks_cnt");
                            u_stats.u_cns_bal = stats.optString("u_cns_bal");
                            u_stats.u_diam_bal = stats.optString("u_diam_bal");
                            u_stats.u_lvl = stats.optString("u_lvl");
                            JSONArray fans = stats.optJSONArray("u_top_fans");
                            if (fans != null) {
                                for (int i = 0; i <= fans.length() - 1; i++) {
                                    u_stats.u_top_fans.add(fans.optString(i));
                                }
                            }
                            user.u_statistics = u_stats;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return user;
    }
}
