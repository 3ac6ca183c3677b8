/*
 * Feeds a scrolling list widget whose rows come from ListViewWidgetService. onUpdate fetches the
 * hot rooms on a background thread into the shared CommonUtilities._hot_live_users. It then, back
 * on the calling thread, binds each instance's list to the service and sets one click template for
 * its rows. onReceive handles the update action by asking the manager to reload every instance's
 * list data before the normal dispatch runs.
 */
package com.bradetro.vibolive_1.vibo_widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.widget.RemoteViews;

import com.bradetro.vibolive_1.CommonUtilities;
import com.bradetro.vibolive_1.Helpers.helper_functions;
import com.bradetro.vibolive_1.R;
import com.bradetro.vibolive_1.ui.SplashActivity;

public class MyWidgetProvider extends AppWidgetProvider {
    public static final String UPDATE_WIDGET_ACTION = "android.appwidget.action.APPWIDGET_UPDATE";
    public static final String EXTRA_ITEM = "com.example.edockh.EXTRA_ITEM";

    @Override
    public void onReceive(Context context, Intent intent) {
        AppWidgetManager mgr = AppWidgetManager.getInstance(context);
        // notifyAppWidgetViewDataChanged makes each bound factory run onDataSetChanged and reload
        // its rows; super.onReceive below can still route the same action to onUpdate when the
        // intent carries widget ids.
        if (intent.getAction().equals(UPDATE_WIDGET_ACTION)) {
            ComponentName cn = new ComponentName(context, MyWidgetProvider.class);
            int[] ids = mgr.getAppWidgetIds(cn);
            Log.e("received", intent.getAction());
            mgr.notifyAppWidgetViewDataChanged(ids, R.id.list_view);
        }
        super.onReceive(context, intent);
    }

    @Override
    public void onUpdate(final Context context, final AppWidgetManager appWidgetManager, final int[] appWidgetIds) {

        final Handler handler = new Handler();
        // The list is loaded on a background thread; the widget views are then
        // updated back on the calling thread through this handler.

        new Thread(()->{
            try {
                // If the fetch throws, the post is never made, so no instance is bound or redrawn
                // this round.
                CommonUtilities._hot_live_users = helper_functions.get_hot_live_for_widget(context);
                handler.post(()->{
                    for (int i = 0; i < appWidgetIds.length; i++) {
                        Intent intent = new Intent(context, ListViewWidgetService.class);
                        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetIds[i]);
                        // Intent equality ignores extras, so the intent is also written into its
                        // own data URI; this gives each widget id a distinct service intent and so
                        // its own factory.
                        intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));
                        final RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.widget_layout);
                        // Rows of list_view are produced by the service's factory, not by these
                        // views.
                        rv.setRemoteAdapter(appWidgetIds[i], R.id.list_view, intent);

                        final Intent ddsdisp = new Intent(context, SplashActivity.class);
                        // One PendingIntent is shared by all instances. Each row's fill-in intent
                        // supplies the extras, so the template must stay mutable.
                        final PendingIntent DDSpid = PendingIntent.getActivity(context, 0, ddsdisp, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
                        rv.setPendingIntentTemplate(R.id.list_view, DDSpid);

                        // empty_view takes the list's place whenever the factory reports zero
                        // rows.
                        rv.setEmptyView(R.id.list_view, R.id.empty_view);
                        appWidgetManager.updateAppWidget(appWidgetIds[i], rv);
                    }
                });
            } catch (Exception e){
                e.printStackTrace();
            }
        }).start();
        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }
}
