package utils;

import android.app.Activity;

/**
 * Small screen helpers.
 */
public class Utilities {

    /**
     * The height of the system status bar in pixels, or 0 when the system does not say.
     */
    public static int getStatusBarHeight(Activity activity) {
        int resource_id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resource_id > 0 ? activity.getResources().getDimensionPixelSize(resource_id) : 0;
    }
}
