package com.bradetro.vibolive_1;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.provider.Settings;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.soloader.SoLoader;

/**
 * The application: what the whole app needs once, before any screen. Fresco backs every
 * SimpleDraweeView, and GlobalVars' device values go into every request.
 */
public class ViboLive extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        if ("robolectric".equals(Build.FINGERPRINT)) {
            // Robolectric has no native library folder for SoLoader to map.
            SoLoader.setInTestMode();
        }
        Fresco.initialize(this);

        String android_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        GlobalVars.dev_uid = android_id == null ? "" : android_id;
        GlobalVars.device_name = Build.MANUFACTURER + " " + Build.MODEL;
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            GlobalVars.app_version = info.versionName == null ? "1.0" : info.versionName;
        } catch (Exception e) {
            GlobalVars.app_version = "1.0";
        }
    }
}
