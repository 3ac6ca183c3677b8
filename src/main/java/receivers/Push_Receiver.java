package receivers;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.bradetro.vibolive_1.GlobalVars;
import com.bradetro.vibolive_1.R;
import com.bradetro.vibolive_1.ui.chat.Conversations_chats;
import com.bradetro.vibolive_1.ui.chat.activity_chat_screen;
import com.bradetro.vibolive_1.ui.chat.activity_quick_message_displayer;

import java.util.Map;

import push.Push_Service;

/**
 * The app's receiver of pushed messages. A chat push (ntype "u_g_n_msg") carries the message id in
 * ddspid, or "cht_rmvd" when a conversation was removed, with the sender's name (title) and the
 * text. It is broadcast to the open chat screens; a new message also shows the banner of an open
 * inbox, or, when no chat screen is open, a notification that opens the quick message.
 */
public class Push_Receiver implements Push_Service.Receiver {

    @Override
    public void on_message_received(Context context, Map<String, String> data) {
        if (!"u_g_n_msg".equalsIgnoreCase(data.get("ntype"))) return;
        String ddspid = data.get("ddspid");

        Intent received = new Intent(GlobalVars.CHAT_RECEIVED_BROADCAST_ACTION);
        received.setPackage(context.getPackageName());
        received.putExtra("finalReceived_ddspid", ddspid);
        context.sendBroadcast(received);

        if (ddspid.equalsIgnoreCase("cht_rmvd") || activity_chat_screen.isActive) return;
        if (Conversations_chats.isActive && Conversations_chats.curInstance != null) {
            Conversations_chats.curInstance.notify_internally(data.get("text"), ddspid, "u_g_n_msg", data.get("title"));
            return;
        }

        Intent open = new Intent(context, activity_quick_message_displayer.class);
        open.putExtra("b_receivd_msg_id", ddspid);
        open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent on_tap = PendingIntent.getActivity(context, ddspid.hashCode(), open, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationManager n_manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        String channel_id = context.getPackageName();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            n_manager.createNotificationChannel(new NotificationChannel(channel_id,
                    context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
        }
        String title = data.get("title");
        NotificationCompat.Builder n_builder = new NotificationCompat.Builder(context, channel_id)
                .setSmallIcon(context.getApplicationInfo().icon)
                .setContentTitle(title == null || title.equals("") ? context.getString(R.string.str_notification_from_vibo_live) : title)
                .setContentText(data.get("text"))
                .setContentIntent(on_tap)
                .setAutoCancel(true);
        n_manager.notify(ddspid.hashCode(), n_builder.build());
    }
}
