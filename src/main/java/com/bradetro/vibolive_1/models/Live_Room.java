package com.bradetro.vibolive_1.models;

import android.content.Context;

import com.bradetro.vibolive_1.Helpers.helper_functions;

import java.io.Serializable;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One live room instance (a live broadcast or a direct-call room). It travels between screens as
 * a Serializable extra. autocoding is the instance id; "0" means no such room or the room ended.
 */
public class Live_Room implements Serializable {

    public String autocoding = "0";
    public String uuid = "";
    public String room_title = "";
    public String room_uid = "";
    public String r_acc_l_r = "";
    public String is_audio_only = "";
    public String r_categ = "";
    public String r_grp = "";
    public String r_inst_country = "";
    public String r_i_country_code = "";
    public String r_inst_end_points_node = "";
    public String r_inst_end_stamp = "";
    public String r_inst_ip = "";
    public String r_inst_lat = "";
    public String r_inst_lng = "";
    public String r_inst_scope = "";
    public String r_inst_start_stamp = "";
    public String r_tag = "";
    public String r_inst_live_guest_share = "";
    public String r_inst_live_guest_diamonds_to_accept = "";
    public String r_inst_live_guest_minimum_seconds_to_redeem = "";
    public String r_inst_live_guest_diamonds_to_go_private = "";
    public String r_i_down_pi = "";
    public String r_i_on_since = "";
    public String r_inst_viewers_c = "";
    public String r_inst_likes_c = "";
    public String r_inst_dist = "";
    public String related_insts = "";
    public String excpt1 = "";
    public String excpt2 = "";
    public String r_inst_external_lnk = "";
    public String user_name = "";
    public String user_age = "";

    //the price in diamonds to watch the room, 0 for a free room
    public int r_inst_amnt_to_unlock = 0;

    /**
     * The payload of the socket events create_room and create_dc_room: the room the owner asks the
     * server to open. Keys are the field names.
     */
    public JSONObject toDict() {
        JSONObject o = new JSONObject();
        try {
            o.put("uuid", uuid);
            o.put("room_title", room_title);
            o.put("room_uid", room_uid);
            o.put("r_inst_lat", r_inst_lat);
            o.put("r_inst_lng", r_inst_lng);
            o.put("r_inst_end_points_node", r_inst_end_points_node);
            o.put("r_grp", r_grp);
            o.put("r_tag", r_tag);
            o.put("r_categ", r_categ);
            o.put("r_acc_l_r", r_acc_l_r);
            o.put("is_audio_only", is_audio_only);
            o.put("excpt1", excpt1);
            o.put("excpt2", excpt2);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return o;
    }

    /**
     * Reads a room from the server's room JSON. Missing keys read as "" or 0; the audio-only flag
     * comes as r_aud_oly.
     */
    static Live_Room from_json(JSONObject json_data) {
        Live_Room _r = new Live_Room();
        _r.autocoding = json_data.optString("autocoding");
        _r.uuid = json_data.optString("uuid");
        _r.room_title = json_data.optString("room_title");
        _r.room_uid = json_data.optString("room_uid");
        _r.r_acc_l_r = json_data.optString("r_acc_l_r");
        _r.is_audio_only = json_data.optString("r_aud_oly");
        _r.r_categ = json_data.optString("r_categ");
        _r.r_grp = json_data.optString("r_grp");
        _r.r_inst_country = json_data.optString("r_inst_country");
        _r.r_i_country_code = json_data.optString("r_i_country_code");
        _r.r_inst_end_points_node = json_data.optString("r_inst_end_points_node");
        _r.r_inst_end_stamp = json_data.optString("r_inst_end_stamp");
        _r.r_inst_ip = json_data.optString("r_inst_ip");
        _r.r_inst_lat = json_data.optString("r_inst_lat");
        _r.r_inst_lng = json_data.optString("r_inst_lng");
        _r.r_inst_scope = json_data.optString("r_inst_scope");
        _r.r_inst_start_stamp = json_data.optString("r_inst_start_stamp");
        _r.r_tag = json_data.optString("r_tag");
        _r.r_inst_live_guest_share = json_data.optString("r_inst_live_guest_share");
        _r.r_inst_live_guest_diamonds_to_accept = json_data.optString("r_inst_live_guest_diamonds_to_accept");
        _r.r_inst_live_guest_minimum_seconds_to_redeem = json_data.optString("r_inst_live_guest_minimum_seconds_to_redeem");
        _r.r_inst_live_guest_diamonds_to_go_private = json_data.optString("r_inst_live_guest_diamonds_to_go_private");
        _r.r_i_down_pi = json_data.optString("r_i_down_pi");
        _r.r_i_on_since = json_data.optString("r_i_on_since");
        _r.r_inst_viewers_c = json_data.optString("r_inst_viewers_c");
        _r.r_inst_likes_c = json_data.optString("r_inst_likes_c");
        _r.r_inst_dist = json_data.optString("r_inst_dist");
        _r.related_insts = json_data.optString("related_insts");
        _r.excpt1 = json_data.optString("excpt1");
        _r.excpt2 = json_data.optString("excpt2");
        _r.r_inst_external_lnk = json_data.optString("r_inst_external_lnk");
        _r.user_name = json_data.optString("user_name");
        _r.user_age = json_data.optString("user_age");
        _r.r_inst_amnt_to_unlock = json_data.optInt("r_inst_amnt_to_unlock");
        return _r;
    }

    /**
     * Fetches one room instance from the comm server; is_dc asks the direct-call server instead of
     * the live one. Blocks, so it must run off the main thread. Never returns null: with no stored
     * uid, on failure or on an empty reply the room has autocoding "0", which callers read as a
     * room that is gone.
     */
    public static Live_Room get_room_by_id(Context context, String r_inst_id, boolean is_dc) {
        Live_Room room = new Live_Room();
        final String user_credted_uid = helper_functions.get_current_uid(context);
        if (!user_credted_uid.equalsIgnoreCase("")) {
            try {
                String web_reply = helper_functions.post_with_common_params(context, (is_dc ? dc_end_point.end_p_comm_server : bc_end_point.end_p_comm_server) + "/mlhandler/rooms/g_r_b_i", is_dc ? dc_end_point.end_p_autocoding : bc_end_point.end_p_autocoding, new BasicNameValuePair("r_inst_id", r_inst_id));

                if (web_reply != null && !web_reply.equalsIgnoreCase("")) {
                    JSONArray jsa_len = new JSONArray(web_reply);
                    if (jsa_len.length() > 0) {
                        room = from_json(jsa_len.getJSONObject(0));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return room;
    }

    /** A paid room the current user has already unlocked (asks the server; blocks, off the main thread). */
    public boolean unlocked_by_me(Context context) {
        return r_inst_amnt_to_unlock > 0
                && helper_functions.check_if_unlock_a_paid_room_instance(context, autocoding).equalsIgnoreCase("1");
    }
}
