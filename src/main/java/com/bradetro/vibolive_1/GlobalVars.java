package com.bradetro.vibolive_1;

import android.content.Context;

import com.bradetro.vibolive_1.Helpers.helper_functions;

/**
 * Device values that every request sends, filled once by ViboLive at start. None is null, so a
 * request never carries "null".
 */
public class GlobalVars {

    public static final String CHAT_RECEIVED_BROADCAST_ACTION = "com.bradetro.vibolive_1.CHAT_RECEIVED";

    public static String dev_uid = "";
    public static String app_version = "";
    public static String device_name = "";
    public static String device_ime = "";
    public static String device_imsi = "";
    public static String network_type = "none";
    public static String ad_mob_banner_id = "";

    public static String get_lang(Context context) {
        return helper_functions.get_lang(context);
    }
}
