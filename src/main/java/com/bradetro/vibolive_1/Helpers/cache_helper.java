package com.bradetro.vibolive_1.Helpers;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Remembers, per image URL, until when a copy in the image caches may be shown. Pictures on the
 * server can change under the same URL (a new profile picture), so once that time has passed the
 * callers load the URL again past the caches and record a new expiry.
 */
public class cache_helper {

    //how long a loaded picture stays good: one day
    static final long expiry_period_ms = 24L * 60L * 60L * 1000L;

    static SharedPreferences get_prefs(Context context) {
        return context.getSharedPreferences(context.getPackageName() + "_img_expiry", Context.MODE_PRIVATE);
    }

    /**
     * True when the URL has no expiry recorded yet or its expiry has passed.
     */
    public static boolean check_if_uiimage_expired(Context context, String url) {
        long expiry = get_prefs(context).getLong(url, 0L);
        return System.currentTimeMillis() >= expiry;
    }

    /**
     * Records that the URL was just loaded fresh; it is good for expiry_period_ms from now.
     */
    public static void set_expiry_date_for_uiimage(Context context, String url) {
        SharedPreferences.Editor nt_ed = get_prefs(context).edit();
        nt_ed.putLong(url, System.currentTimeMillis() + expiry_period_ms);
        nt_ed.apply();
    }
}
