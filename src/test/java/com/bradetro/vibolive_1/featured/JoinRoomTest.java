/*
 * Checks that tapping a room in each home list, or launching home with a push-style command,
 * starts AudienceActivity carrying that room, and what happens when a room costs diamonds, has
 * ended, or there is no connection. Each test builds on Home_Test_Base: it adds a room on the
 * cleared server, opens home, clicks a cell and then inspects the next started intent, the latest
 * dialog, or the user's diamonds. The registered user starts with 100 diamonds, as the unchanged
 * balances in the later tests show.
 */
package com.bradetro.vibolive_1.featured;

import static com.bradetro.vibolive_1.TestSupport.app;
import static com.bradetro.vibolive_1.TestSupport.launch;
import static com.bradetro.vibolive_1.TestSupport.wait_until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bradetro.vibolive_1.Helpers.helper_functions;
import com.bradetro.vibolive_1.R;
import com.bradetro.vibolive_1.models.Live_Room;
import com.bradetro.vibolive_1.ui.AudienceActivity;
import com.bradetro.vibolive_1.ui.MainActivity;
import com.bradetro.vibolive_1.ui.featured.room_instances_browser;
import com.bradetro.vibolive_1.ui.popup_recharge_coins_diamonds_confirmation;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import backend.Backend_State;

public class JoinRoomTest extends Home_Test_Base {

    /**
     * Fails unless the intent targets AudienceActivity, then returns the autocoding of the
     * serialized "cur_room" extra so a test can compare it with the backend room it created.
     */
    static String joined(Intent i) {
        assertEquals(AudienceActivity.class.getName(), i.getComponent().getClassName());
        return ((Live_Room) i.getSerializableExtra("cur_room")).autocoding;
    }

    static MaterialDialog dialog() {
        // A dialog that was shown and then dismissed does not count, so this waits for one that is
        // still on screen.
        wait_until(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog && ShadowDialog.getLatestDialog().isShowing());
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void a_hot_live_tile_joins_a_free_room() {
        // This is the only live room, so it fills cell 0 of the hot list.
        Backend_State.Room r = room("Free show", "Music");
        RecyclerView hot = home(new Intent()).findViewById(R.id.recycler_view_hotlive);
        cell(hot, 0).performClick();
        assertEquals(r.autocoding, joined(started(AudienceActivity.class)));
    }

    @Test
    public void the_ddspid_command_opens_that_room() {
        Backend_State.Room r = room("Pushed show", "Music");
        // No tap happens here: the "command" and "param_value" extras alone make home open the
        // room.
        home(new Intent().putExtra("command", "ddspid").putExtra("param_value", r.autocoding));
        assertEquals(r.autocoding, joined(started(AudienceActivity.class)));
    }

    @Test
    public void a_paid_room_is_confirmed_once_and_joined_again_without_asking() {
        Backend_State.Room r = room("Paid show", "Music");
        // A price of 60 against the starting 100 diamonds should leave 40 after the first join.
        r.unlock_price = 60;
        MainActivity home = home(new Intent());
        home.findViewById(R.id.btn_more_hot_live).performClick();
        // The click only records the started intent, so the test launches the room browser itself
        // to reach its grid.
        RecyclerView grid = launch(started(room_instances_browser.class)).findViewById(R.id.rooms_grid);
        wait_until(() -> count(grid) == 1);

        cell(grid, 0).performClick();
        MaterialDialog d = dialog();
        assertEquals("This room costs 60 diamonds to join. Continue?", d.getContentView().getText().toString());
        d.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(r.autocoding, joined(started(AudienceActivity.class)));
        // Both the server's balance and the balance the app keeps locally must show the 60
        // deducted.
        assertEquals(40, st.user(me).diamonds);
        assertEquals(40, helper_functions.get_my_diamonds_balance(app()));

        // Fewer diamonds than the price now: the server's unlock lets the user straight in.
        cell(grid, 0).performClick();
        // This join asks nothing and charges nothing, and the earlier confirmation is no longer
        // showing.
        assertEquals(r.autocoding, joined(started(AudienceActivity.class)));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(40, st.user(me).diamonds);
    }

    @Test
    public void a_live_feed_cell_offers_a_recharge_when_the_diamonds_are_short() {
        // A price of 500 is more than the user's 100 diamonds.
        room("Dear show", "Music").unlock_price = 500;
        MainActivity home = home(new Intent());
        home.findViewById(R.id.dv_mnu_live_feeds).performClick();
        RecyclerView feed = home.findViewById(R.id.grd_home_live_feeds);
        // Lets the feed's delayed page load come due before its count is checked.
        later(1600);
        wait_until(() -> count(feed) == 1);
        cell(feed, 0).performClick();
        Intent popup = started(popup_recharge_coins_diamonds_confirmation.class);
        assertEquals("You need 500 diamonds to join this room.", popup.getStringExtra("popup_details"));
        // The recharge offer leaves the balance unchanged.
        assertEquals(100, st.user(me).diamonds);
    }

    @Test
    public void a_channel_tile_of_an_ended_room_tells_it_ended() {
        Backend_State.Room r = room("Old news", "Vibo Channels");
        r.unlock_price = 10;
        RecyclerView channels = home(new Intent()).findViewById(R.id.vibo_channels_RecyclerView);
        wait_until(() -> count(channels) == 1);
        // The room ends only after its tile is listed, so the tap reaches a tile that is out of
        // date.
        st.end_instance(r.autocoding);
        cell(channels, 0).performClick();
        assertEquals("This room is no longer live.", dialog().getContentView().getText().toString());
        assertEquals(100, st.user(me).diamonds);
    }

    @Test
    public void without_a_connection_a_live_feed_cell_only_warns() {
        room("Any show", "Music");
        MainActivity home = home(new Intent());
        home.findViewById(R.id.dv_mnu_live_feeds).performClick();
        RecyclerView feed = home.findViewById(R.id.grd_home_live_feeds);
        later(1600);
        wait_until(() -> count(feed) == 1);
        // With no active network, the device reports no connection.
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        cell(feed, 0).performClick();
        // Gives the tap's delayed work time to run.
        later(100);
        ImageView status = home.findViewById(R.id.img_internet_status);
        assertEquals(R.mipmap.net_no_net, shadowOf(status.getDrawable()).getCreatedFromResId());
        // Only the status icon changes, and no screen is started.
        assertNull(shadowOf(home).getNextStartedActivity());
    }
}
