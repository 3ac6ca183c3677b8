package com.bradetro.vibolive_1.models;

import android.content.Context;

import com.bradetro.vibolive_1.Helpers.helper_functions;
import com.bradetro.vibolive_1.ui.MainActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The gift catalogue. Its picture is d_link + g_name on the pictures cdn; g_raw_price is the
 * price in diamonds of one gift.
 */
public class Gift {

    public String autocoding = "";
    public String g_name = "";
    public String d_link = "";
    public String g_raw_price = "0";

    //the gift the user tapped in the gift grid, null until one is tapped
    public static Gift selected_gift = null;

    //the catalogue as last read from the server
    static List<Gift> gifts_list = new ArrayList<>();

    public static List<Gift> getGifts_list() {
        return gifts_list;
    }

    /**
     * Same as refresh_gifts, for callers without a context: it uses the home screen's.
     */
    public static void get_all_gifts() {
        refresh_gifts(MainActivity.curInstance);
    }

    /**
     * Reads the catalogue from the comm server into the list getGifts_list returns. Blocks, so it
     * must run off the main thread. With no stored uid, on failure or on an empty reply the list
     * keeps what it had.
     */
    public static void refresh_gifts(Context context) {
        final String user_credted_uid = helper_functions.get_current_uid(context);
        if (!user_credted_uid.equalsIgnoreCase("")) {
            try {
                String web_reply = helper_functions.post_with_common_params(context, bc_end_point.end_p_comm_server + "/mlhandler/gifts/g_gfts_lst", bc_end_point.end_p_autocoding);

                if (web_reply != null && !web_reply.equalsIgnoreCase("")) {
                    JSONArray jsa_len = new JSONArray(web_reply);
                    List<Gift> gifts = new ArrayList<>();
                    for (int i = 0; i <= jsa_len.length() - 1; i++) {
                        JSONObject j_g = jsa_len.getJSONObject(i);
                        Gift g = new Gift();
                        g.autocoding = j_g.optString("autocoding");
                        g.g_name = j_g.optString("g_name");
                        g.d_link = j_g.optString("d_link");
                        g.g_raw_price = j_g.optString("g_raw_price");
                        gifts.add(g);
                    }
                    gifts_list = gifts;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
