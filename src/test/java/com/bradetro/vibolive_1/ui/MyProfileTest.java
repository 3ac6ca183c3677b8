/*
 * Robolectric tests run each job reachable from the user's profile screen, starting from that
 * screen the way a user would. set_up clears the backend state and registers a fresh user; open
 * clicks a row and launches whatever activity it started, and the tests chain those calls to reach
 * deeper screens. find_text, find_edit and camera_preview search a view tree depth-first for the
 * first matching view, and in_latest_dialog applies find_text to the newest dialog. The refresh
 * and load-more tests hold the lock on the backend state so replies wait while the lists are
 * checked mid-request. tear_down puts back a payment service that declines every pack.
 */
package com.bradetro.vibolive_1.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bradetro.vibolive_1.Helpers.helper_functions;
import com.bradetro.vibolive_1.R;
import com.bradetro.vibolive_1.TestSupport;
import com.bradetro.vibolive_1.featured.Home_Test_Base;
import com.bradetro.vibolive_1.images.cropper.CropImageActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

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
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import me.dm7.barcodescanner.core.CameraPreview;

import backend.Backend_State;
import backend.BackendServer;
import billing.Diamonds_Store;

/** The jobs of my profile, each from the profile screen as the user reaches it. */
@RunWith(RobolectricTestRunner.class)
public class MyProfileTest {

    Backend_State st;
    String uid;

    @Before
    public void set_up() {
        // The state is cleared before registering, so users, follows and blocks from earlier tests
        // are not counted.
        BackendServer.state().reset();
        st = BackendServer.state();
        uid = TestSupport.register();
    }

    @After
    public void tear_down() {
        // a_paid_recharge_adds_the_pack swaps in a service that accepts every pack; this restores
        // the declining one for later tests.
        Diamonds_Store.payment_service = pack -> false;
    }

    my_profile_view profile() {
        // setup runs create, start and resume, so the screen has sent its first requests by the
        // time it is returned.
        return Robolectric.buildActivity(my_profile_view.class).setup().get();
    }

    /** Clicks a profile row and starts the screen it opens. */
    <T extends Activity> T open(Activity from, int row_id) {
        from.findViewById(row_id).performClick();
        // The return type is inferred from the caller's variable; if the started activity is of
        // another class, the assignment fails with a ClassCastException.
        return TestSupport.launch(TestSupport.next_started());
    }

    static void idle() {
        // Runs the tasks queued on the main looper, so a dialog shown by posted work exists before
        // it is searched.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static View find_text(View v, String text) {
        // The text must match exactly; the first match found depth-first is returned, or null when
        // nothing matches.
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find_text(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        return null;
    }

    static View in_latest_dialog(String text) {
        Dialog d = ShadowDialog.getLatestDialog();
        // Returns null when no dialog has been shown yet.
        return d == null ? null : find_text(d.getWindow().getDecorView(), text);
    }

    @Test
    public void profile_shows_my_id_and_balances_from_the_server() {
        // Coins come before diamonds: 70 coins and 250 diamonds, shown in brackets on the two
        // labels.
        st.set_balance(uid, 70, 250);
        my_profile_view p = profile();
        TestSupport.wait_until(() -> p.lbl_my_diamonds_val.getText().toString().contains("(250)")
                && p.lbl_my_coins_val.getText().toString().contains("(70)"));
        assertTrue(p.lbl_my_uuid.getText().toString().endsWith(uid));
    }

    @Test
    public void gallery_picture_is_cropped_stored_and_uploaded() throws Exception {
        // With the permission granted up front, choosing the gallery starts the picker at once
        // without a permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        my_profile_view p = profile();
        p.img_profile_icon.performClick();
        idle();
        in_latest_dialog("Gallery").performClick();
        ShadowActivity.IntentForResult pick = shadowOf(p).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());

        File png = new File(p.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // A 60 by 40 PNG in the cache plays the picked picture.
            Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Handing back the pick result makes the profile start the cropper for a result, collected
        // next.
        shadowOf(p).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        ShadowActivity.IntentForResult crop = shadowOf(p).getNextStartedActivityForResult();
        CropImageActivity c = Robolectric.buildActivity(CropImageActivity.class, crop.intent).setup().get();
        find_text(c.getWindow().getDecorView(), "OK").performClick();
        // The cropper's own result is passed back to the profile, which stores the picture locally
        // and uploads it to the path waited on below.
        shadowOf(p).receiveResult(crop.intent, shadowOf(c).getResultCode(), shadowOf(c).getResultIntent());

        TestSupport.wait_until(() -> st.files.containsKey("/ml_cdn/" + uid + "/tl.png"));
        assertFalse(helper_functions.get_my_profile_pic_64(p).isEmpty());
    }

    @Test
    public void edited_info_is_saved_submitted_and_shown() {
        my_profile_view p = profile();
        p.btn_prof_edit.performClick();
        popup_edit_userinfo e = TestSupport.launch(TestSupport.next_started());
        e.txt_nickname.setText("Mira");
        e.txt_email.setText("mira@example.org");
        // Position 2 of the gender spinner is saved as "Female", as checked below.
        e.cmb_gender.setSelection(2);
        e.txt_dob.setText("03/07/1990");
        e.findViewById(R.id.btn_submit).performClick();

        TestSupport.wait_until(() -> "Mira".equals(st.user(uid).name));
        assertEquals("Female", st.user(uid).gender);
        assertEquals("03/07/1990", st.user(uid).dob);
        assertTrue(p.lbl_my_name.getText().toString().endsWith(": Mira"));
        assertTrue(e.isFinishing());
    }

    @Test
    public void edit_info_without_a_gender_is_refused() {
        // Launched directly with b_source "edit_prof" and no gender chosen, so submitting is
        // refused with a dialog.
        popup_edit_userinfo e = TestSupport.launch(new Intent(TestSupport.app(), popup_edit_userinfo.class)
                .putExtra("b_source", "edit_prof"));
        e.txt_nickname.setText("Mira");
        e.txt_dob.setText("03/07/1990");
        e.findViewById(R.id.btn_submit).performClick();
        idle();

        assertFalse(e.isFinishing());
        assertTrue(in_latest_dialog("Select your gender!") != null);
        // The refused form stores nothing locally, so the nickname is still empty.
        assertEquals("", helper_functions.get_my_nickname(e));
    }

    @Test
    public void followers_page_on_and_one_is_unfollowed() {
        // 25 followers against a page of 20: the first load shows 20 and the row at position 20
        // holds the load-more button.
        for (int i = 0; i < 25; i++) st.add_follow(st.add_user("fan" + i, "Fan" + i, "male", "US").uid, uid);
        my_profile_view_followers f = open(profile(), R.id.dv_my_followers);
        TestSupport.wait_until(() -> f.adapter != null && f.adapter.getCount() == 20);
        ListView list = f.grd_followers_listview;
        list.getAdapter().getView(20, null, list).findViewById(R.id.btnLoadMore).performClick();
        TestSupport.wait_until(() -> f.adapter.getCount() == 25);

        f.adapter.getView(0, null, list).findViewById(R.id.livesearch_removefollowing).performClick();
        Activity unfollow = TestSupport.launch(TestSupport.next_started());
        unfollow.findViewById(R.id.btn_unfollow).performClick();
        // Unfollowing from the confirmation screen removes one follow, leaving 24, and closes that
        // screen.
        TestSupport.wait_until(() -> st.follows.size() == 24 && unfollow.isFinishing());
    }

    /** The list view's rows are the adapter's (else the list view throws at its next layout). */
    static void rows_as_told(ListView list) {
        assertEquals(list.getCount(), list.getAdapter().getCount());
    }

    @Test
    public void followers_stay_shown_while_a_refresh_loads() throws Exception {
        st.add_follow(st.add_user("fan", "Fan", "male", "US").uid, uid);
        my_profile_view_followers f = open(profile(), R.id.dv_my_followers);
        TestSupport.wait_until(() -> f.adapter != null && f.adapter.getCount() == 1);
        // The first reply has already arrived, so only the refresh triggered inside this block is
        // held back.
        synchronized (st) { // the stand-in answers once the test lets go
            st.add_follow(st.add_user("fan2", "Fan2", "male", "US").uid, uid);
            Home_Test_Base.pull_down(f.swipeContainer);
            // The pause lets the pull-down's request reach the backend while the old rows are
            // still shown and must match the adapter.
            Thread.sleep(500);
            rows_as_told(f.grd_followers_listview);
        }
        // Once the lock is released the refresh completes with both followers and the spinner
        // stops.
        TestSupport.wait_until(() -> f.adapter.getCount() == 2 && !f.swipeContainer.isRefreshing());
        rows_as_told(f.grd_followers_listview);
    }

    @Test
    public void fans_level_ranking_and_feeds_open_from_the_profile() {
        my_profile_view p = profile();
        my_profile_view_fans fans = open(p, R.id.dv_my_fans);
        // Both lists must have rows as soon as their screens are launched; the level and feeds
        // screens are only opened.
        assertTrue(((ListView) fans.findViewById(R.id.fans_listview)).getAdapter().getCount() > 0);
        open(p, R.id.dv_my_level);
        ranking r = open(p, R.id.dv_my_ranking);
        assertTrue(((ListView) r.findViewById(R.id.rank_listview)).getAdapter().getCount() > 0);
        open(p, R.id.dv_my_feeds);
    }

    @Test
    public void coins_show_their_money_value_and_rate() {
        st.set_balance(uid, 500, 0);
        my_profile_view p = profile();
        TestSupport.wait_until(() -> p.lbl_my_coins_val.getText().toString().contains("(500)"));
        my_profile_view_coins c = open(p, R.id.dv_my_coins);
        // 500 coins shown as 5.00 USD is a rate of 0.01 per coin, the value substituted for "xxx"
        // in the tips text below.
        TestSupport.wait_until(() -> c.lbl_my_coins_balance.getText().toString().equals("500 coins = 5.00 USD"));
        assertTrue(shadowOf(c.wb_web_content).getLastLoadedUrl().contains("/mlhandler/res/g_m_c_b_rules?"));

        c.findViewById(R.id.btn_coins_tips).performClick();
        idle();
        assertTrue(in_latest_dialog(c.getString(R.string.str_earning_tips_details).replace("xxx", "0.01")) != null);
    }

    @Test
    public void an_unpaid_recharge_leaves_the_balance() {
        my_profile_view p = profile();
        int before = helper_functions.get_my_diamonds_balance(p);
        activity_recharge_coins_diamonds r = open(p, R.id.dv_my_diamonds);
        ListView packs = r.findViewById(R.id.lst_diamonds_packs);
        // Picking the first pack with the declining payment service shows "Not paid" and leaves
        // the balance unchanged.
        packs.performItemClick(null, 0, 0);
        idle();
        assertTrue(in_latest_dialog("Not paid") != null);
        assertEquals(before, helper_functions.get_my_diamonds_balance(r));
    }

    @Test
    public void a_paid_recharge_adds_the_pack() {
        Diamonds_Store.payment_service = pack -> true;
        activity_recharge_coins_diamonds r = open(profile(), R.id.dv_my_diamonds);
        int before = helper_functions.get_my_diamonds_balance(r);
        ((ListView) r.findViewById(R.id.lst_diamonds_packs)).performItemClick(null, 0, 0);
        idle();
        // The expected balance is the starting one plus the first pack's diamonds, both on the
        // stored balance and on the label.
        int after = before + Diamonds_Store.get_packs()[0].diamonds;
        assertEquals(after, helper_functions.get_my_diamonds_balance(r));
        assertTrue(r.lbl_my_diamonds_balance.getText().toString().contains(String.valueOf(after)));
    }

    @Test
    public void not_enough_diamonds_popup_leads_to_recharge() {
        Activity popup = TestSupport.launch(new Intent(TestSupport.app(), popup_recharge_coins_diamonds_confirmation.class)
                .putExtra("popup_details", "You need 30 more diamonds"));
        assertEquals("You need 30 more diamonds",
                ((TextView) popup.findViewById(R.id.lbl_recharge_popup_details)).getText().toString());
        // The recharge button starts the recharge screen and closes the popup.
        popup.findViewById(R.id.btn_recharge).performClick();
        Intent next = TestSupport.next_started();
        assertEquals(activity_recharge_coins_diamonds.class.getName(), next.getComponent().getClassName());
        assertTrue(popup.isFinishing());
    }

    @Test
    public void settings_open_the_bundled_privacy_page() throws Exception {
        my_profile_view_settings s = open(profile(), R.id.dv_my_settings);
        vibo_live_web_loader w = open(s, R.id.dv_privacy);
        // Privacy opens the page bundled under assets/www, not a remote URL.
        assertEquals("file:///android_asset/www/privacy_policy_en.html", shadowOf(w.wb_web_content).getLastLoadedUrl());
        try (InputStream page = w.getAssets().open("www/privacy_policy_en.html")) {
            // read returns -1 for an empty page, so a positive first byte shows the asset has
            // content.
            assertTrue(page.read() > 0);
        }
    }

    @Test
    public void help_page_leads_to_the_help_videos() {
        // One video whose group title is "Getting started", so only the first section shows and
        // the second group stays hidden.
        st.add_help_video("Going live", "yt0001", "Section 1", "Getting started");
        my_profile_view_settings s = open(profile(), R.id.dv_my_settings);
        vibo_live_web_loader w = open(s, R.id.dv_help_and_faq);
        my_profile_view_help h = open(w, R.id.btn_video_help);
        TestSupport.wait_until(() -> ((TextView) h.findViewById(R.id.txt_title_1)).getText().toString().equals("Getting started"));
        assertEquals(View.GONE, h.rl_2.getVisibility());

        android.widget.AdapterView<?> videos = h.findViewById(R.id.ls_videos_help1);
        // Tapping the first video starts the player with that video's code.
        videos.performItemClick(null, 0, 0);
        Intent player = TestSupport.next_started();
        assertEquals("yt0001", player.getStringExtra("Video_code"));
    }

    @Test
    public void a_blocked_user_is_unblocked() {
        // The registered user blocks one new user, so the blocked list starts with one row.
        st.add_block(uid, st.add_user("pest", "Pest", "male", "US").uid);
        my_profile_view_settings s = open(profile(), R.id.dv_my_settings);
        my_profile_view_blocked_list b = open(s, R.id.dv_blocked_list);
        TestSupport.wait_until(() -> b.adapter != null && b.adapter.getCount() == 1);

        b.adapter.getView(0, null, b.grd_blocked_listview).findViewById(R.id.dv_remove_from_blocked).performClick();
        idle();
        // The removal asks for confirmation in a dialog; "Yes" removes the block on the backend
        // and from the list.
        in_latest_dialog("Yes").performClick();
        TestSupport.wait_until(() -> st.blocks.isEmpty() && b.adapter.getCount() == 0);
    }

    @Test
    public void blocked_list_stays_shown_while_a_refresh_loads() throws Exception {
        st.add_block(uid, st.add_user("pest", "Pest", "male", "US").uid);
        my_profile_view_blocked_list b = open(open(profile(), R.id.dv_my_settings), R.id.dv_blocked_list);
        TestSupport.wait_until(() -> b.adapter != null && b.adapter.getCount() == 1);
        synchronized (st) {
            // The second block is added while the lock is held, so it arrives only with the
            // refresh reply.
            st.add_block(uid, st.add_user("pest2", "Pest2", "male", "US").uid);
            Home_Test_Base.pull_down(b.swipeContainer);
            Thread.sleep(500);
            rows_as_told(b.grd_blocked_listview);
        }
        TestSupport.wait_until(() -> b.adapter.getCount() == 2 && !b.swipeContainer.isRefreshing());
        rows_as_told(b.grd_blocked_listview);
    }

    @Test
    public void blocked_list_load_more_tapped_twice_adds_the_page_once() throws Exception {
        // 25 blocked users give a first page of 20 and one further page of 5.
        for (int i = 0; i < 25; i++) st.add_block(uid, st.add_user("pest" + i, "Pest" + i, "male", "US").uid);
        my_profile_view_blocked_list b = open(open(profile(), R.id.dv_my_settings), R.id.dv_blocked_list);
        TestSupport.wait_until(() -> b.adapter != null && b.adapter.getCount() == 20);
        ListView list = b.grd_blocked_listview;
        View more = list.getAdapter().getView(20, null, list).findViewById(R.id.btnLoadMore);
        synchronized (st) {
            // Both taps happen while replies are held, so two load-more requests are pending when
            // the lock is released.
            more.performClick();
            more.performClick();
            Thread.sleep(500);
        }
        TestSupport.wait_until(() -> b.adapter.getCount() >= 25);
        // About half a second of idling lets the second reply be handled too; the count must still
        // be 25, not 30.
        for (int i = 0; i < 25; i++) { // the second tap's reply comes in too
            idle();
            Thread.sleep(20);
        }
        assertEquals(25, b.adapter.getCount());
        rows_as_told(list);
    }

    @Test
    public void a_social_account_is_connected() {
        my_profile_view_settings s = open(profile(), R.id.dv_my_settings);
        activity_connected_accounts a = open(s, R.id.dv_connected_accounts);
        a.findViewById(R.id.dv_connect_facebook).performClick();
        idle();
        Dialog sign_in = ShadowDialog.getLatestDialog();
        ((EditText) find_edit(sign_in.getWindow().getDecorView())).setText("mira.k");
        find_text(sign_in.getWindow().getDecorView(), "Sign in").performClick();

        activity_connected_accounts_user_profile confirm = TestSupport.launch(TestSupport.next_started());
        assertEquals("mira.k", confirm.txt_user_name.getText().toString());
        confirm.findViewById(R.id.btn_confirm).performClick();
        // Confirming stores a "verified_fb" key in the "mypref" preferences and then starts the
        // connected-accounts screen again.
        assertTrue(TestSupport.app().getSharedPreferences("mypref", Context.MODE_PRIVATE).contains("verified_fb"));
        activity_connected_accounts again = TestSupport.launch(TestSupport.next_started());
        assertEquals("Connected", ((TextView) again.findViewById(R.id.lbl_facebook_status)).getText().toString());
    }

    /** The scanner's live camera picture (a new one each time the camera starts). */
    static View camera_preview(View v) {
        // Searched depth-first, like find_text; null while the camera has not started.
        if (v instanceof CameraPreview) return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = camera_preview(((ViewGroup) v).getChildAt(i));
                if (f != null) return f;
            }
        return null;
    }

    static View find_edit(View v) {
        if (v instanceof EditText) return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find_edit(((ViewGroup) v).getChildAt(i));
                if (f != null) return f;
            }
        return null;
    }

    @Test
    public void feedback_is_sent() {
        user_feedback f = open(profile(), R.id.dv_feedback);
        f.img_sad.performClick();
        f.txt_feedback_subject.setText("Sound");
        f.txt_feedback_description.setText("The sound drops in big rooms.");
        f.btn_feed_back_submit.performClick();

        TestSupport.wait_until(() -> in_latest_dialog("Thank you for sending your feedback") != null);
        assertEquals(1, st.feedbacks.size());
        assertEquals("sad", st.feedbacks.get(0).rsn);
        assertEquals("Sound", st.feedbacks.get(0).src);
    }

    @Test
    public void follow_us_opens_the_page_in_the_browser() {
        my_profile_view p = profile();
        p.findViewById(R.id.dv_follow_us_on_twitter).performClick();
        Intent i = TestSupport.next_started();
        vibo_browser b = TestSupport.launch(i);
        assertEquals(i.getStringExtra("web_url"), shadowOf(b.wb_browser).getLastLoadedUrl());
    }

    @Test
    public void a_scanned_code_comes_back_to_the_profile() {
        st.qr_codes.add("VQR-77");
        my_profile_view p = profile();
        p.findViewById(R.id.dv_scan_qr).performClick();
        // Scanning first asks for the camera permission with request code 3.
        assertEquals(3, shadowOf(p).getLastRequestedPermission().requestCode);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // A result of 0 is PackageManager.PERMISSION_GRANTED, so the profile goes on to start the
        // scanner.
        p.onRequestPermissionsResult(3, new String[]{Manifest.permission.CAMERA}, new int[]{0});

        ShadowActivity.IntentForResult scan = shadowOf(p).getNextStartedActivityForResult();
        // The scanner is started for a result with request code 110, used when its result is
        // handed back.
        assertEquals(110, scan.requestCode);
        ActivityController<br_qb_scanner> scanner = Robolectric.buildActivity(br_qb_scanner.class, scan.intent).setup();
        br_qb_scanner s = scanner.get();
        TestSupport.wait_until(() -> camera_preview(s.mScannerView) != null);
        View before = camera_preview(s.mScannerView);
        scanner.pause().stop().restart().start().resume(); // the user leaves the screen briefly
        // A different preview instance after the restart shows that the camera was started again
        // and not left stopped.
        TestSupport.wait_until(() -> camera_preview(s.mScannerView) != null && camera_preview(s.mScannerView) != before);
        // The scanned text matches a code known to the backend, so the scanner finishes with
        // RESULT_OK.
        s.handleResult(new Result("VQR-77", null, null, BarcodeFormat.QR_CODE));
        TestSupport.wait_until(s::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(s).getResultCode());
        shadowOf(p).receiveResult(scan.intent, shadowOf(s).getResultCode(), shadowOf(s).getResultIntent());

        // The profile sends the returned code to the backend, which records it on the user; the
        // scanner also logs it under the "scanner" tag.
        assertEquals("VQR-77", st.user(uid).scanned_code);
        assertTrue(ShadowLog.getLogsForTag("scanner").stream().anyMatch(l -> l.msg.equals("VQR-77")));
    }
}
