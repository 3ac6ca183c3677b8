/*
 * Checks the two home-screen widgets under Robolectric: the list widget, whose rows come from
 * ListViewWidgetService's factory, and the four-slot widget drawn by StaticMyWidgetProvider. Each
 * test resets the backend, registers a user and seeds live rooms, then creates a widget through
 * the shadow AppWidgetManager. It plays the host's part by calling the factory on a worker thread
 * or clicking the inflated widget views. Started intents are followed through SplashActivity or
 * MainActivity to the room AudienceActivity opens. The started helper skips intents of other
 * classes, such as MainActivity's first-run intro.
 */
package com.bradetro.vibolive_1.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import com.bradetro.vibolive_1.R;
import com.bradetro.vibolive_1.TestSupport;
import com.bradetro.vibolive_1.models.Live_Room;
import com.bradetro.vibolive_1.ui.AudienceActivity;
import com.bradetro.vibolive_1.ui.MainActivity;
import com.bradetro.vibolive_1.ui.SplashActivity;
import com.bradetro.vibolive_1.ui.vibo_live_web_loader;
import com.bradetro.vibolive_1.vibo_widget.ListViewWidgetService;
import com.bradetro.vibolive_1.vibo_widget.MyWidgetProvider;
import com.bradetro.vibolive_1.vibo_widget.StaticMyWidgetProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import backend.Backend_State;
import backend.BackendServer;

/** The two home-screen widgets, updated by the host against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class WidgetTest {

    Backend_State st;
    Context app;
    /**
     * createWidget runs the provider for a new id, and getViewFor returns the views it produced,
     * which the tests click like the host.
     */
    ShadowAppWidgetManager widgets;

    @Before
    public void set_up() {
        // Reset must come before register, or the registered user would be cleared.
        BackendServer.state().reset();
        st = BackendServer.state();
        TestSupport.register();
        app = TestSupport.app();
        widgets = shadowOf(AppWidgetManager.getInstance(app));
    }

    Backend_State.Room live_room(String title) {
        // Each room gets a new host user named from its title, for example host-Late show.
        return st.add_live_room(st.add_user("host-" + title).uid, title, "Music");
    }

    /** The next started activity of that class (MainActivity may show the intro first). */
    static Intent started(Class<?> cls) {
        Intent i;
        // Discards started intents in order until one targets cls; all skipped intents are lost to
        // later next_started calls.
        do {
            i = TestSupport.next_started();
        } while (!i.getComponent().getClassName().equals(cls.getName()));
        return i;
    }

    static Live_Room opened_room() {
        return (Live_Room) started(AudienceActivity.class).getSerializableExtra("cur_room");
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void list_widget_row_opens_that_room() throws Exception {
        Backend_State.Room room = live_room("Evening songs");
        int id = widgets.createWidget(MyWidgetProvider.class, R.layout.widget_layout);
        ListView list = widgets.getViewFor(id).findViewById(R.id.list_view);
        // The widget update is asynchronous; the item-click listener is set only once it has been
        // applied to the list.
        TestSupport.wait_until(() -> list.getOnItemClickListener() != null);

        // The host asks the widget's service for its rows on a worker thread.
        Intent rows_intent = new Intent(app, ListViewWidgetService.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
        RemoteViewsService.RemoteViewsFactory rows =
                Robolectric.setupService(ListViewWidgetService.class).onGetViewFactory(rows_intent);
        // The factory runs on a single worker thread, as a host would call it off the main thread.
        // get() rethrows any failure there, including the count assertion.
        RemoteViews row = Executors.newSingleThreadExecutor().submit(() -> {
            rows.onDataSetChanged();
            assertEquals(1, rows.getCount());
            return rows.getViewAt(0);
        }).get();

        // It shows that row in the widget's list as a collection item; the user taps it.
        row.addFlags(RemoteViews.FLAG_WIDGET_IS_COLLECTION_CHILD);
        // Applied with the list as parent, so the row's layout params suit a list child.
        View row_view = row.apply(app, list);
        assertEquals("Evening songs", text(row_view, R.id.item));
        // A one-row adapter serves the applied row so the list can lay it out as child 0.
        list.setAdapter(new BaseAdapter() {
            public int getCount() { return 1; }
            public Object getItem(int i) { return null; }
            public long getItemId(int i) { return i; }
            public View getView(int i, View v, ViewGroup p) { return row_view; }
        });
        // Without measure and layout the ListView has no child views and getChildAt(0) would be
        // null.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        list.performItemClick(list.getChildAt(0), 0, 0);

        // The row click first opens SplashActivity, which forwards to MainActivity with command
        // ddspid and the room's autocoding as param_value.
        Intent splash = TestSupport.next_started();
        assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
        TestSupport.launch(splash);
        Intent home = TestSupport.next_started();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("ddspid", home.getStringExtra("command"));
        assertEquals(room.autocoding, home.getStringExtra("param_value"));
        TestSupport.launch(home);
        assertEquals(room.autocoding, opened_room().autocoding);
    }

    /** The host's factory for one list widget, as the widget's service hands it out. */
    RemoteViewsService.RemoteViewsFactory rows_of(int id) {
        // Only the widget id extra is passed; no widget needs to exist for that id.
        Intent rows_intent = new Intent(app, ListViewWidgetService.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
        return Robolectric.setupService(ListViewWidgetService.class).onGetViewFactory(rows_intent);
    }

    @Test
    public void list_widget_rows_stay_while_the_four_slot_widget_refreshes() throws Exception {
        live_room("Evening songs");
        Backend_State.Room late = live_room("Late show");
        RemoteViewsService.RemoteViewsFactory rows = rows_of(1);
        ExecutorService host = Executors.newSingleThreadExecutor();
        // Both rooms are counted in the snapshot the host loads before any room ends.
        assertEquals(2, (int) host.submit(() -> { rows.onDataSetChanged(); return rows.getCount(); }).get());

        // A room ends and the four-slot widget updates before the host has read every counted row.
        st.end_instance(late.autocoding);
        View slots = widgets.getViewFor(widgets.createWidget(StaticMyWidgetProvider.class, R.layout.widget_static_layout));
        // Waiting until slot 2 is hidden and slot 1 shows the remaining room proves the four-slot
        // refresh has seen the ended room.
        TestSupport.wait_until(() -> slots.findViewById(R.id.usr2).getVisibility() == View.GONE
                && text(slots, R.id.b_u1_c_note).equals("Evening songs"));
        // With the newest room first, index 1 of the earlier snapshot is Evening songs. The list
        // factory must still serve it after the other widget's refresh.
        RemoteViews row = host.submit(() -> rows.getViewAt(1)).get();
        assertEquals("Evening songs", text(row.apply(app, null), R.id.item));
    }

    @Test
    public void removing_one_list_widget_keeps_the_others_rows() throws Exception {
        live_room("Evening songs");
        RemoteViewsService.RemoteViewsFactory kept = rows_of(1), removed = rows_of(2);
        ExecutorService host = Executors.newSingleThreadExecutor();
        host.submit(() -> { kept.onDataSetChanged(); removed.onDataSetChanged(); }).get();

        // Destroying one widget's factory must not clear the rows another factory loaded.
        removed.onDestroy();
        assertEquals(1, (int) host.submit(kept::getCount).get());
    }

    @Test
    public void four_slot_widget_shows_rooms_and_a_slot_opens_its_room_after_refresh() {
        live_room("Morning talk");
        int id = widgets.createWidget(StaticMyWidgetProvider.class, R.layout.widget_static_layout);
        View widget = widgets.getViewFor(id);
        // One room fills slot 1 and leaves the remaining slots hidden; slot 4 is awaited and slot
        // 2 is asserted below.
        TestSupport.wait_until(() -> text(widget, R.id.b_u1_c_note).equals("Morning talk")
                && widget.findViewById(R.id.usr4).getVisibility() == View.GONE);
        assertEquals(View.GONE, widget.findViewById(R.id.usr2).getVisibility());

        // A new room goes live; the user taps refresh, and slot 1 now holds the newest room.
        Backend_State.Room second = live_room("Late show");
        // After refresh the newest room moves to slot 1 and the earlier one shifts to slot 2.
        widget.findViewById(R.id.btn_refersh).performClick();
        TestSupport.wait_until(() -> text(widget, R.id.b_u1_c_note).equals("Late show")
                && text(widget, R.id.b_u2_c_note).equals("Morning talk"));

        widget.findViewById(R.id.usr1).performClick();
        Intent home = TestSupport.next_started();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        // Slot taps reach MainActivity by action rather than extras, so the slot number decides
        // which room opens.
        assertEquals(StaticMyWidgetProvider.ACTION_WIDGET_USR1, home.getAction());
        TestSupport.launch(home);
        assertEquals(second.autocoding, opened_room().autocoding);
    }

    @Test
    public void four_slot_widget_go_live_shortcut_asks_for_the_terms_first() {
        int id = widgets.createWidget(StaticMyWidgetProvider.class, R.layout.widget_static_layout);
        View widget = widgets.getViewFor(id);
        // With no live rooms, slot 1 stays hidden, which marks the first update as done.
        TestSupport.wait_until(() -> widget.findViewById(R.id.usr1).getVisibility() == View.GONE);

        widget.findViewById(R.id.dv_wdg_go_live).performClick();
        // The shortcut goes through MainActivity, which then starts vibo_live_web_loader tagged
        // with the home-screen go-live source.
        TestSupport.launch(started(MainActivity.class));
        assertEquals("home_screen_go_live", started(vibo_live_web_loader.class).getStringExtra("b_source"));
    }
}
