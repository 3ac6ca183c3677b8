package com.bradetro.vibolive_1.broadcast;

import static com.bradetro.vibolive_1.TestSupport.app;
import static com.bradetro.vibolive_1.TestSupport.launch;
import static com.bradetro.vibolive_1.TestSupport.next_started;
import static com.bradetro.vibolive_1.TestSupport.wait_until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bradetro.vibolive_1.Helpers.helper_functions;
import com.bradetro.vibolive_1.R;
import com.bradetro.vibolive_1.TestSupport;
import com.bradetro.vibolive_1.images.cropper.CropImageActivity;
import com.bradetro.vibolive_1.ui.BroadcasterActivity;
import com.bradetro.vibolive_1.ui.LiveOverlayViewController;
import com.bradetro.vibolive_1.ui.MainActivity;
import com.bradetro.vibolive_1.ui.activity_banned_from_admin_broadcaster;
import com.bradetro.vibolive_1.ui.activity_my_audience_guest_selector;
import com.bradetro.vibolive_1.ui.activity_vibo_broadcast_inst_ended;
import com.bradetro.vibolive_1.ui.popup_live_guest_invitation_confirmer;
import com.bradetro.vibolive_1.ui.popup_pre_broadcasting_userinfo;
import com.bradetro.vibolive_1.ui.subviews.live_guest_area;
import com.ksyun.media.streamer.capture.CameraCapture;

import io.socket.client.IO;
import io.socket.client.Socket;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import backend.BackendServer;
import backend.Backend_State;

/** The host's jobs: from MainActivity's go-live button to the live room, its guests, and its end. */
@RunWith(RobolectricTestRunner.class)
public class BroadcasterActivityTest {

    /**
     * Base64 picture data that the tests store as the host's profile picture through
     * set_my_profile_pic.
     */
    static final String PIC = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAADElEQVR4nGP4z8AAAAMBAQDJ/pLvAAAAAElFTkSuQmCC";

    String me;
    Backend_State st;
    Socket viewer_socket;
    /**
     * Filled from the socket client's threads and read by the test thread, hence a blocking queue;
     * each entry carries its event name under "ev".
     */
    final BlockingQueue<JSONObject> viewer_got = new LinkedBlockingQueue<>();

    @Before
    public void setUp() {
        // Reset before registering, so each test registers a fresh user into empty state.
        BackendServer.state().reset();
        me = TestSupport.register();
        st = BackendServer.state();
        shadowOf((Application) app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() {
        if (viewer_socket != null) viewer_socket.disconnect();
        // mSocket is a static field, so it is disconnected here instead of being left to the
        // activity's lifecycle.
        if (BroadcasterActivity.mSocket != null) BroadcasterActivity.mSocket.disconnect();
    }

    /** Opens the broadcaster as MainActivity does (no extras). */
    BroadcasterActivity open() {
        return launch(new Intent(app(), BroadcasterActivity.class));
    }

    /** A host with a nickname and a picture fills the form and starts; returns once the stream is live. */
    BroadcasterActivity go_live() {
        helper_functions.set_my_nickname(app(), "Hosty");
        helper_functions.set_my_profile_pic(app(), PIC);
        return start_live(open());
    }

    BroadcasterActivity start_live(BroadcasterActivity a) {
        ((EditText) a.findViewById(R.id.txt_broadcasting_title)).setText("My show");
        ((Switch) a.findViewById(R.id.chk_receive_live_guests)).setChecked(true);
        a.findViewById(R.id.dv_start_broacasting).performClick();
        // Going live is asynchronous; the status label turning to "Live ..." is the signal that
        // the room exists.
        wait_until(() -> text(a, R.id.lbl_current_room_status).equals("Live ..."));
        return a;
    }

    Backend_State.Room my_room() {
        // Null until the host has a live room of kind "livefeeds", which the refused-title test
        // relies on.
        return st.live_instance_of(me, "livefeeds");
    }

    /** A viewer watches the host's room from its own socket, as AudienceActivity does. */
    Backend_State.User viewer_joins() throws Exception {
        Backend_State.User v = st.add_user("viewer-dev", "Vera", "Female", "US");
        IO.Options o = new IO.Options();
        // forceNew gives the viewer its own connection instead of a manager shared with the app's
        // socket to the same URL.
        o.forceNew = true;
        o.transports = new String[]{"websocket"};
        viewer_socket = IO.socket(BackendServer.start().node_base(), o);
        for (String ev : new String[]{"live_guest_req", "brd_uact_mini", "room_closed"})
            viewer_socket.on(ev, args -> viewer_got.add(put((JSONObject) args[0], "ev", ev)));
        viewer_socket.connect();
        Backend_State.Room r = my_room();
        viewer_socket.emit("join_room", new JSONObject().put("roomKey", r.room_uid).put("uuid", v.uid)
                .put("r_inst", r.autocoding).put("sender", "Vera"));
        // The join is confirmed only by the room's viewers_now set, so tests wait for it before
        // emitting more.
        wait_until(() -> r.viewers_now.contains(v.uid));
        return v;
    }

    JSONObject viewer_receives(String ev) throws Exception {
        JSONObject o;
        // Drops events with other names while searching, e.g. with brd_uact_mini then
        // live_guest_req queued, asking for live_guest_req discards the first; 10 s of silence
        // yields null and the assert fails, naming the event.
        do o = viewer_got.poll(10, TimeUnit.SECONDS); while (o != null && !o.optString("ev").equals(ev));
        assertNotNull(ev, o);
        return o;
    }

    /**
     * Turns JSONException into AssertionError so it can be called inside the socket listener
     * lambda.
     */
    static JSONObject put(JSONObject o, String k, String v) {
        try {
            return o.put(k, v);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static void click_text(View v, String label) {
        // Depth-first over the whole tree; every button with the label is clicked, not only the
        // first.
        if (v instanceof Button && ((Button) v).getText().toString().equals(label)) v.performClick();
        else if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) click_text(((ViewGroup) v).getChildAt(i), label);
    }

    static MaterialDialog latest_dialog() {
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    static int camera_state(BroadcasterActivity a) {
        return a.mStreamer.getCameraCapture().getState();
    }

    /** A fast horizontal swipe, as a finger makes it, to the touch listener the view has. */
    static void swipe(View v, float dx) {
        View.OnTouchListener l = shadowOf(v).getOnTouchListener();
        long t = SystemClock.uptimeMillis();
        // A rightward swipe starts at x = 20; a leftward one starts at 20 - dx, so with dx = -300
        // it starts at 320 and ends at 20.
        float x = dx > 0 ? 20 : 20 - dx, y = 200;
        l.onTouch(v, MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Four moves 10 ms apart at 1/5 to 4/5 of the distance, then the release at 50 ms and the
        // full distance, e.g. dx = 300 from 20 passes 80, 140, 200, 260 and lifts at 320.
        for (int i = 1; i <= 4; i++)
            l.onTouch(v, MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x + dx * i / 5, y, 0));
        l.onTouch(v, MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x + dx, y, 0));
        // Advances the main looper 400 ms, so anything the swipe posted with a shorter delay has
        // run before visibility is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    live_guest_area guests(BroadcasterActivity a) {
        // The guest tiles belong to the overlay controller, not to the activity.
        return ((LiveOverlayViewController) a.findViewById(R.id.interaction_overlay)).dv_live_guests_ctrl;
    }

    @Test
    public void go_live_asks_for_the_agreement_and_a_nickname_first() {
        helper_functions.set_the_intro_done(app());
        MainActivity home = launch(new Intent(app(), MainActivity.class));
        home.dv_main_go_live.performClick();
        Activity terms = launch(next_started());
        // The agree button has the id btn_video_help; its label confirms the right button was
        // found.
        Button agree = (Button) terms.findViewById(R.id.btn_video_help);
        assertEquals("I agree", agree.getText().toString());
        agree.performClick();

        Intent gate = next_started();
        assertEquals(popup_pre_broadcasting_userinfo.class.getName(), gate.getComponent().getClassName());
        assertEquals("bc", gate.getStringExtra("b_source"));
        Activity popup = launch(gate);
        ((TextView) popup.findViewById(R.id.txt_nickname)).setText("Hosty");
        ((Spinner) popup.findViewById(R.id.cmb_gender)).setSelection(1);
        popup.findViewById(R.id.txt_dob).performClick();
        DatePickerDialog dob = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from 0, so month 6 is July and the field shows "07/03/1990".
        dob.updateDate(1990, 6, 3);
        dob.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        wait_until(() -> text(popup, R.id.txt_dob).equals("07/03/1990"));
        popup.findViewById(R.id.btn_submit).performClick();

        assertEquals(BroadcasterActivity.class.getName(), next_started().getComponent().getClassName());
        // The profile reaches the backend from a worker thread, so the test polls for both name
        // and agreement.
        wait_until(() -> "Hosty".equals(st.user(me).name) && st.user(me).agreements.contains("live_broadcasting"));
        assertEquals("07/03/1990", st.user(me).dob);
    }

    @Test
    public void starting_creates_the_room_streams_and_tells_the_followers() {
        // The fan follows the host, so going live must push exactly one notice to them.
        Backend_State.User fan = st.add_user("fan-dev");
        st.add_follow(fan.uid, me);
        BroadcasterActivity a = go_live();

        Backend_State.Room r = my_room();
        assertEquals("My show", r.room_title);
        assertEquals("Chat", r.r_categ);
        // Expected to be "1" with the live-guest switch checked in start_live.
        assertEquals("1", r.r_acc_l_r);
        // Once live, the entry form is gone from the view tree, not merely hidden.
        assertNull(a.findViewById(R.id.dv_broacasting_entry));
        assertEquals(View.VISIBLE, a.findViewById(R.id.interaction_overlay).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.img_stop_and_close).getVisibility());
        // The single push must go to the one follower and carry the new room's instance code.
        wait_until(() -> st.pushes.size() == 1 && "My show".equals(st.user(me).room_name));
        assertEquals(fan.uid, st.pushes.get(0).to);
        assertEquals(r.autocoding, st.pushes.get(0).inst);
    }

    @Test
    public void an_empty_title_or_the_category_placeholder_is_refused() {
        helper_functions.set_my_profile_pic(app(), PIC);
        BroadcasterActivity a = open();
        a.findViewById(R.id.dv_start_broacasting).performClick();
        // The first click has an empty title; the refusal shows as a MaterialDialog with the title
        // message.
        assertEquals(a.getString(R.string.str_pre_broadcasting_enter_room_title), latest_dialog().getContentView().getText().toString());

        ((EditText) a.findViewById(R.id.txt_broadcasting_title)).setText("My show");
        ((Spinner) a.findViewById(R.id.cmb_categories_drop_down)).setSelection(0);
        a.findViewById(R.id.dv_start_broacasting).performClick();
        assertEquals(a.getString(R.string.str_pre_broadcasting_select_broadcasting_category),
                latest_dialog().getContentView().getText().toString());
        // Neither refusal may create a room.
        assertNull(my_room());
    }

    @Test
    public void a_gallery_picture_is_cropped_kept_and_uploaded() throws Exception {
        BroadcasterActivity a = open();
        a.findViewById(R.id.img_my_profile).performClick();
        // The picture-source chooser is a plain dialog whose buttons are found by their text.
        wait_until(() -> ShadowDialog.getLatestDialog() != null);
        click_text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Gallery");
        Intent pick = next_started();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File f = new File(app().getCacheDir(), "me.png");
        try (FileOutputStream out = new FileOutputStream(f)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Robolectric runs no picker, so the test hands back a real PNG file as the gallery's
        // result.
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));

        Intent crop_intent = next_started();
        assertEquals(CropImageActivity.class.getName(), crop_intent.getComponent().getClassName());
        // Built here rather than through launch, so its result code and intent can be read from
        // its shadow.
        CropImageActivity crop = Robolectric.buildActivity(CropImageActivity.class, crop_intent).setup().get();
        click_text(crop.getWindow().getDecorView(), crop.getString(android.R.string.ok));
        // Forwards the cropper's result to the broadcaster as the system would when the cropper
        // finishes.
        shadowOf(a).receiveResult(crop_intent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());

        assertFalse(helper_functions.get_my_profile_pic_64(app()).isEmpty());
        wait_until(() -> st.files.containsKey("/ml_cdn/" + me + "/tl.png"));
    }

    @Test
    public void cancelling_the_camera_app_brings_the_preview_back() {
        BroadcasterActivity a = open();
        a.findViewById(R.id.img_my_profile).performClick();
        wait_until(() -> ShadowDialog.getLatestDialog() != null);
        click_text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Camera");
        Intent snap = next_started();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, snap.getAction());
        // The preview camera must already be released when the camera app is asked for.
        assertEquals(CameraCapture.CAMERA_STATE_IDLE, camera_state(a));

        shadowOf(a).receiveResult(snap, Activity.RESULT_CANCELED, null);
        // A cancelled capture with no data must restart the preview.
        assertEquals(CameraCapture.CAMERA_STATE_PREVIEWING, camera_state(a));
    }

    @Test
    public void after_the_microphone_is_granted_a_swipe_still_brings_the_overlay_back() {
        helper_functions.set_my_nickname(app(), "Hosty");
        helper_functions.set_my_profile_pic(app(), PIC);
        // Audio is denied so that opening the broadcaster requests permissions.
        shadowOf((Application) app()).denyPermissions(Manifest.permission.RECORD_AUDIO);
        BroadcasterActivity a = open();
        ShadowActivity.PermissionsRequest ask = shadowOf(a).getLastRequestedPermission();
        // The request must carry code 4, which is handed back unchanged below.
        assertEquals(4, ask.requestCode);
        shadowOf((Application) app()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // Robolectric answers no permission request, so the grant is delivered by hand.
        a.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        start_live(a);

        View overlay = a.findViewById(R.id.interaction_overlay);
        // A rightward swipe on the overlay hides it; a leftward swipe on the preview beneath must
        // bring it back.
        swipe(overlay, 300);
        assertEquals(View.GONE, overlay.getVisibility());
        swipe(a.findViewById(R.id.camera_preview), -300);
        assertEquals(View.VISIBLE, overlay.getVisibility());
    }

    @Test
    public void a_host_screen_recreated_on_rotation_releases_its_camera() {
        ActivityController<BroadcasterActivity> c = Robolectric.buildActivity(BroadcasterActivity.class,
                new Intent(app(), BroadcasterActivity.class)).setup();
        BroadcasterActivity first = c.get();
        assertEquals(CameraCapture.CAMERA_STATE_PREVIEWING, camera_state(first));
        // recreate destroys the first instance; its camera must be idle while the new instance
        // previews.
        c.recreate();
        assertEquals(CameraCapture.CAMERA_STATE_IDLE, camera_state(first));
        assertEquals(CameraCapture.CAMERA_STATE_PREVIEWING, camera_state(c.get()));
    }

    @Test
    public void the_beauty_level_is_set_before_going_live() {
        BroadcasterActivity a = open();
        a.findViewById(R.id.dv_broad_caster_room_settings).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.dv_broadcaster_settings).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.dv_broacasting_entry).getVisibility());
        a.findViewById(R.id.dv_beauty_filter_menu).performClick();
        SeekBar slider = (SeekBar) a.findViewById(R.id.beauty_filter_slider);
        assertEquals(View.VISIBLE, ((View) slider.getParent()).getVisibility());
        // Calls the listener directly with fromUser true, as a drag by the user would.
        shadowOf(slider).getOnSeekBarChangeListener().onProgressChanged(slider, 40, true);
        // The level is stored as soon as it changes, before going live.
        assertEquals(40, helper_functions.get_beauty_level(app()));

        a.findViewById(R.id.dv_close_broadcaster_setting).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.dv_broacasting_entry).getVisibility());
    }

    @Test
    public void muting_tells_the_room() throws Exception {
        BroadcasterActivity a = go_live();
        viewer_joins();
        a.findViewById(R.id.btn_sound_on_off).performClick();
        // Muting works locally on the streamer and is also sent to the room as a brd_uact_mini
        // event.
        assertTrue(a.mStreamer.isAudioMuted());
        JSONObject act = viewer_receives("brd_uact_mini");
        assertEquals("snd_off", act.getString("uact"));
        assertEquals(my_room().autocoding, act.getString("r_inst"));
    }

    @Test
    public void a_viewer_invited_as_live_guest_shows_in_a_guest_tile() throws Exception {
        BroadcasterActivity a = go_live();
        Backend_State.User v = viewer_joins();
        // Opening slot 1 starts the viewer picker, and the request below carries lg_req_index "1".
        guests(a).dv_area_0.performClick();
        guests(a).dv_guest_1.performClick();
        Intent pick = next_started();
        assertEquals(activity_my_audience_guest_selector.class.getName(), pick.getComponent().getClassName());
        assertEquals(my_room().autocoding, pick.getStringExtra("r_inst_id"));
        Activity selector = launch(pick);
        ViewGroup grid = (ViewGroup) selector.findViewById(R.id.grd_audiences_list);
        // The grid is filled asynchronously from the room's current viewers, here the one viewer.
        wait_until(() -> grid.getChildCount() == 1);
        assertEquals("Vera", ((TextView) grid.getChildAt(0).findViewById(R.id.b_c_note)).getText().toString());
        grid.getChildAt(0).findViewById(R.id.dv_room_info_container).performClick();
        selector.findViewById(R.id.dv_done).performClick();
        wait_until(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog);
        latest_dialog().getActionButton(DialogAction.POSITIVE).performClick();

        JSONObject req = viewer_receives("live_guest_req");
        assertEquals("broadcaster", req.getString("req_type"));
        assertEquals(v.uid, req.getString("tinstowneruuid"));
        assertEquals("1", req.getString("lg_req_index"));
        // The viewer accepts by echoing the request object back.
        viewer_socket.emit("live_guest_req_cnf_accepted", req);
        // A child tagged 100 marks a guest view placed in the tile, which must hold the guest's
        // own liveguest instance.
        wait_until(() -> guests(a).dv_guest_1.findViewWithTag(100) != null);
        assertEquals(st.live_instance_of(v.uid, "liveguest").autocoding, guests(a).obj_guest_1);
    }

    @Test
    public void picking_another_viewer_after_scrolling_unmarks_the_first() throws Exception {
        BroadcasterActivity a = go_live();
        Backend_State.Room r = my_room();
        // Forty viewers, added straight to the room's set without sockets, make the grid long
        // enough to scroll.
        for (int i = 0; i < 40; i++) r.viewers_now.add(st.add_user("viewer-dev-" + i, "V" + i, "Female", "US").uid);
        guests(a).dv_area_0.performClick();
        guests(a).dv_guest_1.performClick();
        Activity selector = launch(next_started());
        RecyclerView grid = (RecyclerView) selector.findViewById(R.id.grd_audiences_list);
        wait_until(() -> grid.getAdapter() != null && grid.getChildCount() > 0);
        grid.scrollToPosition(39);
        // Waits for the last row to be bound after the scroll.
        wait_until(() -> grid.findViewHolderForAdapterPosition(39) != null);

        View last = grid.findViewHolderForAdapterPosition(39).itemView.findViewById(R.id.dv_room_info_container);
        last.performClick();
        grid.findViewHolderForAdapterPosition(38).itemView.findViewById(R.id.dv_room_info_container).performClick();
        // Picking row 38 must reset the first pick's background to white, so only one viewer stays
        // marked.
        assertEquals(Color.WHITE, ((ColorDrawable) last.getBackground()).getColor());
    }

    @Test
    public void a_viewers_request_is_accepted_then_the_guest_is_removed_with_a_reason() throws Exception {
        BroadcasterActivity a = go_live();
        Backend_State.User v = viewer_joins();
        Backend_State.Room r = my_room();
        // A viewer-initiated request: req_type "audience" for slot 2, sent to the host.
        viewer_socket.emit("live_guest_req", new JSONObject().put("fuuid", v.uid).put("furmk", v.room_uid).put("fudiambal", 100)
                .put("tinstid", r.autocoding).put("tinstowneruuid", me).put("tinstrmk", r.room_uid).put("inst_req_diam", "0")
                .put("lg_req_index", "2").put("req_type", "audience").put("fu_name", "Vera"));
        Intent ask = next_started();
        assertEquals(popup_live_guest_invitation_confirmer.class.getName(), ask.getComponent().getClassName());
        Activity popup = launch(ask);
        assertEquals("Vera asks to join your live as a guest.", text(popup, R.id.lbl_invitation_details));
        // The accept button must be laid out with a real size, not collapsed to zero.
        assertTrue(popup.findViewById(R.id.btn_accept).getWidth() > 0 && popup.findViewById(R.id.btn_accept).getHeight() > 0);
        popup.findViewById(R.id.btn_accept).performClick();

        wait_until(() -> guests(a).dv_guest_2.findViewWithTag(100) != null);
        Backend_State.Room guest = st.live_instance_of(v.uid, "liveguest");
        guests(a).dv_guest_2.findViewWithTag(100).findViewById(R.id.dv_close_window).performClick();
        // The reason chooser is a plain dialog, not a MaterialDialog, so the wait checks its type.
        wait_until(() -> ShadowDialog.getLatestDialog() != null && !(ShadowDialog.getLatestDialog() instanceof MaterialDialog));
        click_text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Time is up");

        // The guest's instance ends, the tile empties and exactly one close reason is recorded.
        wait_until(() -> !guest.live() && guests(a).dv_guest_2.findViewWithTag(100) == null && st.guest_close_reasons.size() == 1);
        // Choosing "Time is up" is reported as reason "2" for the guest's instance.
        assertEquals("2", st.guest_close_reasons.get(0).rsn);
        assertEquals(guest.autocoding, st.guest_close_reasons.get(0).inst);
    }

    @Test
    public void the_host_prohibits_a_commenting_viewer_from_the_room() throws Exception {
        BroadcasterActivity a = go_live();
        Backend_State.User v = viewer_joins();
        Backend_State.Room r = my_room();
        viewer_socket.emit("comment", new JSONObject().put("roomKey", r.room_uid).put("text", "hi").put("sender", "Vera")
                .put("uuid", v.uid).put("inst_id", r.autocoding).put("isb", 0).put("origin", "c"));
        ViewGroup comments = (ViewGroup) a.findViewById(R.id.dv_comments_host);
        wait_until(() -> comments.getChildCount() == 1);
        comments.getChildAt(0).findViewById(R.id.img_sender_thumb).performClick();
        Activity popup = launch(next_started());
        popup.findViewById(R.id.dv_ban_the_user_from_room).performClick();
        wait_until(() -> ShadowDialog.getLatestDialog() != null);
        // The first "~"-separated entry of the prohibit options string is the option clicked; the
        // block is recorded with reason "0".
        click_text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), a.getString(R.string.str_prohibit_user_options).split("~")[0]);

        // The banned viewer gets room_closed for the host's instance and leaves the viewer set.
        assertEquals(r.autocoding, viewer_receives("room_closed").getString("r_inst"));
        assertFalse(r.viewers_now.contains(v.uid));
        assertEquals("0", st.blocks.get(0).rsn);
    }

    @Test
    public void ending_the_live_shows_its_stats() throws Exception {
        BroadcasterActivity a = go_live();
        viewer_joins();
        Backend_State.Room r = my_room();
        a.findViewById(R.id.img_stop_and_close).performClick();

        Intent ended = next_started();
        assertEquals(activity_vibo_broadcast_inst_ended.class.getName(), ended.getComponent().getClassName());
        // Ending finishes the host screen and starts the end screen.
        assertTrue(a.isFinishing());
        wait_until(() -> !r.live());
        Activity stats = launch(ended);
        // The stats screen loads asynchronously; the one joined viewer must be counted and the
        // period shown as hh:mm:ss.
        wait_until(() -> text(stats, R.id.lbl_inst_viewers).equals("1 Viewers"));
        assertTrue(text(stats, R.id.lbl_inst_period).matches("\\d\\d:\\d\\d:\\d\\d"));
    }

    @Test
    public void a_suspended_live_shows_the_admin_reason() {
        BroadcasterActivity a = go_live();
        BackendServer.start().sockets.suspend(my_room().autocoding, "2");
        Intent banned = next_started();
        assertEquals(activity_banned_from_admin_broadcaster.class.getName(), banned.getComponent().getClassName());
        assertTrue(a.isFinishing());
        Activity screen = launch(banned);
        // The memo label must show the text the app gives for that reason code.
        wait_until(() -> text(screen, R.id.lbl_admin_memo).equals("Violence"));
    }
}
