/*
 * Robolectric tests drive the viewer's live-room screen against the test backend that
 * BackendServer starts. setUp registers the viewer, adds a host user and opens a separate
 * websocket from which the host emits create_room, so every test begins with a live room that
 * watch() then joins the way the feed list does. Events reaching the host socket are tagged with
 * their name and queued in host_got, and host_receives drains that queue in arrival order until
 * the wanted event appears. Each test acts either on the viewer's screen or from the host socket,
 * then waits on backend state (viewers, balances) or on views. tearDown disconnects both the host
 * socket and the activity's static socket.
 */
package com.bradetro.vibolive_1.ui;

import static com.bradetro.vibolive_1.TestSupport.app;
import static com.bradetro.vibolive_1.TestSupport.launch;
import static com.bradetro.vibolive_1.TestSupport.next_started;
import static com.bradetro.vibolive_1.TestSupport.wait_until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bradetro.vibolive_1.Helpers.helper_functions;
import com.bradetro.vibolive_1.R;
import com.bradetro.vibolive_1.TestSupport;
import com.bradetro.vibolive_1.adapters.live_feeds_view_holder;
import com.bradetro.vibolive_1.models.Gift;
import com.bradetro.vibolive_1.models.Live_Room;
import com.bradetro.vibolive_1.ui.subviews.live_guest_area;
import com.ksyun.media.streamer.capture.CameraCapture;
import com.ksyun.media.streamer.kit.KSYStreamer;

import io.socket.client.IO;
import io.socket.client.Socket;

import java.io.File;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import backend.Backend_State;
import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class AudienceActivityTest {

    /**
     * The viewer's uid from TestSupport.register; tests compare it with the backend's viewers_now
     * and with the fuuid and g_uuid fields of guest events.
     */
    String me;
    Backend_State st;
    Backend_State.User host;
    Backend_State.Room room;
    Socket host_socket;
    /**
     * Filled from the socket's event thread; each JSONObject carries its event name under "ev" so
     * host_receives can pick one kind out of the mixed stream.
     */
    final BlockingQueue<JSONObject> host_got = new LinkedBlockingQueue<>();

    /** A host goes live from its own socket, as BroadcasterActivity does. */
    @Before
    public void setUp() throws Exception {
        me = TestSupport.register();
        st = BackendServer.state();
        host = st.add_user("host-" + System.nanoTime(), "Hosty", "m", "US");
        IO.Options o = new IO.Options();
        // forceNew gives the host its own socket.io Manager, so its connection is not shared with
        // the viewer's socket to the same server.
        o.forceNew = true;
        o.transports = new String[]{"websocket"};
        host_socket = IO.socket(BackendServer.start().node_base(), o);
        BlockingQueue<String> created = new LinkedBlockingQueue<>();
        // Listeners are registered before connect so that the room_created reply to the emit below
        // cannot arrive unheard.
        host_socket.on("room_created", args -> created.add(args[0].toString()));
        // One listener per event name; the enhanced-for variable ev is effectively final, so each
        // lambda captures its own name.
        for (String ev : new String[]{"live_guest_req", "live_guest_req_cnf_accepted", "gift"})
            host_socket.on(ev, args -> {
                try {
                    // put returns the payload object itself, so the queued object is the event
                    // data plus the "ev" tag; the checked JSONException is rethrown as an
                    // AssertionError because the listener cannot throw it.
                    host_got.add(((JSONObject) args[0]).put("ev", ev));
                } catch (Exception e) {
                    throw new AssertionError(e);
                }
            });
        host_socket.connect();
        host_socket.emit("create_room", new JSONObject().put("uuid", host.uid).put("room_uid", host.room_uid)
                .put("room_title", "My show").put("r_acc_l_r", "1"));
        // Only the part before the first "~" of the room_created payload is used as the room key;
        // poll returns null after 10 seconds, so a missing reply fails here with a
        // NullPointerException.
        room = st.room(created.poll(10, TimeUnit.SECONDS).split("~")[0]);
        // Gift.selected_gift is static, so a gift picked in an earlier test would otherwise still
        // be selected.
        Gift.selected_gift = null;
    }

    /** Every socket closes: the socket.io client keeps at most 5 websockets per host in a JVM. */
    @After
    public void tearDown() {
        host_socket.disconnect();
        // mSocket is static and stays null when a test never opened the viewer's screen.
        if (AudienceActivity.mSocket != null) AudienceActivity.mSocket.disconnect();
    }

    /** Opens the room the way the live feed list does and returns the viewer's screen, joined. */
    AudienceActivity watch() {
        Live_Room r = Live_Room.get_room_by_id(app(), room.autocoding, false);
        // join_the_room only starts the viewer's activity; next_started takes that intent and
        // launch brings the activity up.
        new live_feeds_view_holder(new View(app())).join_the_room(app(), r);
        AudienceActivity a = launch(next_started());
        // Returning only after the backend lists the viewer means every test starts already
        // joined.
        wait_until(() -> room.viewers_now.contains(me));
        return a;
    }

    JSONObject host_receives(String ev) throws Exception {
        JSONObject o;
        // Events of other names are dropped on the way, so a later host_receives cannot see them;
        // once a poll waits 10 seconds and gets null, the loop ends and assertNotNull fails with
        // the event name as its message.
        do o = host_got.poll(10, TimeUnit.SECONDS); while (o != null && !o.optString("ev").equals(ev));
        assertNotNull(ev, o);
        return o;
    }

    String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void watching_a_room_plays_it_joins_it_and_leaving_closes_both() {
        AudienceActivity a = watch();
        assertEquals("Hosty", text(a, R.id.txt_room_name));
        assertEquals("My show", text(a, R.id.txt_room_title));
        // The viewer is the room's only watcher, so the count settles at "1".
        wait_until(() -> text(a, R.id.lbl_viewers_count).equals("1"));
        assertEquals(View.GONE, a.findViewById(R.id.img_player_loader).getVisibility());

        // Closing must both leave the room on the backend and finish the activity, as the two
        // checks below require.
        a.img_stop_audience_and_close.performClick();
        wait_until(() -> !room.viewers_now.contains(me));
        assertTrue(a.isFinishing());
    }

    @Test
    public void comments_and_gifts_go_through_the_room_relay() throws Exception {
        Backend_State.User viewer = st.user(me);
        // set_balance takes coins before diamonds, so the viewer starts with 0 coins and 100
        // diamonds; the local balance is set to match because the screen checks it before sending.
        st.set_balance(me, 0, 100);
        helper_functions.set_my_diamonds_balance(app(), 100);
        AudienceActivity a = watch();

        host_socket.emit("comment", new JSONObject().put("roomKey", host.room_uid).put("text", "hello").put("sender", "Hosty")
                .put("uuid", host.uid).put("inst_id", room.autocoding).put("isb", 0).put("origin", "c"));
        ViewGroup comments = (ViewGroup) a.findViewById(R.id.dv_comments_host);
        wait_until(() -> comments.getChildCount() == 1);
        // A comment relayed from the host shows as one row reading "sender: text".
        assertEquals("Hosty: hello", ((TextView) comments.getChildAt(0).findViewById(R.id.txt_comment_label)).getText().toString());

        a.findViewById(R.id.dv_open_gift).performClick();
        RecyclerView grid = (RecyclerView) a.findViewById(R.id.grd_gift_selection);
        // Waiting for more than one cell makes index 1, used below, present in the grid.
        wait_until(() -> grid.getChildCount() > 1);
        Gift heart = Gift.getGifts_list().get(1);
        assertEquals("5", heart.g_raw_price);
        grid.getChildAt(1).findViewById(R.id.dv_gift_cell).performClick();
        a.findViewById(R.id.btn_send_gift_to_room).performClick();

        assertEquals(heart.autocoding, host_receives("gift").getString("giftId"));
        ViewGroup gifts = (ViewGroup) a.findViewById(R.id.dv_gifts_container);
        wait_until(() -> gifts.getChildCount() == 1);
        assertEquals(a.getString(R.string.str_sent), ((TextView) gifts.getChildAt(0).findViewById(R.id.txt_gift_sent_a_gift)).getText().toString());
        // The first send costs the gift's price of 5: the viewer goes from 100 to 95 diamonds, the
        // host gains 5 coins and the local balance drops to 95 as well.
        assertEquals(95, viewer.diamonds);
        assertEquals(5, host.coins);
        assertEquals(95, helper_functions.get_my_diamonds_balance(app()));

        // five more of the same gift while its card shows: the combo counts them all
        ((Spinner) a.findViewById(R.id.cmb_gifts_count)).setSelection(1);
        a.findViewById(R.id.btn_send_gift_to_room).performClick();
        TextView combo = (TextView) gifts.getChildAt(0).findViewById(R.id.txt_combo);
        // Spinner position 1 sends five at once: 95 - 5 x 5 = 70 diamonds, and the card's combo
        // becomes X6 (the first gift plus these five).
        wait_until(() -> viewer.diamonds == 70 && combo.getText().toString().equals("X6"));
        // The combo updates the existing card instead of adding a second one.
        assertEquals(1, gifts.getChildCount());
    }

    @Test
    public void a_gift_beyond_the_balance_opens_the_recharge_popup_and_none_selected_warns() {
        helper_functions.set_my_diamonds_balance(app(), 5);
        Gift.selected_gift = new Gift(); // picked in another room
        AudienceActivity a = watch();
        // A freshly constructed Gift is treated as no selection, which opens the warning dialog
        // checked next.
        a.findViewById(R.id.btn_send_gift_to_room).performClick();
        MaterialDialog warn = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(a.getString(R.string.str_no_gift_selected), warn.getContentView().getText().toString());

        Gift expensive = new Gift();
        // A price of 10 against a local balance of 5 opens the recharge popup with "xxx" in its
        // message replaced by 10, and the balance is left at 5.
        expensive.g_raw_price = "10";
        Gift.selected_gift = expensive;
        a.findViewById(R.id.btn_send_gift_to_room).performClick();
        Intent popup = next_started();
        assertEquals(popup_recharge_coins_diamonds_confirmation.class.getName(), popup.getComponent().getClassName());
        assertEquals(a.getString(R.string.str_missing_balance_to_send_gifts).replace("xxx", "10"), popup.getStringExtra("popup_details"));
        assertEquals(5, helper_functions.get_my_diamonds_balance(app()));
    }

    @Test
    public void a_viewer_asks_to_join_as_a_paid_live_guest_and_once_removed_stops_unpaid() throws Exception {
        // The room charges 20 diamonds for a guest seat, with a minimum of 2 seconds before that
        // charge applies.
        room.guest_price = "20";
        room.guest_min_secs = "2";
        st.set_balance(me, 0, 100);
        helper_functions.set_my_diamonds_balance(app(), 100);
        AudienceActivity a = watch();
        // Tapping guest slot 1 opens a confirmation dialog; its positive button sends the request
        // to the host.
        a.findViewById(R.id.dv_guest_1).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();

        JSONObject req = host_receives("live_guest_req");
        assertEquals("audience", req.getString("req_type"));
        assertEquals("20", req.getString("inst_req_diam"));
        // The slot index "1" matches the dv_guest_1 slot tapped above.
        assertEquals("1", req.getString("lg_req_index"));
        assertEquals(me, req.getString("fuuid"));

        // The host sends the request back as its acceptance; the server's
        // live_guest_req_cnf_accepted then carries g_inst_id, which is used below to end the
        // guest.
        host_socket.emit("live_guest_req_cnf_accepted", req);
        JSONObject accepted = host_receives("live_guest_req_cnf_accepted");
        live_guest_area area = (live_guest_area) a.findViewById(R.id.dv_live_guests_ctrl);
        // Tag 101 marks the viewer's own publishing tile inside a guest slot.
        wait_until(() -> area.dv_guest_1.findViewWithTag(101) != null);
        // mStreamer is read through reflection to check the camera state directly.
        KSYStreamer my_streamer = ReflectionHelpers.getField(area.dv_guest_1.findViewWithTag(101), "mStreamer");
        assertEquals(CameraCapture.CAMERA_STATE_PREVIEWING, my_streamer.getCameraCapture().getState());

        // the host removes me at once: my tile stops publishing, frees the camera and its redeem timer never charges
        host_socket.emit("g_klld", new JSONObject().put("roomKey", host.room_uid).put("uuid", host.uid)
                .put("inst_id", accepted.getString("g_inst_id")));
        wait_until(() -> area.dv_guest_1.findViewWithTag(101) == null);
        assertEquals(CameraCapture.CAMERA_STATE_IDLE, my_streamer.getCameraCapture().getState());
        // 3.5 seconds is longer than the 2-second guest_min_secs, so a charge would already have
        // been made; the balance must still be 100 and no toast shown.
        long later = System.currentTimeMillis() + 3500;
        wait_until(() -> System.currentTimeMillis() > later);
        assertEquals(100, st.user(me).diamonds);
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void an_invitation_accepted_shows_my_guest_tile_until_the_host_closes_it() throws Exception {
        AudienceActivity a = watch();
        // The host invites the viewer (tinstowneruuid) as a "broadcaster"-type request into slot
        // 2, at a price of "0".
        host_socket.emit("live_guest_req", new JSONObject().put("fuuid", host.uid).put("furmk", host.room_uid).put("fudiambal", 0)
                .put("tinstid", room.autocoding).put("tinstowneruuid", me).put("tinstrmk", host.room_uid).put("inst_req_diam", "0")
                .put("lg_req_index", "2").put("req_type", "broadcaster").put("fu_name", "Hosty"));
        Intent invitation = next_started();
        assertEquals("Hosty", invitation.getStringExtra("fu_name"));
        assertEquals("0", invitation.getStringExtra("fudiambal"));
        popup_live_guest_invitation_confirmer popup = launch(invitation);
        // A non-zero size shows that the accept button was laid out and can be tapped.
        assertTrue(popup.findViewById(R.id.btn_accept).getWidth() > 0 && popup.findViewById(R.id.btn_accept).getHeight() > 0);
        popup.findViewById(R.id.btn_accept).performClick();

        JSONObject accepted = host_receives("live_guest_req_cnf_accepted");
        assertEquals(me, accepted.getString("g_uuid"));
        live_guest_area area = (live_guest_area) a.findViewById(R.id.dv_live_guests_ctrl);
        wait_until(() -> area.dv_guest_2.findViewWithTag(101) != null);

        host_socket.emit("g_klld", new JSONObject().put("roomKey", host.room_uid).put("uuid", host.uid)
                .put("inst_id", accepted.getString("g_inst_id")));
        wait_until(() -> area.dv_guest_2.findViewWithTag(101) == null);
        // Ending the guest also resets the slot's stored guest id to an empty string.
        assertEquals("", area.obj_guest_2);
    }

    @Test
    public void a_slot_holding_two_tiles_is_emptied_when_its_guest_ends() {
        AudienceActivity a = watch();
        live_guest_area area = (live_guest_area) a.findViewById(R.id.dv_live_guests_ctrl);
        Live_Room first = new Live_Room(), second = new Live_Room();
        first.autocoding = "g1";
        second.autocoding = "g2";
        // Both tiles go into slot "1"; ending only g2 must still leave no tag-100 tile in that
        // slot.
        area.add_guest_audientce(first, "1", host.room_uid);
        area.add_guest_audientce(second, "1", host.room_uid);
        area.live_guest_inst_killed("g2");
        assertEquals(null, area.dv_guest_1.findViewWithTag(100));
    }

    @Test
    public void the_host_ending_the_room_shows_the_ended_screen_with_its_stats() {
        AudienceActivity a = watch();
        // close_room carries the host's room key; the viewer finishes and starts the ended screen
        // with the room's autocoding as r_inst_id.
        host_socket.emit("close_room", host.room_uid);
        Intent ended = next_started();
        assertEquals(room.autocoding, ended.getStringExtra("r_inst_id"));
        assertTrue(a.isFinishing());
        audience_broadcasting_inst_ended screen = launch(ended);
        // The ended screen fetches the room's stats itself, so its label is waited on rather than
        // read at once.
        wait_until(() -> ((TextView) screen.findViewById(R.id.lbl_profile_name)).getText().toString().equals("My show"));
    }

    @Test
    public void a_suspended_room_shows_the_admin_screen() {
        AudienceActivity a = watch();
        // The backend suspends the room, and the viewer replaces its screen with the admin screen.
        BackendServer.start().sockets.suspend(room.autocoding, "1");
        Intent banned = next_started();
        assertEquals(activity_banned_from_admin_audience.class.getName(), banned.getComponent().getClassName());
        activity_banned_from_admin_audience screen = launch(banned);
        wait_until(() -> ((TextView) screen.findViewById(R.id.lbl_profile_name)).getText().toString().equals("My show"));
        assertTrue(a.isFinishing());
    }

    @Test
    public void a_room_turning_paid_while_watching_opens_the_switcher() {
        // 10 diamonds against an unlock price of 30 raised mid-watch: the switcher shows the price
        // and the current balance of 10.
        st.set_balance(me, 0, 10);
        watch();
        BackendServer.start().sockets.set_unlock_price(room.autocoding, 30);
        Intent switcher = next_started();
        assertEquals(activity_free_to_paid_room_switcher.class.getName(), switcher.getComponent().getClassName());
        activity_free_to_paid_room_switcher popup = launch(switcher);
        assertEquals("This room costs 30 diamonds to join. Continue?", text(popup, R.id.lbl_popup_content));
        wait_until(() -> text(popup, R.id.lbl_my_diamonds_balance).equals("10"));
    }

    @Test
    public void a_paid_room_short_of_diamonds_offers_to_unlock_or_quit() {
        // The price is set before joining, so the join itself is refused: the first started intent
        // is the viewer's screen and the second is the switcher with needed_balance "30".
        room.unlock_price = 30;
        st.set_balance(me, 0, 10);
        Live_Room r = Live_Room.get_room_by_id(app(), room.autocoding, false);
        new live_feeds_view_holder(new View(app())).join_the_room(app(), r);
        AudienceActivity a = launch(next_started());
        Intent switcher = next_started();
        assertEquals("30", switcher.getStringExtra("needed_balance"));
        activity_free_to_paid_room_switcher popup = launch(switcher);
        assertTrue(popup.findViewById(R.id.btn_quit).getWidth() > 0 && popup.findViewById(R.id.btn_quit).getHeight() > 0);
        popup.findViewById(R.id.btn_quit).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void a_room_unlocked_from_the_switcher_is_joined_again() {
        room.unlock_price = 30;
        st.set_balance(me, 0, 10);
        new live_feeds_view_holder(new View(app())).join_the_room(app(), Live_Room.get_room_by_id(app(), room.autocoding, false));
        // A controller is kept instead of launch so the viewer can be paused while the switcher is
        // in front and resumed afterwards, as Android would do.
        ActivityController<AudienceActivity> viewer = Robolectric.buildActivity(AudienceActivity.class, next_started()).setup();
        Intent switcher = next_started();
        // The balance is raised to 100 before continuing, so the unlock succeeds and leaves 100 -
        // 30 = 70 diamonds.
        st.set_balance(me, 0, 100);
        viewer.pause();
        activity_free_to_paid_room_switcher popup = launch(switcher);
        assertTrue(popup.findViewById(R.id.btn_continue).getWidth() > 0 && popup.findViewById(R.id.btn_continue).getHeight() > 0);
        popup.findViewById(R.id.btn_continue).performClick();
        wait_until(popup::isFinishing);
        viewer.resume();
        // On resume the viewer joins the room again and its player loader hides.
        wait_until(() -> room.viewers_now.contains(me));
        assertEquals(70, st.user(me).diamonds);
        wait_until(() -> viewer.get().findViewById(R.id.img_player_loader).getVisibility() == View.GONE);
    }

    @Test
    public void a_screenshot_opens_its_preview_which_shares_it() throws Exception {
        AudienceActivity a = watch();
        a.findViewById(R.id.img_take_screen_shot).performClick();
        Intent preview = next_started();
        assertEquals(screen_shot_preview_dialog.class.getName(), preview.getComponent().getClassName());
        // The screenshot is written to a file before the preview opens, so the path must already
        // hold data.
        assertTrue(new File(preview.getStringExtra("ss_pic_path")).length() > 0);

        launch(preview).findViewById(R.id.btn_ss_share).performClick();
        Intent share = next_started();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        Uri shot = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // The picture is shared as a content URI with a read grant, and decoding it through the
        // ContentResolver proves the shared bytes are an image.
        assertEquals("content", shot.getScheme());
        assertTrue((share.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertNotNull(BitmapFactory.decodeStream(app().getContentResolver().openInputStream(shot)));
    }
}
