/*
 * Robolectric tests that drive the chat screens of the app against the in-process backend state
 * from BackendServer.state(): the inbox, the one-to-one chat screen, the quick-message pair and
 * messages pushed while the app runs. Each test starts from set_up, which empties that shared
 * state, registers the device user as uid and adds the peers Ann and Bob. Tests then seed
 * conversations with add_message, launch an activity and poll with TestSupport.wait_until until
 * the screen reflects the server. Blocks that hold the monitor on st keep the server's replies
 * waiting until they exit, so a test can act on a screen while a fetch is still in flight. The
 * static helpers read list rows by binding fresh view holders and send taps by touch events, so
 * they work whether or not the list has been laid out.
 */
package com.bradetro.vibolive_1.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bradetro.vibolive_1.Helpers.helper_functions;
import com.bradetro.vibolive_1.R;
import com.bradetro.vibolive_1.TestSupport;
import com.bradetro.vibolive_1.featured.Home_Test_Base;
import com.bradetro.vibolive_1.images.cropper.CropImageActivity;
import com.bradetro.vibolive_1.models.Live_User;
import com.bradetro.vibolive_1.ui.SplashActivity;
import com.bradetro.vibolive_1.ui.chat.Conversations_chats;
import com.bradetro.vibolive_1.ui.chat.activity_chat_screen;
import com.bradetro.vibolive_1.ui.chat.activity_quick_message_displayer;
import com.bradetro.vibolive_1.ui.chat.activity_quick_message_sender;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;
import backend.Backend_State;
import backend.Backend_State.Message;

/** The chat jobs: inbox, chat screen, quick messages and pushed messages. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    /**
     * Shared backend state, the registered device user's id and the two peers' ids, all rebuilt
     * before each test.
     */
    Backend_State st;
    String uid, ann, bob;
    Context app;

    @Before
    public void set_up() {
        st = BackendServer.state();
        // Must come before register and add_user, or users and messages from an earlier test would
        // stay in the shared state.
        st.reset();
        uid = TestSupport.register();
        app = TestSupport.app();
        ann = st.add_user("dev-ann", "Ann", "Female", "FR").uid;
        bob = st.add_user("dev-bob", "Bob", "Male", "US").uid;
        // a new process: no chat screen is showing yet
        activity_chat_screen.isActive = false;
        // These are static, so a flag or instance left by an earlier test in the same process
        // would change where a pushed message is delivered.
        Conversations_chats.isActive = false;
        Conversations_chats.curInstance = null;
        // Gives every media source a 100 ms duration and no preparation delay, so any sound the
        // screens play can be prepared by the shadow player.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(100, 0));
    }

    /** The launcher activity registers the push receiver; its start of the home screen is left aside. */
    void start_app() {
        // next_started takes the home-screen intent the splash starts, so a later next_started
        // call returns the intent the test itself is checking.
        Robolectric.buildActivity(SplashActivity.class).setup();
        TestSupport.next_started();
    }

    /**
     * Opens the chat with peer and returns once its list has an adapter; count gives -1 before
     * that, so the wait succeeds even for an empty conversation (0 rows).
     */
    activity_chat_screen chat_with(String peer) {
        activity_chat_screen c = TestSupport.launch(new Intent(app, activity_chat_screen.class).putExtra("dest_uuid", peer));
        TestSupport.wait_until(() -> count(c, R.id.recyclerView) >= 0);
        return c;
    }

    /**
     * Item count of the RecyclerView with the given id, or -1 while no adapter is set, which lets
     * a wait tell "not loaded" apart from "loaded but empty".
     */
    static int count(Activity a, int id) {
        RecyclerView.Adapter ad = ((RecyclerView) a.findViewById(id)).getAdapter();
        return ad == null ? -1 : ad.getItemCount();
    }

    /** Row i of a list as the adapter binds it. */
    @SuppressWarnings("unchecked")
    static View row(Activity a, int id, int i) {
        // Creates and binds a new holder instead of reading a laid-out child, so any position
        // below the item count can be read without scrolling; an out-of-range i fails in the
        // adapter.
        RecyclerView rv = a.findViewById(id);
        RecyclerView.Adapter ad = rv.getAdapter();
        RecyclerView.ViewHolder h = ad.createViewHolder(rv, ad.getItemViewType(i));
        ad.bindViewHolder(h, i);
        return h.itemView;
    }

    /**
     * The text of the TextView with that id inside v; throws if the id is missing or the view is
     * not a TextView.
     */
    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** Lays the screen out at 480x800, as a phone shows it. */
    static void lay_out(Activity a) {
        // A Robolectric window has no real size, so the decor view is measured and laid out by
        // hand; without this a RecyclerView attaches no children to touch or scroll.
        View d = a.getWindow().getDecorView();
        d.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        d.layout(0, 0, 480, 800);
    }

    /** Taps list row i the way a finger does (the inbox listens to touches, not clicks). */
    static void tap_row(Activity a, int i) {
        // Layout is needed first: findViewHolderForAdapterPosition returns null for rows that have
        // not been laid out.
        lay_out(a);
        RecyclerView rv = a.findViewById(R.id.chats_listview);
        View child = rv.findViewHolderForAdapterPosition(i).itemView;
        // The child's left and top are in the RecyclerView's coordinates, which is what
        // dispatchTouchEvent on rv expects; 5 px in lands inside row i rather than on its edge.
        float x = child.getLeft() + 5, y = child.getTop() + 5;
        long t = SystemClock.uptimeMillis();
        // A down at time t and an up 20 ms later at the same point make a short tap, not a long
        // press or a fling.
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x, y, 0));
    }

    /**
     * Depth-first search for the first TextView whose text equals s exactly; returns null when
     * none matches, which the waits use as "not shown yet".
     */
    static View find_text(View v, String s) {
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(s)) return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find_text(((ViewGroup) v).getChildAt(i), s);
                if (f != null) return f;
            }
        return null;
    }

    Message last() {
        // Holding st's monitor keeps other code that locks st from running while the map is
        // walked.
        synchronized (st) {
            Message m = null;
            // Keeps the final value in the map's iteration order; returns null when there are no
            // messages.
            for (Message x : st.messages.values()) m = x;
            return m;
        }
    }

    /**
     * The balance held by the server, as opposed to the app's local copy read through
     * helper_functions.
     */
    int my_diamonds() {
        synchronized (st) {
            return st.user(uid).diamonds;
        }
    }

    @Test
    public void inbox_shows_the_other_party_of_each_conversation_and_opens_it() {
        st.add_message(ann, uid, "hi");
        st.add_message(uid, bob, "yo");
        // Ann wrote to the device user and the device user wrote to Bob; both appear, and Bob's
        // newer conversation is row 0.
        Conversations_chats inbox = Robolectric.buildActivity(Conversations_chats.class).setup().get();
        TestSupport.wait_until(() -> count(inbox, R.id.chats_listview) == 2);
        View r0 = row(inbox, R.id.chats_listview, 0);
        assertEquals("Bob", text(r0, R.id.chat_contact_name));
        // Row 0 shows the latest message even though the device user sent it, while the name is
        // still the other party's.
        assertEquals("yo", text(r0, R.id.chat_contact_s_msg));
        assertEquals("Ann", text(row(inbox, R.id.chats_listview, 1), R.id.chat_contact_name));

        // The inbox reacts to touches, so performClick on the row would not open the chat.
        tap_row(inbox, 0);
        Intent open = TestSupport.next_started();
        assertEquals(activity_chat_screen.class.getName(), open.getComponent().getClassName());
        assertEquals(bob, open.getStringExtra("dest_uuid"));
    }

    @Test
    public void chat_shows_peer_price_and_history_and_sends_a_text() {
        st.add_message(ann, uid, "hi");
        activity_chat_screen c = chat_with(ann);
        // The three conditions arrive from separate server replies, so all of them are awaited
        // together before asserting.
        TestSupport.wait_until(() -> count(c, R.id.recyclerView) == 1
                && text(c.findViewById(android.R.id.content), R.id.txt_user_name).equals("Ann")
                && c.findViewById(R.id.lbl_message_price_details).getVisibility() == View.VISIBLE);
        assertEquals("hi", text(row(c, R.id.recyclerView, 0), R.id.tv_chat_text));

        ((TextView) c.findViewById(R.id.ed_message)).setText("hello");
        // Sending one text costs one diamond: the server balance and the app's local balance both
        // go from 100 to 99.
        c.findViewById(R.id.rl_send).performClick();
        TestSupport.wait_until(() -> count(c, R.id.recyclerView) == 2);
        assertEquals("hello", text(row(c, R.id.recyclerView, 1), R.id.tv_chat_text));
        assertEquals(ann, last().to);
        assertEquals(99, my_diamonds());
        assertEquals(99, helper_functions.get_my_diamonds_balance(c));
    }

    @Test
    public void gallery_photo_is_cropped_uploaded_and_shown_from_its_url() throws Exception {
        activity_chat_screen c = chat_with(ann);
        c.findViewById(R.id.gallery).performClick();
        // The gallery button starts a pick for result; its intent is answered below with a file
        // instead of a real gallery.
        ShadowActivity.IntentForResult pick = shadowOf(c).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        File png = new File(c.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // A 40x40 PNG written to the cache directory gives the cropper a real image to decode.
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(c).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        // Picking the image starts the cropper for result; the cropper is run as its own activity
        // and its result is fed back to the chat screen.
        ShadowActivity.IntentForResult crop = shadowOf(c).getNextStartedActivityForResult();
        CropImageActivity cr = Robolectric.buildActivity(CropImageActivity.class, crop.intent).setup().get();
        // The cropper's confirm button is found by its "OK" label and pressed, which sets the
        // result read in the next line.
        find_text(cr.getWindow().getDecorView(), "OK").performClick();
        shadowOf(c).receiveResult(crop.intent, shadowOf(cr).getResultCode(), shadowOf(cr).getResultIntent());

        TestSupport.wait_until(() -> count(c, R.id.recyclerView) == 1);
        Message m = last();
        assertEquals("photo", m.type);
        // The uploaded file is stored under /ml_cdn/chts/ and named after the message id, and the
        // message text is the URL of that file.
        assertTrue(st.files.containsKey("/ml_cdn/chts/" + m.id + ".png"));
        assertEquals(View.VISIBLE, row(c, R.id.recyclerView, 0).findViewById(R.id.iv_message).getVisibility());
        assertTrue(m.text.endsWith("/ml_cdn/chts/" + m.id + ".png"));
    }

    @Test
    public void my_location_is_sent_as_lat_and_long() {
        // Both location permissions are granted and the GPS provider is enabled before the chat
        // opens, so the screen can read the simulated fix of 12.5, -3.25.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(12.5);
        here.setLongitude(-3.25);
        here.setTime(System.currentTimeMillis());
        shadowOf(lm).simulateLocation(here);
        activity_chat_screen c = chat_with(ann);

        c.findViewById(R.id.iv_show_other_choices).performClick();
        c.findViewById(R.id.location).performClick();
        // Advances the main looper's clock by 1.6 s so delayed tasks from the location request
        // run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        TestSupport.wait_until(() -> count(c, R.id.recyclerView) == 1);
        assertEquals("location", last().type);
        // The coordinates travel as "latitude:longitude", so 12.5 and -3.25 become "12.5:-3.25".
        assertEquals("12.5:-3.25", last().text);
    }

    /** Opens the gift overlay, picks gift i of the catalogue and count entry n, and sends. */
    static void send_gift(activity_chat_screen c, int i, int n) {
        c.findViewById(R.id.btn_open_gift_sender).performClick();
        // The gift grid is built only after the overlay opens; the catalogue holds four gifts.
        TestSupport.wait_until(() -> c.grd_gift_selection != null && c.grd_gift_selection.getAdapter().getItemCount() == 4);
        // Choosing gift i is done by clicking its cell in a freshly bound row; index 1 is the
        // heart.
        row(c, R.id.grd_gift_selection, i).findViewById(R.id.dv_gift_cell).performClick();
        ((Spinner) c.findViewById(R.id.cmb_gifts_count)).setSelection(n);
        ViewGroup shown = c.dv_gift_selection_overlay; // the user taps Send on the picker on top
        shown.getChildAt(shown.getChildCount() - 1).findViewById(R.id.btn_send_gift_to_room).performClick();
    }

    @Test
    public void gift_is_paid_once_with_its_message() {
        activity_chat_screen c = chat_with(ann);
        // From the starting 100 diamonds, 5 hearts at 5 each and 1 for the message leave 100 − 25
        // − 1 = 74.
        send_gift(c, 1, 1); // 5 hearts of 5 diamonds, plus the message price of 1
        TestSupport.wait_until(() -> count(c, R.id.recyclerView) == 1);
        assertEquals("gift", last().type);
        assertTrue(last().text.endsWith("/ml_cdn/gifts/heart.png"));
        assertEquals(74, my_diamonds());
        assertEquals(74, helper_functions.get_my_diamonds_balance(c));
        // The balance label on the chat screen must show the same 74 as the server and the local
        // copy, so the gift is charged once.
        assertEquals("74", c.lbl_my_diamonds_balance.getText().toString());
    }

    @Test
    public void gift_can_be_sent_after_a_banner_opens_another_chat() {
        // The push receiver is registered only by the splash screen, so pushes would not reach the
        // chat screen without this.
        start_app();
        ActivityController<activity_chat_screen> ctl = Robolectric.buildActivity(activity_chat_screen.class,
                new Intent(app, activity_chat_screen.class).putExtra("dest_uuid", ann)).setup();
        activity_chat_screen c = ctl.get();
        st.push_message(st.add_message(bob, uid, "gift?"));
        ViewGroup decor = (ViewGroup) c.getWindow().getDecorView();
        // An in-app banner is the newest child of the decor view; the wait ends once it shows the
        // pushed text.
        TestSupport.wait_until(() -> find_text(decor.getChildAt(decor.getChildCount() - 1), "gift?") != null);
        decor.getChildAt(decor.getChildCount() - 1).performClick();
        // The intent started from the banner is handed to the same activity instance with
        // newIntent, so the screen must switch its peer to Bob in place.
        ctl.newIntent(TestSupport.next_started());
        TestSupport.wait_until(() -> text(decor, R.id.txt_user_name).equals("Bob"));
        send_gift(c, 1, 1);
        TestSupport.wait_until(() -> "gift".equals(last().type));
        // The gift must go to the peer now shown, Bob, not to Ann, whom the screen was first
        // opened for.
        assertEquals(bob, last().to);
    }

    @Test
    public void gift_refused_for_balance_keeps_my_diamonds() {
        // The server balance is set to 3, too little for a 5-diamond heart, while the app's local
        // copy stays at 100.
        st.set_balance(uid, 0, 3);
        activity_chat_screen c = chat_with(ann);
        // Spinner position 0 sends the smallest count; even one heart costs more than 3.
        send_gift(c, 1, 0);
        TestSupport.wait_until(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog
                && find_text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "You don't have enough diamonds!") != null);
        // The refused gift leaves both balances as they were: the local 100 and the server's 3.
        assertEquals(100, helper_functions.get_my_diamonds_balance(c));
        assertEquals(3, my_diamonds());
    }

    @Test
    public void cleared_chat_leaves_the_inbox_and_rows_still_open_their_own_peer() {
        start_app();
        st.add_message(ann, uid, "hi");
        st.add_message(bob, uid, "hey");
        ActivityController<Conversations_chats> ctl = Robolectric.buildActivity(Conversations_chats.class).setup();
        Conversations_chats inbox = ctl.get();
        TestSupport.wait_until(() -> count(inbox, R.id.chats_listview) == 2);
        // Row 0 is Bob's conversation, the newer one; the inbox is then paused and stopped as it
        // would be behind the chat screen.
        tap_row(inbox, 0);
        ctl.pause().stop();
        activity_chat_screen c = TestSupport.launch(TestSupport.next_started());
        TestSupport.wait_until(() -> count(c, R.id.recyclerView) == 1);

        c.findViewById(R.id.dv_clear_chat).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        TestSupport.wait_until(c::isFinishing);
        // Bringing the inbox back must drop Bob's cleared row, and row 0 must now open Ann, not
        // the peer that used to sit at that position.
        ctl.restart().resume();
        assertEquals(1, count(inbox, R.id.chats_listview));
        assertEquals("Ann", text(row(inbox, R.id.chats_listview, 0), R.id.chat_contact_name));
        tap_row(inbox, 0);
        assertEquals(ann, TestSupport.next_started().getStringExtra("dest_uuid"));
    }

    @Test
    public void empty_price_reply_keeps_the_default_price() {
        // a uid the server does not know: every answer is empty
        app.getSharedPreferences(app.getPackageName(), 0).edit().putString("user_credted_uid", "424242").commit();
        // The unknown uid is written to preferences before the chat opens, so the screen's price
        // request uses it and gets an empty reply; the price label must still become visible.
        activity_chat_screen c = chat_with(ann);
        TestSupport.wait_until(() -> c.findViewById(R.id.lbl_message_price_details).getVisibility() == View.VISIBLE);
    }

    @Test
    public void quick_message_is_read_and_answered() {
        // The stored text has HTML tags, which the displayer must strip to "hi there".
        Message m = st.add_message(ann, uid, "<b>hi</b> there");
        activity_quick_message_displayer d = TestSupport.launch(new Intent(app, activity_quick_message_displayer.class)
                .putExtra("b_receivd_msg_id", m.id));
        TestSupport.wait_until(() -> text(d.getWindow().getDecorView(), R.id.lbl_msg_details).equals("hi there"));
        assertEquals("Ann", text(d.getWindow().getDecorView(), R.id.lbl_sender_name));

        d.findViewById(R.id.btn_reply).performClick();
        activity_quick_message_sender s = TestSupport.launch(TestSupport.next_started());
        assertEquals("Ann", text(s.getWindow().getDecorView(), R.id.lbl_receiver_name));
        ((TextView) s.findViewById(R.id.txt_msg_text)).setText("hello Ann");
        s.findViewById(R.id.btn_send).performClick();
        // The sender confirms with a toast; the stored reply is addressed back to the original
        // message through reply_to.
        TestSupport.wait_until(() -> "Message Sent.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("hello Ann", last().text);
        assertEquals(m.id, last().reply_to);
        // The reply costs one diamond from the starting 100, as a chat text does.
        assertEquals(99, helper_functions.get_my_diamonds_balance(s));
    }

    @Test
    public void empty_quick_message_is_refused() {
        // Only the recipient's id is set on the Live_User passed to the sender screen.
        Live_User to = new Live_User();
        to.autocoding = ann;
        activity_quick_message_sender s = TestSupport.launch(new Intent(app, activity_quick_message_sender.class).putExtra("msg_to_user", to));
        // Pressing send with the text box left empty must show the error dialog and store nothing
        // on the server.
        s.findViewById(R.id.btn_send).performClick();
        assertNotNull(find_text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Cannot send an empty message!"));
        assertTrue(st.messages.isEmpty());
    }

    @Test
    public void pushed_message_appears_in_the_open_chat() {
        start_app();
        activity_chat_screen c = chat_with(ann);
        // With a chat to Ann open, a message pushed from Ann is added to its list instead of being
        // notified.
        st.push_message(st.add_message(ann, uid, "are you there?"));
        TestSupport.wait_until(() -> count(c, R.id.recyclerView) == 1);
        assertEquals("are you there?", text(row(c, R.id.recyclerView, 0), R.id.tv_chat_text));
    }

    @Test
    public void pushed_message_updates_the_inbox_and_its_banner_opens_the_chat() {
        start_app();
        st.add_message(ann, uid, "hi");
        Conversations_chats inbox = Robolectric.buildActivity(Conversations_chats.class).setup().get();
        TestSupport.wait_until(() -> count(inbox, R.id.chats_listview) == 1);
        st.push_message(st.add_message(ann, uid, "news"));
        ViewGroup decor = (ViewGroup) inbox.getWindow().getDecorView();
        // Both the banner, the decor view's newest child, and the inbox row's latest text must
        // show the pushed message.
        TestSupport.wait_until(() -> find_text(decor.getChildAt(decor.getChildCount() - 1), "news") != null
                && text(row(inbox, R.id.chats_listview, 0), R.id.chat_contact_s_msg).equals("news"));

        // Clicking the banner starts the chat screen for the sender, Ann.
        decor.getChildAt(decor.getChildCount() - 1).performClick();
        assertEquals(ann, TestSupport.next_started().getStringExtra("dest_uuid"));
    }

    @Test
    public void pushed_message_elsewhere_is_notified_and_opens_the_quick_message() {
        start_app();
        Message m = st.add_message(ann, uid, "ping");
        // No chat screen or inbox is active after set_up, so the push becomes a system
        // notification titled with the sender's name.
        st.push_message(m);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        TestSupport.wait_until(() -> shadowOf(nm).size() == 1);
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("Ann", shadowOf(n).getContentTitle().toString());

        // The notification's pending intent is launched directly; it opens the quick-message
        // displayer for that message.
        activity_quick_message_displayer d = TestSupport.launch(shadowOf(n.contentIntent).getSavedIntent());
        TestSupport.wait_until(() -> text(d.getWindow().getDecorView(), R.id.lbl_msg_details).equals("ping"));
    }

    @Test
    public void chat_removed_elsewhere_reloads_the_inbox_once() {
        start_app();
        st.add_message(ann, uid, "hi");
        st.add_message(bob, uid, "hey");
        Conversations_chats inbox = Robolectric.buildActivity(Conversations_chats.class).setup().get();
        TestSupport.wait_until(() -> count(inbox, R.id.chats_listview) == 2);
        ProgressDialog pd = new ProgressDialog(inbox);
        // Removal runs on a separate thread, as it would outside the UI thread; the inbox open on
        // screen must drop Bob's row on its own.
        new Thread(() -> helper_functions.rm_conv_chts(app, bob, "", pd)).start();
        TestSupport.wait_until(() -> count(inbox, R.id.chats_listview) == 1);
        assertEquals("Ann", text(row(inbox, R.id.chats_listview, 0), R.id.chat_contact_name));
    }

    @Test
    public void reply_to_a_quick_message_that_is_gone_does_nothing() {
        // a message id the server no longer has: the fetch returns no message
        activity_quick_message_displayer d = TestSupport.launch(new Intent(app, activity_quick_message_displayer.class)
                .putExtra("b_receivd_msg_id", "999999"));
        // The displayer's progress dialog closes once the fetch returns without a message; the
        // wait ends only then.
        TestSupport.wait_until(() -> !ShadowDialog.getLatestDialog().isShowing());
        d.findViewById(R.id.btn_reply).performClick();
        // With no message loaded there is no one to reply to, so the reply button starts no
        // activity.
        assertNull(shadowOf(d).getNextStartedActivity());
    }

    @Test
    public void pushed_id_with_no_stored_message_stops_no_worker() {
        start_app();
        st.add_message(ann, uid, "hi");
        List<Throwable> crashes = new ArrayList<>();
        Thread.UncaughtExceptionHandler was = Thread.getDefaultUncaughtExceptionHandler();
        // on a device an exception that ends a worker ends the app
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> crashes.add(e));
        try {
            ActivityController<Conversations_chats> ctl = Robolectric.buildActivity(Conversations_chats.class).setup();
            Conversations_chats inbox = ctl.get();
            TestSupport.wait_until(() -> count(inbox, R.id.chats_listview) == 1);
            // Pushes an id the server has no message for; the following real push must still reach
            // the inbox, so the worker that handles pushes is still running.
            st.push_chat(uid, "999999", "Ann", "gone");
            st.push_message(st.add_message(ann, uid, "news"));
            TestSupport.wait_until(() -> text(row(inbox, R.id.chats_listview, 0), R.id.chat_contact_s_msg).equals("news"));
            ctl.pause().stop();

            activity_chat_screen c = chat_with(bob);
            // The same check with a chat screen open instead of the inbox.
            st.push_chat(uid, "999998", "Ann", "gone");
            st.push_message(st.add_message(bob, uid, "more"));
            TestSupport.wait_until(() -> count(c, R.id.recyclerView) == 1);
            // No thread may have died on the missing messages.
            assertEquals(new ArrayList<Throwable>(), crashes);
        } finally {
            // The default handler is process-wide, so it is restored even when the test fails.
            Thread.setDefaultUncaughtExceptionHandler(was);
        }
    }

    @Test
    public void message_pushed_while_the_inbox_first_loads_is_listed() {
        start_app();
        for (int i = 0; i < 5; i++) {
            // Five conversations from the device user to five new users, so the first load has
            // rows of its own to return.
            st.add_message(uid, st.add_user("dev-" + i, "User " + i, "Male", "US").uid, "yo");
        }
        Conversations_chats inbox;
        synchronized (st) { // the server has not answered the first load yet
            inbox = Robolectric.buildActivity(Conversations_chats.class).setup().get();
            // The push is handled by idling the main looper while the first load is still blocked
            // on st, so it reaches the inbox before the list arrives.
            st.push_message(st.add_message(ann, uid, "news"));
            shadowOf(Looper.getMainLooper()).idle();
        }
        Conversations_chats shown = inbox;
        // The first load must not wipe the pushed conversation: 5 loaded rows plus Ann's make 6,
        // with Ann's news on top.
        TestSupport.wait_until(() -> count(shown, R.id.chats_listview) == 6);
        assertEquals("news", text(row(inbox, R.id.chats_listview, 0), R.id.chat_contact_s_msg));
    }

    @Test
    public void inbox_rows_stay_while_a_pull_to_refresh_fetches() {
        for (int i = 0; i < 15; i++) {
            // Fifteen conversations, enough for the list to scroll once laid out.
            st.add_message(st.add_user("dev-" + i, "User " + i, "Male", "US").uid, uid, "m" + i);
        }
        Conversations_chats inbox = Robolectric.buildActivity(Conversations_chats.class).setup().get();
        TestSupport.wait_until(() -> count(inbox, R.id.chats_listview) == 15);
        lay_out(inbox);
        synchronized (st) { // the refresh's fetch is on its way
            // The pull starts a refresh whose fetch waits on st; the progress dialog shows while
            // it is pending.
            Home_Test_Base.pull_down(inbox.findViewById(R.id.swipe_Container_of_lst_global_users_list));
            TestSupport.wait_until(() -> ShadowDialog.getLatestDialog().isShowing());
            ((RecyclerView) inbox.findViewById(R.id.chats_listview)).scrollBy(0, 2000);
        }
        TestSupport.wait_until(() -> !ShadowDialog.getLatestDialog().isShowing());
        // After the refresh all 15 rows are still there, neither dropped nor doubled.
        assertEquals(15, count(inbox, R.id.chats_listview));
    }

    @Test
    public void chat_rows_stay_while_another_peers_chat_loads() throws Exception {
        for (int i = 0; i < 30; i++) {
            // Thirty rows from Ann so the chat list can scroll far once laid out.
            st.add_message(ann, uid, "a" + i);
        }
        st.add_message(bob, uid, "b");
        ActivityController<activity_chat_screen> ctl = Robolectric.buildActivity(activity_chat_screen.class,
                new Intent(app, activity_chat_screen.class).putExtra("dest_uuid", ann)).setup();
        activity_chat_screen c = ctl.get();
        TestSupport.wait_until(() -> count(c, R.id.recyclerView) == 30);
        lay_out(c);
        synchronized (st) { // Bob's conversation is on its way
            // Switches the same screen to Bob while st is locked, so Bob's conversation cannot
            // load yet.
            ctl.newIntent(new Intent(app, activity_chat_screen.class).putExtra("dest_uuid", bob));
            // Gives the screen's background load time to start and block on st before the scroll.
            Thread.sleep(200);
            ((RecyclerView) c.findViewById(R.id.recyclerView)).scrollBy(0, 3000);
        }
        // Once the lock is released the list holds only Bob's single message and the header shows
        // his name.
        TestSupport.wait_until(() -> count(c, R.id.recyclerView) == 1 && text(c.findViewById(android.R.id.content), R.id.txt_user_name).equals("Bob"));
        assertEquals("b", text(row(c, R.id.recyclerView, 0), R.id.tv_chat_text));
    }

    @Test
    public void chat_header_and_message_box_answer_before_the_chat_loads() {
        activity_chat_screen c;
        synchronized (st) { // the server has not answered yet
            c = Robolectric.buildActivity(activity_chat_screen.class,
                    new Intent(app, activity_chat_screen.class).putExtra("dest_uuid", ann)).setup().get();
            // The message box and the header must react while the chat has not loaded; idling 600
            // ms runs any delayed work started by the tap.
            c.findViewById(R.id.ed_message).performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
            c.findViewById(R.id.rl_user_info).performClick();
            // Tapping the header opens the peer's profile with the peer id as the "uuid" extra,
            // even before the server has answered.
            assertEquals(ann, shadowOf(c).getNextStartedActivity().getStringExtra("uuid"));
        }
        TestSupport.wait_until(() -> text(c.findViewById(android.R.id.content), R.id.txt_user_name).equals("Ann"));
    }

    @Test
    public void camera_opens_without_asking_below_api_23() {
        activity_chat_screen c = chat_with(ann);
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is a static field shared by every test, so it is set through reflection only
        // around the click and restored in finally.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 22); // a device below API 23
        try {
            c.findViewById(R.id.camera).performClick();
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        // Below API 23 there is no runtime permission request, so the click goes straight to the
        // camera.
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(c).getNextStartedActivityForResult().intent.getAction());
    }

    @Test
    public void recycled_location_row_gives_a_photo_its_full_size() {
        // Every photo message uses the same URL under the test server's base.
        String photo = st.http_base + "/ml_cdn/chts/1.png";
        // add_message returns the stored message, so its type can be set after it is added.
        st.add_message(uid, ann, "12.5:-3.25").type = "location";
        st.add_message(uid, ann, photo).type = "photo";
        st.add_message(ann, uid, "1.5:2.5").type = "location";
        st.add_message(ann, uid, photo).type = "photo";
        activity_chat_screen c = chat_with(ann);
        TestSupport.wait_until(() -> count(c, R.id.recyclerView) == 4);
        RecyclerView rv = c.findViewById(R.id.recyclerView);
        RecyclerView.Adapter ad = rv.getAdapter();
        // i takes 0 and 2; each pass binds a location row and then the photo row after it into the
        // same holder, once for each holder type.
        for (int i = 0; i < 4; i += 2) { // my rows, then Ann's
            RecyclerView.ViewHolder h = ad.createViewHolder(rv, ad.getItemViewType(i));
            // The image height is taken from the freshly created holder, before any bind, as the
            // size a photo row should have.
            int full = h.itemView.findViewById(R.id.iv_message).getLayoutParams().height;
            ad.bindViewHolder(h, i);
            ad.bindViewHolder(h, i + 1); // the location row's view shows the photo
            // After a location row has used the holder, binding a photo into it must give the
            // image back that full height.
            assertEquals(full, h.itemView.findViewById(R.id.iv_message).getLayoutParams().height);
        }
    }
}
