// Stand-in for a push-notification service (the project has no push library). One app process is
// one device: init() registers the app's receiver for this device (its ANDROID_ID, the id the app
// registers with its server as devuid). A sender (here the backend stand-in, in the same process)
// calls send(devuid, data); a message for this device reaches the receiver on the main looper, a
// message for any other device is dropped.
package push;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import java.util.Map;

public final class Push_Service {

    public interface Receiver {
        void on_message_received(Context context, Map<String, String> data);
    }

    private static Context context;
    private static String device_id;
    private static Receiver receiver;

    private Push_Service() {
    }

    public static synchronized void init(Context app_context, Receiver message_receiver) {
        context = app_context.getApplicationContext();
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        device_id = id == null ? "" : id;
        receiver = message_receiver;
    }

    public static synchronized void send(String to_device_id, final Map<String, String> data) {
        if (receiver == null || !device_id.equals(to_device_id)) return;
        final Receiver r = receiver;
        final Context c = context;
        new Handler(Looper.getMainLooper()).post(() -> r.on_message_received(c, data));
    }
}
