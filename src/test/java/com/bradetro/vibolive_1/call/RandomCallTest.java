/*
 * Robolectric tests that drive the random one-to-one call screens against an in-process backend
 * whose state the tests read and change directly. Each test registers the app user, clears earlier
 * call rooms and funds the user, then adds waiting peers to the backend, presses buttons on the
 * setup and call screens, and waits for the screens or the backend to reach the expected state.
 * The helpers build on each other: start_call opens the setup screen and presses Start, and
 * accepted_call builds on it by accepting the first offered peer. The backend state is shared with
 * the server's threads, so reads and changes that walk its maps are made inside synchronized(st).
 */
package com.bradetro.vibolive_1.call;

import static com.bradetro.vibolive_1.TestSupport.app;
import static com.bradetro.vibolive_1.TestSupport.launch;
import static com.bradetro.vibolive_1.TestSupport.next_started;
import static com.bradetro.vibolive_1.TestSupport.wait_until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.bradetro.vibolive_1.Helpers.helper_functions;
import com.bradetro.vibolive_1.R;
import com.bradetro.vibolive_1.TestSupport;
import com.bradetro.vibolive_1.adapters.gift_selection_adapter;
import com.bradetro.vibolive_1.models.Live_Room;
import com.bradetro.vibolive_1.ui.MainActivity;
import com.bradetro.vibolive_1.ui.activity_banned_from_admin_broadcaster;
import com.bradetro.vibolive_1.ui.countrypicker.Country;
import com.bradetro.vibolive_1.ui.countrypicker.CountryPicker_Activity;
import com.bradetro.vibolive_1.ui.live_call_main;
import com.bradetro.vibolive_1.ui.popup_recharge_coins_diamonds_confirmation;
import com.bradetro.vibolive_1.ui.pre_live_call_main;
import com.bradetro.vibolive_1.ui.user_profile_popup_Activity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Set;

import backend.BackendServer;
import backend.Backend_State;
import io.socket.client.IO;
import io.socket.client.Socket;

/** The random 1:1 call: set up, match, talk, leave. */
@RunWith(RobolectricTestRunner.class)
public class RandomCallTest {

    /**
     * The app user's id, returned by register and used for every backend lookup of the user's
     * rooms, balance and reports.
     */
    String me;
    /**
     * Backend state shared with the server threads; iterations and multi-step changes lock on it.
     */
    Backend_State st;
    /**
     * Only the caller-join test sets this; tearDown disconnects it when set.
     */
    Socket peer_socket;

    @Before
    public void setUp() {
        me = TestSupport.register();
        st = BackendServer.state();
        synchronized (st) {
            // Ends every room of the call group left by earlier tests, so the matcher can offer
            // only peers that this test creates.
            for (Backend_State.Room r : st.rooms.values()) if (r.r_grp.equals("diredcall")) st.end_instance(r.autocoding);
            // Funds the user with the 100 diamonds that start_call waits for and that the payment
            // test counts down from (100 - 50 - 5).
            st.set_balance(me, 0, 100);
        }
        // Granted up front so Start goes straight to the call screen; the microphone test denies
        // them again.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        // The nickname appears in the user's own chat lines, as in "Me : hello".
        helper_functions.set_my_nickname(app(), "Me");
    }

    @After
    public void tearDown() {
        // Looked up before the sockets are closed, so the wait below still has the room object to
        // watch.
        Backend_State.Room mine = st.live_instance_of(me, "diredcall");
        if (peer_socket != null) peer_socket.disconnect();
        if (live_call_main.broad_casting_socket != null) live_call_main.broad_casting_socket.disconnect();
        // Closing the sockets should end the room on the server; the test waits for that, so the
        // next setUp does not find it still live.
        if (mine != null) wait_until(() -> !mine.live());
        // the call's workers still in flight post to this test's looper, not to the next test's set-up
        long settled = System.currentTimeMillis() + 500;
        wait_until(() -> System.currentTimeMillis() > settled);
    }

    /**
     * Adds a Female user from FR with a uid made unique by nanoTime and starts that user's call
     * instance, so the matcher can offer them to the app user.
     */
    Backend_State.User waiting_peer(String name) {
        Backend_State.User u = st.add_user("peer-" + System.nanoTime(), name, "Female", "FR");
        st.start_instance(u.uid, "diredcall");
        return u;
    }

    /** The setup screen as MainActivity opens it (no extras); Start opens the call screen. */
    live_call_main start_call() {
        // Built without extras, as the home screen opens it.
        pre_live_call_main pre = Robolectric.buildActivity(pre_live_call_main.class).setup().get();
        // Start is pressed only after the screen has read the balance of 100 set in setUp.
        wait_until(() -> helper_functions.get_my_diamonds_balance(app()) == 100);
        pre.findViewById(R.id.dv_start_broacasting).performClick();
        // The intent fired by Start is turned into a running call screen.
        return launch(next_started());
    }

    /**
     * Waits for the confirmation panel to name the peer, answers yes, then waits until the
     * skipping panel is hidden and the peer's name is shown.
     */
    live_call_main accepted_call(String peer_name) {
        live_call_main call = start_call();
        wait_until(() -> shown(call, R.id.dv_request_confirmation) && text(call, R.id.lbl_confirmation_dialog_text).contains(peer_name));
        call.findViewById(R.id.btn_yes).performClick();
        wait_until(() -> !shown(call, R.id.dv_skipping_to_next) && text(call, R.id.lbl_user_name).equals(peer_name));
        return call;
    }

    /**
     * Finds the link whose b side is the peer's live call instance, or returns null when no link
     * matches.
     */
    Backend_State.Link link_of(Backend_State.User peer) {
        synchronized (st) {
            for (Backend_State.Link l : st.links.values())
                if (l.b_inst.equals(st.live_instance_of(peer.uid, "diredcall").autocoding)) return l;
        }
        return null;
    }

    /**
     * Counts the links made from the user's own instance, one per peer offered to it; after one
     * skip the count goes from 1 to 2.
     */
    long offers_to(Backend_State.Room mine) {
        synchronized (st) {
            return st.links.values().stream().filter(l -> l.a_inst.equals(mine.autocoding)).count();
        }
    }

    /**
     * Opens the gift panel and waits for its 4 gifts to load. A view holder is then created and
     * bound by hand for position 1 and its cell clicked, which selects the second gift; the
     * payment test shows it costs 5 diamonds.
     */
    static void pick_a_gift(live_call_main call) {
        call.findViewById(R.id.dv_open_gift).performClick();
        RecyclerView grid = call.findViewById(R.id.grd_gift_selection);
        wait_until(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == 4);
        gift_selection_adapter gifts = (gift_selection_adapter) grid.getAdapter();
        gift_selection_adapter.ViewHolder cell = gifts.onCreateViewHolder(grid, 0);
        gifts.onBindViewHolder(cell, 1);
        cell.dv_gift_cell.performClick();
    }

    /** The user allows the screen's pending permission request; the system answers it. */
    static void grant(Activity a, String permission, int request_code) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permission);
        Intent answer = new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", new String[]{permission})
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{PackageManager.PERMISSION_GRANTED});
        shadowOf(a).internalCallDispatchActivityResult("@android:requestPermissions:", request_code, Activity.RESULT_OK, answer);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static boolean shown(Activity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /**
     * Depth-first search of a view tree for the first TextView whose text equals the given text;
     * returns null when none does. Used to find an option in the report dialog.
     */
    static View with_text(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = with_text(((ViewGroup) v).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void home_button_sets_up_the_filters_and_opens_the_call_on_a_new_room() {
        helper_functions.set_the_intro_done(app());
        helper_functions.set_random_call_agreement(app());
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.dv_mnu_direct_call.performClick();
        pre_live_call_main pre = launch(next_started());

        ((Spinner) pre.findViewById(R.id.cmb_gender_drop_down)).setSelection(2, false);
        pre.findViewById(R.id.dv_country_drop_down).performClick();
        CountryPicker_Activity picker = launch(next_started());
        ListView list = picker.findViewById(R.id.country_code_picker_listview);
        // Every row is scanned and the row whose code is FR is clicked.
        for (int i = 0; i < list.getCount(); i++)
            if (((Country) list.getItemAtPosition(i)).getCode().equals("FR"))
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
        picker.findViewById(R.id.dv_done).performClick();
        // After the picker closes, the setup screen shows the chosen country's name in its
        // drop-down label.
        assertEquals(Country.getCountryByISO("FR").getName(), text(pre, R.id.cmb_categories_drop_down));
        // Ticking this box leads to excpt2 "1" on the new room and a true except_my_country extra.
        pre.findViewById(R.id.chk_except_my_country).performClick();
        wait_until(() -> helper_functions.get_my_diamonds_balance(app()) == 100);
        pre.findViewById(R.id.dv_start_broacasting).performClick();

        Intent call = next_started();
        assertEquals(live_call_main.class.getName(), call.getComponent().getClassName());
        // The room is looked up in the backend by the autocoding carried in the serialized
        // Live_Room extra.
        Backend_State.Room mine = st.room(((Live_Room) call.getSerializableExtra("cur_room")).autocoding);
        assertTrue(mine.live() && mine.uuid.equals(me) && mine.r_grp.equals("diredcall") && mine.excpt2.equals("1"));
        assertEquals("Female", call.getStringExtra("str_gender_fltr"));
        // The country filter is passed as a comma-terminated list, so one country gives "FR,".
        assertEquals("FR,", call.getStringExtra("str_countries_fltr"));
        assertTrue(call.getBooleanExtra("except_my_country", false));
    }

    @Test
    public void gender_both_is_matched_with_any_gender() {
        waiting_peer("Lea");
        pre_live_call_main pre = Robolectric.buildActivity(pre_live_call_main.class).setup().get();
        ((Spinner) pre.findViewById(R.id.cmb_gender_drop_down)).setSelection(3, false);
        wait_until(() -> helper_functions.get_my_diamonds_balance(app()) == 100);
        pre.findViewById(R.id.dv_start_broacasting).performClick();
        live_call_main call = launch(next_started());
        wait_until(() -> shown(call, R.id.dv_request_confirmation) && text(call, R.id.lbl_confirmation_dialog_text).contains("Lea"));
    }

    @Test
    public void a_country_filter_needs_its_diamonds_before_a_room_is_made() {
        // 5 diamonds, the balance the screen is then expected to show before Start is pressed.
        st.set_balance(me, 0, 5);
        pre_live_call_main pre = Robolectric.buildActivity(pre_live_call_main.class).setup().get();
        wait_until(() -> text(pre, R.id.lbl_my_diamonds_balance).equals("5"));
        // A country is added to the selection directly, without going through the picker screen.
        pre.selected_countries.add(Country.getCountryByISO("FR"));
        pre.findViewById(R.id.dv_start_broacasting).performClick();

        Intent popup = next_started();
        assertEquals(popup_recharge_coins_diamonds_confirmation.class.getName(), popup.getComponent().getClassName());
        // Instead of a call, a recharge popup opens whose text includes "9", and no call room
        // exists in the backend.
        assertTrue(popup.getStringExtra("popup_details").contains("9"));
        assertNull(st.live_instance_of(me, "diredcall"));
    }

    @Test
    public void a_match_accepted_plays_the_peer_and_close_ends_the_call() {
        Backend_State.User peer = waiting_peer("Lea");
        live_call_main call = accepted_call("Lea");
        // After the yes, the backend is expected to set the peer's link status to "l".
        wait_until(() -> link_of(peer).status.equals("l"));
        assertTrue(shown(call, R.id.dv_interaction));

        Backend_State.Room mine = st.live_instance_of(me, "diredcall");
        call.findViewById(R.id.btn_close_direct_call).performClick();
        // Close must end the room on the server as well as finish the screen.
        wait_until(() -> !mine.live());
        assertTrue(call.isFinishing());
    }

    @Test
    public void no_releases_the_match_and_the_next_peer_is_offered() {
        Backend_State.User first = waiting_peer("Ana");
        waiting_peer("Bea");
        live_call_main call = start_call();
        wait_until(() -> shown(call, R.id.dv_request_confirmation) && text(call, R.id.lbl_confirmation_dialog_text).contains("Ana"));
        // Answering no marks the first link "cf" and the matcher then offers the other waiting
        // peer.
        call.findViewById(R.id.btn_no).performClick();
        wait_until(() -> shown(call, R.id.dv_request_confirmation) && text(call, R.id.lbl_confirmation_dialog_text).contains("Bea"));
        assertEquals("cf", link_of(first).status);
    }

    @Test
    public void with_nobody_waiting_the_search_is_repeated_after_5_seconds() {
        live_call_main call = start_call();
        // Waits until the main looper holds a task due more than 4 s ahead, which is the 5-second
        // retry after an empty search; the peer is added only then, so the first search found
        // nobody.
        wait_until(() -> shadowOf(Looper.getMainLooper()).getLastScheduledTaskTime().toMillis() > SystemClock.uptimeMillis() + 4000);
        waiting_peer("Cloe");
        // Advancing the clock by 5 s runs the retry, which now finds the new peer.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        wait_until(() -> shown(call, R.id.dv_request_confirmation) && text(call, R.id.lbl_confirmation_dialog_text).contains("Cloe"));
    }

    @Test
    public void a_caller_joining_is_played_and_when_they_close_the_search_goes_on() throws Exception {
        live_call_main call = start_call();
        Backend_State.Room mine = st.live_instance_of(me, "diredcall");
        Backend_State.User caller = st.add_user("peer-" + System.nanoTime(), "Dan", "Male", "US");
        Backend_State.Link l = new Backend_State.Link();
        Backend_State.Room theirs;
        // Builds by hand, under the lock, a link from the caller's new instance to the user's
        // instance, as if the caller's search had picked the user.
        synchronized (st) {
            theirs = st.start_instance(caller.uid, "diredcall");
            l.id = st.next_id();
            l.a_inst = theirs.autocoding;
            l.b_inst = mine.autocoding;
            st.links.put(l.id, l);
        }
        // Payload for the caller's join event, carrying both room keys, the link id and both
        // instance ids.
        JSONObject join = new JSONObject().put("roomKey", mine.room_uid).put("roomKey_p", theirs.room_uid).put("uuid", me)
                .put("lnk_id", l.id).put("mine_r_inst_id", theirs.autocoding).put("othe_r_inst_id", mine.autocoding);
        IO.Options o = new IO.Options();
        // A new, separate connection using only the websocket transport, so the caller does not
        // share the app's socket.
        o.forceNew = true;
        o.transports = new String[]{"websocket"};
        peer_socket = IO.socket(BackendServer.start().node_base(), o);
        // The join is emitted only once the connection is up.
        peer_socket.on(Socket.EVENT_CONNECT, a -> peer_socket.emit("join_dc_room", join));
        peer_socket.connect();
        wait_until(() -> text(call, R.id.lbl_user_name).equals("Dan") && !shown(call, R.id.dv_skipping_to_next));
        assertTrue(shown(call, R.id.dv_interaction));

        // A peer is waiting before the caller leaves, so the search that resumes after the close
        // can offer her.
        waiting_peer("Eve");
        // The close payload copies the join payload but puts the caller's room key, uid and
        // instance on the own side.
        peer_socket.emit("close_dc_room", new JSONObject(join.toString()).put("roomKey", theirs.room_uid).put("uuid", caller.uid)
                .put("mine_r_inst_id", theirs.autocoding).put("othe_r_inst_id", mine.autocoding));
        wait_until(() -> shown(call, R.id.dv_request_confirmation) && text(call, R.id.lbl_confirmation_dialog_text).contains("Eve"));
    }

    @Test
    public void chat_bullet_and_gift_are_paid_relayed_and_shown() {
        Backend_State.User peer = waiting_peer("Fay");
        live_call_main call = accepted_call("Fay");
        ViewGroup comments = call.findViewById(R.id.dv_comments_host);
        TextView box = call.findViewById(R.id.txt_audience_interaction_chat);
        box.setText("hello");
        call.findViewById(R.id.btn_send_chat).performClick();
        // A plain chat message adds one row to the comments host, prefixed with the sender's
        // nickname.
        wait_until(() -> comments.getChildCount() == 1);
        assertEquals("Me : hello", ((TextView) comments.getChildAt(0).findViewById(R.id.txt_comment_text)).getText().toString());

        // Switches the next message to a floating one; sending it costs 50 diamonds, as the
        // balance check below shows.
        call.findViewById(R.id.btn_chat_once_floating_msg).performClick();
        box.setText("wow");
        call.findViewById(R.id.btn_send_chat).performClick();
        wait_until(() -> comments.getChildCount() == 2);
        assertEquals("wow", ((TextView) comments.getChildAt(1).findViewById(R.id.txt_hover_comment_text)).getText().toString());
        assertEquals(100 - 50, st.user(me).diamonds);

        pick_a_gift(call);
        call.findViewById(R.id.btn_send_gift_to_room).performClick();
        ViewGroup cards = call.findViewById(R.id.dv_gifts_container);
        // The gift at position 1 moves 5 diamonds from the user to the peer as 5 coins.
        wait_until(() -> cards.getChildCount() == 1);
        assertEquals(100 - 50 - 5, st.user(me).diamonds);
        assertEquals(5, st.user(peer.uid).coins);
    }

    @Test
    public void the_peer_can_be_reported_and_their_profile_opened() {
        Backend_State.User peer = waiting_peer("Gil");
        live_call_main call = accepted_call("Gil");
        call.findViewById(R.id.dv_report_this_room).performClick();
        // The report button opens a dialog of reasons; picking "Nudity" should file a report with
        // reason "1" from this screen against the peer.
        wait_until(() -> ShadowDialog.getLatestDialog() != null);
        with_text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Nudity").performClick();
        wait_until(() -> st.reports.stream().anyMatch(r -> r.to.equals(peer.uid) && r.rsn.equals("1") && r.src.equals("live_call_main")));

        call.findViewById(R.id.btn_audience_profile_pic).performClick();
        Intent profile = next_started();
        assertEquals(user_profile_popup_Activity.class.getName(), profile.getComponent().getClassName());
        assertEquals(peer.uid, profile.getStringExtra("uuid"));
    }

    @Test
    public void a_room_the_server_refuses_can_be_asked_for_again() {
        pre_live_call_main pre = Robolectric.buildActivity(pre_live_call_main.class).setup().get();
        wait_until(() -> helper_functions.get_my_diamonds_balance(app()) == 100);
        Backend_State.User u;
        synchronized (st) {
            // Removing the user from the backend makes the server refuse the room request, which
            // shows a dialog; the user is put back before the retry.
            u = st.users.remove(me);
        }
        pre.findViewById(R.id.dv_start_broacasting).performClick();
        wait_until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        synchronized (st) {
            st.users.put(me, u);
        }
        ShadowDialog.getLatestDialog().dismiss();
        pre.findViewById(R.id.dv_start_broacasting).performClick();
        assertEquals(live_call_main.class.getName(), next_started().getComponent().getClassName());
        // After half a second, no second screen may have been started, so the refused request does
        // not later open another call screen.
        long settled = System.currentTimeMillis() + 500;
        wait_until(() -> System.currentTimeMillis() > settled);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void the_microphone_is_asked_for_once_the_camera_is_granted() {
        // Both permissions are denied so that Start has to ask for them, camera first with request
        // code 1.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        pre_live_call_main pre = Robolectric.buildActivity(pre_live_call_main.class).setup().get();
        wait_until(() -> helper_functions.get_my_diamonds_balance(app()) == 100);
        pre.findViewById(R.id.dv_start_broacasting).performClick();
        assertEquals(Manifest.permission.CAMERA, shadowOf(pre).getLastRequestedPermission().requestedPermissions[0]);
        grant(pre, Manifest.permission.CAMERA, 1);
        ShadowActivity.PermissionsRequest asked = shadowOf(pre).getLastRequestedPermission();
        // Only after the camera is granted does the screen ask for the microphone, with request
        // code 4; granting that opens the call.
        assertEquals(4, asked.requestCode);
        assertEquals(Manifest.permission.RECORD_AUDIO, asked.requestedPermissions[0]);
        grant(pre, Manifest.permission.RECORD_AUDIO, 4);
        Intent call = next_started();
        while (call.getComponent() == null) call = next_started(); // the system's permission requests come first
        assertEquals(live_call_main.class.getName(), call.getComponent().getClassName());
    }

    @Test
    public void next_while_a_match_is_offered_searches_again() {
        waiting_peer("Ida");
        live_call_main call = start_call();
        Backend_State.Room mine = st.live_instance_of(me, "diredcall");
        wait_until(() -> shown(call, R.id.dv_request_confirmation) && text(call, R.id.lbl_confirmation_dialog_text).contains("Ida"));
        Backend_State.Link first;
        synchronized (st) {
            first = st.links.values().stream().filter(l -> l.a_inst.equals(mine.autocoding)).findFirst().get();
        }
        // Worker threads started by the skip are joined, so the unjoin and the new search have run
        // before the checks below.
        Set<Thread> before = TestSupport.threads();
        call.findViewById(R.id.dv_skip_to_next).performClick();
        TestSupport.join_workers(before);
        // The search may reach the server before the socket's unjoin does; the app then asks again 5 s later.
        wait_until(() -> first.status.equals("e"));
        // A count of 1 means only the first offer exists, so the 5-second retry is run by
        // advancing the clock; a count of 2 means a second offer was made.
        if (offers_to(mine) == 1) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        wait_until(() -> offers_to(mine) == 2 && shown(call, R.id.dv_request_confirmation));
    }

    @Test
    public void with_no_partner_chat_and_gifts_send_nothing() {
        helper_functions.set_the_intro_done(app());
        Robolectric.buildActivity(MainActivity.class).setup(); // the home screen, whose context reads the gift list
        live_call_main call = start_call();
        ((TextView) call.findViewById(R.id.txt_audience_interaction_chat)).setText("hello");
        call.findViewById(R.id.btn_send_chat).performClick();
        pick_a_gift(call);
        call.findViewById(R.id.btn_send_gift_to_room).performClick();
        // Neither the local balance nor the server balance changes when there is no partner.
        assertEquals(100, helper_functions.get_my_diamonds_balance(app()));
        assertEquals(100, st.user(me).diamonds);
    }

    @Test
    public void a_destroyed_call_screen_leaves_no_listener_on_the_socket() {
        pre_live_call_main pre = Robolectric.buildActivity(pre_live_call_main.class).setup().get();
        wait_until(() -> helper_functions.get_my_diamonds_balance(app()) == 100);
        pre.findViewById(R.id.dv_start_broacasting).performClick();
        // Built from the fired intent through a controller so the screen can be driven through
        // pause, stop and destroy.
        ActivityController<live_call_main> call = Robolectric.buildActivity(live_call_main.class, next_started()).setup();
        Socket socket = live_call_main.broad_casting_socket;
        assertTrue(socket.hasListeners("comment"));
        call.pause().stop().destroy();
        // The socket outlives the screen, so destroy is expected to remove the screen's comment
        // listener from it.
        assertFalse(socket.hasListeners("comment"));
    }

    @Test
    public void a_suspended_call_is_closed_and_the_banned_screen_opens() {
        live_call_main call = start_call();
        Backend_State.Room mine = st.live_instance_of(me, "diredcall");
        // Suspending the room from the server's socket side closes the call screen and opens the
        // banned screen for that same room.
        BackendServer.start().sockets.suspend(mine.autocoding, "2");
        Intent banned = next_started();
        assertEquals(activity_banned_from_admin_broadcaster.class.getName(), banned.getComponent().getClassName());
        assertEquals(mine.autocoding, ((Live_Room) banned.getSerializableExtra("cur_room")).autocoding);
        assertTrue(call.isFinishing());
    }
}
