/*
 * Draws a fixed widget with four shortcut buttons, a refresh button and up to four hot-room slots,
 * applied as one RemoteViews to every instance of this provider. onReceive turns the update
 * action, whether sent by the system or by the refresh button, into a direct call to onUpdate with
 * all current ids. The slot and shortcut actions are only logged. onUpdate wires the click targets
 * on the calling thread. A background thread then fetches the rooms into the shared
 * CommonUtilities._hot_live_users, fills each slot with Glide thumbnails and pushes the views
 * once.
 */
package com.bradetro.vibolive_1.vibo_widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.request.RequestOptions;
import com.bradetro.vibolive_1.CommonUtilities;
import com.bradetro.vibolive_1.Helpers.helper_functions;
import com.bradetro.vibolive_1.R;
import com.bradetro.vibolive_1.models.Live_Room;
import com.bradetro.vibolive_1.models.bc_end_point;
import com.bradetro.vibolive_1.ui.MainActivity;

public class StaticMyWidgetProvider extends AppWidgetProvider {

    /**
     * Same string as the framework's widget update action, so periodic system updates and the
     * refresh button's broadcast both take the same branch.
     */
    public static final String UPDATE_WIDGET_ACTION = "android.appwidget.action.APPWIDGET_UPDATE";

    /**
     * Action strings for the four room slots; each slot's join intent carries one, which keeps the
     * four PendingIntents apart even though they all use request code 0.
     */
    public static final String ACTION_WIDGET_USR1    = "com.bradetro.vibolive.vibo_widget.StaticMyWidgetProvider.ACTION_WIDGET_USR1";
    public static final String ACTION_WIDGET_USR2    = "com.bradetro.vibolive.vibo_widget.StaticMyWidgetProvider.ACTION_WIDGET_USR2";
    public static final String ACTION_WIDGET_USR3    = "com.bradetro.vibolive.vibo_widget.StaticMyWidgetProvider.ACTION_WIDGET_USR3";
    public static final String ACTION_WIDGET_USR4    = "com.bradetro.vibolive.vibo_widget.StaticMyWidgetProvider.ACTION_WIDGET_USR4";
    /**
     * Actions for the shortcut and show-more buttons, set on the MainActivity intents built in
     * onUpdate.
     */
    public static final String ACTION_WIDGET_GOLIVE  = "com.bradetro.vibolive.vibo_widget.StaticMyWidgetProvider.ACTION_WIDGET_GOLIVE";
    public static final String ACTION_WIDGET_GORC    = "com.bradetro.vibolive.vibo_widget.StaticMyWidgetProvider.ACTION_WIDGET_GORC";
    public static final String ACTION_WIDGET_GOCHAT  = "com.bradetro.vibolive.vibo_widget.StaticMyWidgetProvider.ACTION_WIDGET_GOCHAT";
    public static final String ACTION_WIDGET_SHOWMORE= "com.bradetro.vibolive.vibo_widget.StaticMyWidgetProvider.ACTION_WIDGET_SHOWMORE";

    @Override
    public void onReceive(Context context, Intent intent) {
        AppWidgetManager mgr = AppWidgetManager.getInstance(context);
        // A system update and the refresh button's broadcast both run onUpdate here, once; the
        // final else leaves this action out, so a slower second fetch cannot overwrite a newer one.
        if (intent.getAction().equals(UPDATE_WIDGET_ACTION)) {
            // The refresh button's broadcast carries no widget ids, so the ids of every placed
            // instance are read from the manager.
            ComponentName cn = new ComponentName(context, StaticMyWidgetProvider.class);
            int[] ids = mgr.getAppWidgetIds(cn);
            Log.e("received", intent.getAction());
            onUpdate(context, mgr, ids);
        }
        // Each of these actions is only logged; nothing is fetched or redrawn for them.
        if (intent.getAction().equals(ACTION_WIDGET_USR1) ){
            Log.i("onReceive", ACTION_WIDGET_USR1);
        }
        else if (intent.getAction().equals(ACTION_WIDGET_USR2) ){
            Log.i("onReceive", ACTION_WIDGET_USR2);
        }
        else if (intent.getAction().equals(ACTION_WIDGET_USR3) ){
            Log.i("onReceive", ACTION_WIDGET_USR3);
        }
        else if (intent.getAction().equals(ACTION_WIDGET_USR4) ){
            Log.i("onReceive", ACTION_WIDGET_USR4);
        }
        else if (intent.getAction().equals(ACTION_WIDGET_GOLIVE) ){
            Log.i("onReceive", ACTION_WIDGET_GOLIVE);
        }
        else if (intent.getAction().equals(ACTION_WIDGET_GORC) ){
            Log.i("onReceive", ACTION_WIDGET_GORC);
        }
        else if (intent.getAction().equals(ACTION_WIDGET_GOCHAT) ){
            Log.i("onReceive", ACTION_WIDGET_GOCHAT);
        }
        else if (intent.getAction().equals(ACTION_WIDGET_SHOWMORE) ){
            Log.i("onReceive", ACTION_WIDGET_SHOWMORE);
        }
        else if (!intent.getAction().equals(UPDATE_WIDGET_ACTION))
            super.onReceive(context, intent);
    }

    /**
     * Every id in appWidgetIds receives the same views, so all instances show the same rooms.
     */
    @Override
    public void onUpdate(final Context context, final AppWidgetManager appWidgetManager, final int[] appWidgetIds) {

        // The click handlers are set on this object here and the slots on the worker thread, and
        // nothing is sent until the thread finishes, so the widget never sees a half-built state.
        RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.widget_static_layout);

        //region go_live
        Intent goLive = new Intent(context, MainActivity.class);
        // Shortcut buttons open MainActivity directly and tell which button was tapped only
        // through the intent's action.
        goLive.setAction(ACTION_WIDGET_GOLIVE);
        // Every PendingIntent here uses request code 0; they stay distinct because each intent has
        // its own action, and FLAG_UPDATE_CURRENT lets a later call replace the extras of an
        // existing one.
        PendingIntent pendingIntentGoLive = PendingIntent.getActivity(context, 0, goLive, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        rv.setOnClickPendingIntent(R.id.dv_wdg_go_live, pendingIntentGoLive );
        //endregion

        //region go_rc
        Intent ro_rc = new Intent(context, MainActivity.class);
        ro_rc.setAction(ACTION_WIDGET_GORC);
        // Same pattern as go_live, with ACTION_WIDGET_GORC on the dv_wdg_ro_rc button.
        PendingIntent pendingIntentGorc = PendingIntent.getActivity(context, 0, ro_rc, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        rv.setOnClickPendingIntent(R.id.dv_wdg_ro_rc, pendingIntentGorc );
        //endregion

        //region go_chat
        Intent go_chat = new Intent(context, MainActivity.class);
        go_chat.setAction(ACTION_WIDGET_GOCHAT);
        // Same pattern again, with ACTION_WIDGET_GOCHAT on the chat button.
        PendingIntent pendingIntentGoChat = PendingIntent.getActivity(context, 0, go_chat, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        rv.setOnClickPendingIntent(R.id.dv_wdg_go_chat, pendingIntentGoChat );
        //endregion

        //region show_more
        Intent show_more = new Intent(context, MainActivity.class);
        show_more.setAction(ACTION_WIDGET_SHOWMORE);
        // Show-more uses its own action too, so it does not replace any of the other three
        // shortcut PendingIntents.
        PendingIntent pend_intent_show_more = PendingIntent.getActivity(context, 0, show_more, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        rv.setOnClickPendingIntent(R.id.btn_show_more, pend_intent_show_more );
        //endregion

        //region refresh
        Intent refresh_intent = new Intent(context, StaticMyWidgetProvider.class);
        refresh_intent.setAction(UPDATE_WIDGET_ACTION);
        // A broadcast back to this provider with the update action, so tapping refresh runs
        // onReceive and then onUpdate for all instances.
        PendingIntent pend_intent_refresh = PendingIntent.getBroadcast(context, 0, refresh_intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        rv.setOnClickPendingIntent(R.id.btn_refersh, pend_intent_refresh );
        //endregion

        new Thread(()->{
            // The network fetch and the blocking Glide loads run off the calling thread; Glide's
            // get() cannot be called on the main thread.
            try {
                // The result is also stored in the shared static field, replacing whatever
                // MyWidgetProvider or an earlier refresh put there.
                CommonUtilities._hot_live_users = helper_functions.get_hot_live_for_widget(context);
                // Slot k, for k from 1 to 4, is shown only when the list has more than k-1 rooms;
                // with 2 rooms, slots 1 and 2 are filled, the third check fails and hides slots 3
                // and 4, and the fourth check hides slot 4 again.
                if (CommonUtilities._hot_live_users.size() > 0) {
                    rv.setViewVisibility(R.id.usr1, View.VISIBLE);

                    //region set avatar and text
                    Live_Room live_room = CommonUtilities._hot_live_users.get(0);
                    rv.setTextViewText(R.id.b_u1_c_note, live_room.room_title);
                    // The thumbnail address is built from the room's uuid under the CDN server's
                    // /ml_cdn/ path; the other slots build theirs the same way.
                    String remote_url = bc_end_point.end_p_pix_cdn_server + "/ml_cdn/" + live_room.uuid + "/tl.png";

                    RequestOptions requestOptions = new RequestOptions()
                            .centerCrop()
                            .error(R.mipmap.prof_pic_with_r_border)
                            .priority(Priority.HIGH);
                    Bitmap bitmap = null;
                    try {
                        // submit(512, 512).get() blocks this thread until the bitmap is decoded
                        // and center-cropped to 512 by 512; if it throws, no image is set for the
                        // slot but its title and click handler are still applied.
                        bitmap = Glide.with(context)
                                .asBitmap()
                                .load(remote_url)
                                .apply(requestOptions)
                                .submit(512, 512)
                                .get();
                        rv.setImageViewBitmap(R.id.img_u1_r_j_thumb, bitmap);
                    } catch (Exception e) { e.printStackTrace(); }
                    //endregion

                    //region pend intent
                    Intent join_room = new Intent (context, MainActivity.class);
                    join_room.setAction(ACTION_WIDGET_USR1);
                    // The extra keys carry the slot number, matching ACTION_WIDGET_USR1. The plain
                    // "command" and "param_value" keys, which MainActivity reads, are also set in
                    // every slot.
                    join_room.putExtra("command", "u_l_b");
                    join_room.putExtra("command1", "u_l_b");
                    join_room.putExtra("param_value1", live_room.autocoding);
                    join_room.putExtra("param_value", live_room.autocoding);
                    // FLAG_IMMUTABLE is enough here because the intent is complete when it is
                    // built; no fill-in intent is merged into it at click time.
                    PendingIntent pend_join_room = PendingIntent.getActivity(context, 0, join_room, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                    rv.setOnClickPendingIntent(R.id.usr1, pend_join_room);
                    //endregion

                } else {
                    // With an empty list every slot is hidden here; the later else branches hide
                    // the same views again, which leaves the result unchanged.
                    rv.setViewVisibility        (R.id.usr1, View.GONE);
                    rv.setViewVisibility        (R.id.usr2, View.GONE);
                    rv.setViewVisibility        (R.id.usr3, View.GONE);
                    rv.setViewVisibility        (R.id.usr4, View.GONE);
                }

                if (CommonUtilities._hot_live_users.size() > 1) {

                    rv.setViewVisibility(R.id.usr2, View.VISIBLE);

                    //region set avatar and text
                    Live_Room live_room = CommonUtilities._hot_live_users.get(1);
                    // Slot 2 takes the second room and is filled the same way as slot 1, writing
                    // into its own title and thumbnail views.
                    rv.setTextViewText(R.id.b_u2_c_note, live_room.room_title);

                    String remote_url = bc_end_point.end_p_pix_cdn_server + "/ml_cdn/" + live_room.uuid + "/tl.png";
                    RequestOptions requestOptions = new RequestOptions()
                            .centerCrop()
                            .error(R.mipmap.prof_pic_with_r_border)
                            .priority(Priority.HIGH);
                    Bitmap bitmap;
                    try {
                        bitmap = Glide.with(context)
                                .asBitmap()
                                .load(remote_url)
                                .apply(requestOptions)
                                .submit(512, 512)
                                .get();
                        rv.setImageViewBitmap(R.id.img_u2_r_j_thumb,bitmap);
                    }catch (Exception e){e.printStackTrace(); }
                    //endregion

                    //region pending intent
                    Intent join_room = new Intent (context, MainActivity.class);
                    // Slot 2 uses ACTION_WIDGET_USR2 and the suffixed keys command2 and
                    // param_value2, following the slot-1 pattern with its own index.
                    join_room.setAction(ACTION_WIDGET_USR2);
                    join_room.putExtra("command", "u_l_b");
                    join_room.putExtra("command2", "u_l_b");
                    join_room.putExtra("param_value2", live_room.autocoding);
                    join_room.putExtra("param_value", live_room.autocoding);
                    PendingIntent pend_join_room = PendingIntent.getActivity(context, 0, join_room, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                    rv.setOnClickPendingIntent(R.id.usr2, pend_join_room);
                    //endregion

                }
                else {
                    rv.setViewVisibility(R.id.usr2, View.GONE);
                    rv.setViewVisibility(R.id.usr3, View.GONE);
                    rv.setViewVisibility(R.id.usr4, View.GONE);
                }

                if (CommonUtilities._hot_live_users.size() > 2) {

                    rv.setViewVisibility(R.id.usr3, View.VISIBLE);

                    //region set avatar and text
                    Live_Room live_room = CommonUtilities._hot_live_users.get(2);
                    // Slot 3 takes the third room, written into b_u3_c_note and img_u3_r_j_thumb.
                    rv.setTextViewText(R.id.b_u3_c_note, live_room.room_title);

                    String remote_url = bc_end_point.end_p_pix_cdn_server + "/ml_cdn/" + live_room.uuid + "/tl.png";
                    RequestOptions requestOptions = new RequestOptions()
                            .centerCrop()
                            .error(R.mipmap.prof_pic_with_r_border)
                            .priority(Priority.HIGH);
                    Bitmap bitmap;
                    try {
                        bitmap = Glide.with(context)
                                .asBitmap()
                                .load(remote_url)
                                .apply(requestOptions)
                                .submit(512, 512)
                                .get();
                        rv.setImageViewBitmap(R.id.img_u3_r_j_thumb,bitmap);
                    }catch (Exception e){e.printStackTrace(); }
                    //endregion

                    //region pending intent
                    Intent join_room = new Intent (context, MainActivity.class);
                    // ACTION_WIDGET_USR3 with keys command3 and param_value3 keeps this
                    // PendingIntent separate from the other slots'.
                    join_room.setAction(ACTION_WIDGET_USR3);
                    join_room.putExtra("command", "u_l_b");
                    join_room.putExtra("command3", "u_l_b");
                    join_room.putExtra("param_value3", live_room.autocoding);
                    join_room.putExtra("param_value", live_room.autocoding);
                    PendingIntent pend_join_room = PendingIntent.getActivity(context, 0, join_room, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                    rv.setOnClickPendingIntent(R.id.usr3, pend_join_room);
                    //endregion


                }
                else {
                    rv.setViewVisibility(R.id.usr3, View.GONE);
                    rv.setViewVisibility(R.id.usr4, View.GONE);
                }

                if (CommonUtilities._hot_live_users.size() > 3) {

                    rv.setViewVisibility(R.id.usr4, View.VISIBLE);

                    //region set avatar and text
                    Live_Room live_room = CommonUtilities._hot_live_users.get(3);
                    // Slot 4 takes the fourth room; any rooms after index 3 are not shown.
                    rv.setTextViewText(R.id.b_u4_c_note, live_room.room_title);

                    String remote_url = bc_end_point.end_p_pix_cdn_server + "/ml_cdn/" + live_room.uuid + "/tl.png";
                    RequestOptions requestOptions = new RequestOptions()
                            .centerCrop()
                            .error(R.mipmap.prof_pic_with_r_border)
                            .priority(Priority.HIGH);
                    Bitmap bitmap;
                    try {
                        bitmap = Glide.with(context)
                                .asBitmap()
                                .load(remote_url)
                                .apply(requestOptions)
                                .submit(512, 512)
                                .get();
                        rv.setImageViewBitmap(R.id.img_u4_r_j_thumb,bitmap);
                    }catch (Exception e){e.printStackTrace(); }
                    //endregion

                    //region pending intent
                    Intent join_room = new Intent (context, MainActivity.class);
                    // ACTION_WIDGET_USR4 with keys command4 and param_value4, as in the other
                    // slots.
                    join_room.setAction(ACTION_WIDGET_USR4);
                    join_room.putExtra("command", "u_l_b");
                    join_room.putExtra("command4", "u_l_b");
                    join_room.putExtra("param_value4", live_room.autocoding);
                    join_room.putExtra("param_value", live_room.autocoding);
                    PendingIntent pend_join_room        = PendingIntent.getActivity(context, 0, join_room, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                    rv.setOnClickPendingIntent(R.id.usr4, pend_join_room);
                    //endregion


                }
                else {
                    rv.setViewVisibility(R.id.usr4, View.GONE);
                }

                // Sent once to all ids after every slot is filled; if anything above throws, this
                // call is skipped and none of this round's views, including the buttons wired
                // before the thread started, reach the widget.
                appWidgetManager.updateAppWidget(appWidgetIds, rv);
            } catch (Exception e){
                e.printStackTrace();
            }
        }).start();

        // Runs as soon as the thread is started, before any slot is filled; the widget is redrawn
        // later from the thread.
        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }
}
