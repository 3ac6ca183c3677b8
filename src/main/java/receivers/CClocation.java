/*
 * Fills CommonUtilities.last_lat and last_long as decimal strings from Android's LocationManager,
 * using a Context kept in a static field; setContext or setContext_for_silent must run first, or
 * both getLocation forms return without doing anything. fetch stores the most recent last-known
 * fix among enabled providers at once, then asks GPS and network each for one update that
 * fix_listener stores on the main looper, so the values can change after the call returns. When
 * neither permission is granted, getLocation asks through permission_activity, and the answer goes
 * to that activity, not back here.
 */
package receivers;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.bradetro.vibolive_1.CommonUtilities;

/**
 * Keeps CommonUtilities.last_lat / last_long up to date. A call takes the newest position the
 * device already knows at once, and asks the enabled providers for one fresh fix, which arrives
 * later. The plain form asks the user for the location permission when it is missing; the silent
 * form only works when the permission is already granted.
 */
public class CClocation {

    /**
     * Passed with the permission request; the requesting activity sees it again in its
     * onRequestPermissionsResult.
     */
    public static final int LOCATION_PERMISSION_REQUEST_CODE = 1501;

    private static Context context;
    private static Activity permission_activity;

    private static final LocationListener fix_listener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            store(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    public static void setContext(Activity _context, Activity _permission_activity) {
        // Only the application context is kept for location work; the activity itself is kept only
        // in permission_activity, for asking the permission.
        context = _context.getApplicationContext();
        permission_activity = _permission_activity;
    }

    public static void setContext_for_silent(Context _context) {
        // Falls back to the given context when getApplicationContext returns null.
        context = _context.getApplicationContext() != null ? _context.getApplicationContext() : _context;
    }

    public static void getLocation() {
        if (context == null) return;
        if (!has_permission()) {
            if (permission_activity != null) {
                ActivityCompat.requestPermissions(permission_activity, new String[]{
                        Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                        LOCATION_PERMISSION_REQUEST_CODE);
            }
            // Returns without fetching even after asking, so a caller must call again once the
            // permission is granted.
            return;
        }
        fetch();
    }

    public static void getLocation_silently() {
        // Never asks for the permission; with none granted nothing is stored.
        if (context == null || !has_permission()) return;
        fetch();
    }

    private static boolean has_permission() {
        // Either fine or coarse location is enough.
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    @SuppressWarnings("MissingPermission")
    private static void fetch() {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (lm == null) return;
        try {
            Location newest = null;
            for (String provider : lm.getProviders(true)) {
                Location l = lm.getLastKnownLocation(provider);
                // Keeps the fix with the latest getTime, e.g. a GPS fix at 1000 ms and a network
                // fix at 2000 ms leaves the network one.
                if (l != null && (newest == null || l.getTime() > newest.getTime())) newest = l;
            }
            if (newest != null) store(newest);
            for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                if (lm.isProviderEnabled(provider)) {
                    // One request per enabled provider, so store can run twice; the fix that
                    // arrives last wins.
                    lm.requestSingleUpdate(provider, fix_listener, Looper.getMainLooper());
                }
            }
        } catch (SecurityException e) {
            // Thrown if the permission is withdrawn between has_permission and these calls; the
            // fields then keep their earlier values.
            e.printStackTrace();
        }
    }

    private static void store(Location location) {
        CommonUtilities.last_lat = String.valueOf(location.getLatitude());
        CommonUtilities.last_long = String.valueOf(location.getLongitude());
    }
}
