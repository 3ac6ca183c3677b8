/*
 * Drives the other-user screens under Robolectric: the profile popup, the search screen, the home
 * follows tab and the follow/unfollow confirmation. The tests seed the backend's shared state
 * directly and inspect it afterwards. Each test starts from a reset backend holding the registered
 * current user (me) and one other user, Bob. It then opens a screen, clicks views and waits for
 * asynchronous loads with TestSupport.wait_until. It checks the shown text, the backend records
 * (follows, reports, blocks) or the next started intent. Helpers build the popup with its callers'
 * extras, read TextView text, and find and click a labelled button in the latest dialog.
 */
package com.bradetro.vibolive_1.users;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bradetro.vibolive_1.R;
import com.bradetro.vibolive_1.TestSupport;
import com.bradetro.vibolive_1.featured.Home_Test_Base;
import com.bradetro.vibolive_1.models.Live_Room;
import com.bradetro.vibolive_1.ui.AudienceActivity;
import com.bradetro.vibolive_1.ui.ImageViewerActivity;
import com.bradetro.vibolive_1.ui.MainActivity;
import com.bradetro.vibolive_1.ui.My_Follow_View_Unfollow;
import com.bradetro.vibolive_1.ui.chat.activity_chat_screen;
import com.bradetro.vibolive_1.ui.main_search_view;
import com.bradetro.vibolive_1.ui.user_profile_popup_Activity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import backend.Backend_State;
import backend.BackendServer;

/** Other users: the profile popup, search, follows, follow/unfollow, report and prohibit. */
@RunWith(RobolectricTestRunner.class)
public class OtherUsersTest {

    /**
     * Backend state that the app's requests read and write, so assertions on follows, reports and
     * blocks see what the screens sent.
     */
    Backend_State st;
    /**
     * Uid of the user registered as the app's signed-in user; follow and block records are checked
     * from this uid.
     */
    String me;
    Backend_State.User bob;

    @Before
    public void set_up() {
        // Reset has to come before register and add_user, or the users made for this test would be
        // cleared with the rest.
        BackendServer.state().reset();
        st = BackendServer.state();
        me = TestSupport.register();
        bob = st.add_user("bob-device", "Bob", "Male", "GB");
    }

    /** The popup as its callers start it (uuid, and r_inst when opened from a room's list), loaded. */
    user_profile_popup_Activity popup(String uuid, Live_Room r_inst) {
        Intent i = new Intent(TestSupport.app(), user_profile_popup_Activity.class).putExtra("uuid", uuid);
        // r_inst is added only when a room is given; without it the popup acts as opened outside
        // any room.
        if (r_inst != null) i.putExtra("r_inst", r_inst);
        user_profile_popup_Activity p = Robolectric.buildActivity(user_profile_popup_Activity.class, i).setup().get();
        // Waits for both the id label ending with the uuid and a non-null tag on the follow
        // button, so tests click only after the profile and follow state have loaded.
        TestSupport.wait_until(() -> text(p, R.id.txt_vibo_id).endsWith(uuid)
                && p.findViewById(R.id.dv_follow_this_user).getTag() != null);
        return p;
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Clicks the button with this label in the dialog shown last (the action sheets). */
    static void choose(String label) {
        // Action sheets show asynchronously, so the latest dialog must exist and be showing before
        // its views are searched.
        TestSupport.wait_until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        View b = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), label);
        assertTrue("no button " + label, b != null);
        b.performClick();
    }

    /**
     * Depth-first search for the first TextView whose text equals label exactly (buttons are
     * TextViews, so they match). It returns null when nothing matches, which the prohibit test
     * uses to prove an option is absent.
     */
    static View find(View v, String label) {
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(label)) return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), label);
                if (f != null) return f;
            }
        return null;
    }

    MainActivity home() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // MainActivity starts an intro on first run; clearing the queue leaves next_started only
        // the intents caused by the test's own clicks.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities(); // the first-run intro
        return home;
    }

    /**
     * The list carries header views, so counting through the wrapped adapter excludes them.
     * Callers must first check that the adapter is a HeaderViewListAdapter, or this cast throws.
     */
    static Adapter rows(ListView list) {
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    @Test
    public void popup_shows_the_user_and_opens_the_photo() {
        // The bio holds HTML and the popup shows it rendered, so the expected label is plain
        // Hello.
        bob.bio = "<b>Hello</b>";
        // Read as month/day this is August 1, which falls in Leo, the sign asserted below.
        bob.dob = "08/01/1990";
        bob.likes = 7;
        bob.level = 4;
        bob.room_name = "Bob's room";
        // One fan entry, so the fans list below is expected to hold exactly one item.
        bob.fans.put(me, 50);
        // A live room makes the room status read Live. With no random-call instance started, the
        // random-call status reads Not available.
        st.add_live_room(bob.uid, "Talk", "Music");

        user_profile_popup_Activity p = popup(bob.uid, null);

        assertEquals("Nickname : Bob", text(p, R.id.lbl_user_full_name));
        assertEquals("Bob's room", text(p, R.id.lbl_user_room_name));
        assertEquals("GB", text(p, R.id.lbl_user_country_name));
        assertEquals("Leo", text(p, R.id.lbl_user_horoscope));
        assertEquals("Hello", text(p, R.id.lbl_user_bio));
        assertEquals("7", text(p, R.id.lbl_likes_value));
        assertEquals("4", text(p, R.id.lbl_user_level));
        assertEquals("Live", text(p, R.id.lbl_user_room_status));
        assertEquals("Not available", text(p, R.id.lbl_user_random_call_status));
        assertEquals(1, ((android.support.v7.widget.RecyclerView) p.findViewById(R.id.list_of_fans_recyclerView))
                .getAdapter().getItemCount());

        // Tapping the photo hands ImageViewerActivity a URL ending in /ml_cdn/<uid>/tl.png.
        p.findViewById(R.id.img_profile_icon).performClick();
        Intent viewer = TestSupport.next_started();
        assertEquals(ImageViewerActivity.class.getName(), viewer.getComponent().getClassName());
        assertTrue(viewer.getStringExtra("EXTRA_IMAGE_URL").endsWith("/ml_cdn/" + bob.uid + "/tl.png"));
    }

    @Test
    public void popup_joins_their_live_room_and_opens_the_chat() {
        Backend_State.Room room = st.add_live_room(bob.uid, "Talk", "Music");
        user_profile_popup_Activity p = popup(bob.uid, null);

        p.findViewById(R.id.dv_the_user_is_live).performClick();
        Intent join = TestSupport.next_started();
        assertEquals(AudienceActivity.class.getName(), join.getComponent().getClassName());
        // The joined room is matched by autocoding, since the serialized Live_Room is a separate
        // object from the backend room.
        assertEquals(room.autocoding, ((Live_Room) join.getSerializableExtra("cur_room")).autocoding);

        p.findViewById(R.id.dv_chat_with_user).performClick();
        Intent chat = TestSupport.next_started();
        assertEquals(activity_chat_screen.class.getName(), chat.getComponent().getClassName());
        assertEquals(bob.uid, chat.getStringExtra("dest_uuid"));
    }

    @Test
    public void random_call_that_ended_meanwhile_shows_the_administration_message() {
        // A running diredcall instance is what turns the random-call label to Available.
        Backend_State.Room call = st.start_instance(bob.uid, "diredcall");
        user_profile_popup_Activity p = popup(bob.uid, null);
        assertEquals("Available", text(p, R.id.lbl_user_random_call_status));

        // Ending the call after the popup loaded leaves the label stale. The click below must
        // notice the call is gone and show the administration message without starting any
        // activity.
        st.end_instance(call.autocoding);
        p.findViewById(R.id.dv_the_user_is_on_random_call).performClick();
        TestSupport.wait_until(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog);
        assertEquals(p.getString(R.string.str_administration_message_jr_details),
                ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString());
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() == null);
    }

    @Test
    public void follow_and_unfollow_from_the_popup() {
        user_profile_popup_Activity p = popup(bob.uid, null);
        assertEquals("Follow", text(p, R.id.lbl_follow_unfollow));

        p.findViewById(R.id.dv_follow_this_user).performClick();
        TestSupport.wait_until(() -> text(p, R.id.lbl_follow_unfollow).equals("Unfollow"));
        assertTrue(st.follows(me, bob.uid));

        // A second click on a followed user does not unfollow directly; it starts the
        // My_Follow_View_Unfollow confirmation, which the test launches from the intent.
        p.findViewById(R.id.dv_follow_this_user).performClick();
        My_Follow_View_Unfollow confirm = TestSupport.launch(TestSupport.next_started());
        confirm.findViewById(R.id.btn_unfollow).performClick();
        // Unfollow is done only once the confirmation has finished and the popup's label is back
        // to Follow.
        TestSupport.wait_until(() -> confirm.isFinishing() && text(p, R.id.lbl_follow_unfollow).equals("Follow"));
        assertFalse(st.follows(me, bob.uid));
    }

    @Test
    public void search_finds_a_user_follows_him_and_opens_his_profile() {
        MainActivity home = home();
        home.findViewById(R.id.dv_mnu_search).performClick();
        main_search_view search = TestSupport.launch(TestSupport.next_started());
        ListView list = search.findViewById(R.id.grd_search_result);

        ((EditText) search.findViewById(R.id.txt_search_box)).setText("bo");
        // Runs main-looper tasks due within the next 500 ms, so a search posted with a delay after
        // the text change gets to run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // The query bo matches only Bob, hence exactly one result row.
        TestSupport.wait_until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Bob", ((TextView) row.findViewById(R.id.livesearch_contact_name)).getText().toString());

        View follow = row.findViewById(R.id.livesearch_addfollow);
        follow.performClick();
        // The add-follow button hides once the follow has gone through, so waiting for GONE orders
        // the backend check after the request.
        TestSupport.wait_until(() -> follow.getVisibility() == View.GONE);
        assertTrue(st.follows(me, bob.uid));

        // Tapping the row body, not the follow button, opens the profile popup for that user.
        row.findViewById(R.id.dv_search_res_container).performClick();
        Intent open = TestSupport.next_started();
        assertEquals(user_profile_popup_Activity.class.getName(), open.getComponent().getClassName());
        assertEquals(bob.uid, open.getStringExtra("uuid"));
    }

    @Test
    public void clearing_the_search_box_sends_no_query_and_keeps_the_results() {
        main_search_view search = Robolectric.buildActivity(main_search_view.class).setup().get();
        ListView list = search.findViewById(R.id.grd_search_result);
        EditText box = search.findViewById(R.id.txt_search_box);
        box.setText("bob");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        TestSupport.wait_until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        // Kept by reference so the check below can prove no new query replaced the list's adapter.
        Adapter shown = list.getAdapter();

        search.findViewById(R.id.img_clear_txt_search_box).performClick();
        assertEquals("", box.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        for (int i = 0; i < 10; i++) { // an empty query would replace the list with the empty state
            shadowOf(Looper.getMainLooper()).idle();
            try { Thread.sleep(20); } catch (InterruptedException e) { }
        }
        // The same adapter object still attached means clearing the box sent no query.
        assertTrue(list.getAdapter() == shown);
        // The empty-state background stays hidden because the earlier results are still shown.
        assertEquals(View.GONE, search.findViewById(R.id.dv_s_bg).getVisibility());
    }

    @Test
    public void follows_tab_lists_opens_and_unfollows() {
        // Seeded before home() so the follows tab's first load already contains Bob.
        st.add_follow(me, bob.uid);
        MainActivity home = home();
        home.findViewById(R.id.dv_mnu_follows).performClick();
        ListView list = home.findViewById(R.id.grd_follows);
        // The tab's adapter is a HeaderViewListAdapter only after the load, so checking the type
        // first keeps rows() from failing its cast.
        TestSupport.wait_until(() -> list.getAdapter() instanceof HeaderViewListAdapter && rows(list).getCount() == 1);
        assertEquals(View.GONE, home.findViewById(R.id.dv_s_bg).getVisibility());
        View row = rows(list).getView(0, null, list);
        assertEquals("Bob", ((TextView) row.findViewById(R.id.livesearch_contact_name)).getText().toString());

        row.findViewById(R.id.dv_search_res_container).performClick();
        assertEquals(bob.uid, TestSupport.next_started().getStringExtra("uuid"));

        // Removing a follow goes through the same confirmation screen as the popup, which names
        // the user being unfollowed.
        row.findViewById(R.id.livesearch_removefollowing).performClick();
        My_Follow_View_Unfollow confirm = TestSupport.launch(TestSupport.next_started());
        assertEquals("Bob", text(confirm, R.id.lbl_following_name));
        confirm.findViewById(R.id.btn_unfollow).performClick();
        TestSupport.wait_until(() -> rows(list).getCount() == 0);
        assertFalse(st.follows(me, bob.uid));
    }

    @Test
    public void follows_tab_stays_shown_while_a_refresh_loads() throws Exception {
        st.add_follow(me, bob.uid);
        MainActivity home = home();
        home.findViewById(R.id.dv_mnu_follows).performClick();
        ListView list = home.findViewById(R.id.grd_follows);
        TestSupport.wait_until(() -> list.getAdapter() instanceof HeaderViewListAdapter && rows(list).getCount() == 1);
        synchronized (st) { // the stand-in answers once the test lets go
            // Ann is followed while the lock is held, so the refresh's answer, expected to show
            // her, is held back until the block exits.
            st.add_follow(me, st.add_user("ann-device", "Ann", "Female", "FR").uid);
            Home_Test_Base.pull_down(home.findViewById(R.id.grd_follows_refresher));
            // Gives the pull-to-refresh time to start and reach its pending request while the
            // answer is held.
            Thread.sleep(500);
            // ListView keeps its own item count from the last change notice. Equality with the
            // adapter's count means the shown rows were not changed without notifying the list
            // while the load was pending.
            assertEquals(list.getCount(), list.getAdapter().getCount());
        }
        // Once the lock is released the refresh completes with Bob and Ann.
        TestSupport.wait_until(() -> rows(list).getCount() == 2);
        assertEquals(list.getCount(), list.getAdapter().getCount());
    }

    @Test
    public void report_sends_the_chosen_reason() {
        user_profile_popup_Activity p = popup(bob.uid, null);
        p.findViewById(R.id.btn_report_the_user).performClick();
        // Choosing Violence is expected to be sent as reason 2. Inst is 0 because the popup was
        // opened without a room.
        choose("Violence");
        TestSupport.wait_until(() -> p.getString(R.string.str_report_send_toast).equals(ShadowToast.getTextOfLatestToast()));
        Backend_State.Rec r = st.reports.get(0);
        assertEquals(bob.uid, r.to);
        assertEquals("2", r.rsn);
        assertEquals("0", r.inst);
    }

    @Test
    public void prohibit_outside_a_room_blocks_the_user_and_closes_the_popup() {
        user_profile_popup_Activity p = popup(bob.uid, null);
        p.findViewById(R.id.dv_ban_the_user_from_room).performClick();
        // The options string holds every label split on ~, and index 0 is the room option.
        String[] options = p.getString(R.string.str_prohibit_user_options).split("~");
        TestSupport.wait_until(() -> ShadowDialog.getLatestDialog() != null);
        // Outside a room the sheet leaves out the room option.
        assertTrue(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), options[0]) == null);

        // Labels are taken from the full list, so indexes stay fixed whether or not the room
        // option is shown.
        choose(options[2]);
        TestSupport.wait_until(p::isFinishing);
        assertTrue(st.is_blocked(me, bob.uid));
        assertEquals("2", st.blocks.get(0).rsn); // "Block this user" in the full list
    }

    @Test
    public void prohibit_inside_my_own_room_offers_the_room_option() {
        // The Live_Room is built by hand with the autocoding and room_uid of my own live room, as
        // a caller inside that room would pass it.
        Live_Room mine = new Live_Room();
        mine.autocoding = st.add_live_room(me, "Mine", "Music").autocoding;
        mine.room_uid = st.user(me).room_uid;
        user_profile_popup_Activity p = popup(bob.uid, mine);
        p.findViewById(R.id.dv_ban_the_user_from_room).performClick();
        // The room option is present here, and choosing it closes the popup.
        choose(p.getString(R.string.str_prohibit_user_options).split("~")[0]);
        TestSupport.wait_until(p::isFinishing);
    }
}
