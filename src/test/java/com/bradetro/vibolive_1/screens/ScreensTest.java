/*
 * Opens and drives screens that one button in the app starts: phone verification with its country
 * picker, the weekly schedule from the profile, the user search, and the social links from home.
 * Each test clears the backend state and registers a fresh user. open() takes started intents in
 * order, drops those for other classes and launches the first one for the wanted class, so each
 * screen gets the extras its caller set. idle() runs the main looper's pending work so that posted
 * UI updates have happened before the asserts.
 */
package com.bradetro.vibolive_1.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.bradetro.vibolive_1.R;
import com.bradetro.vibolive_1.TestSupport;
import com.bradetro.vibolive_1.ui.MainActivity;
import com.bradetro.vibolive_1.ui.main_search_view;
import com.bradetro.vibolive_1.ui.countrypicker.CountryPicker_Activity;
import com.bradetro.vibolive_1.ui.my_profile_view;
import com.bradetro.vibolive_1.ui.my_schedule;
import com.bradetro.vibolive_1.ui.my_schedule_popup;
import com.bradetro.vibolive_1.ui.phone_authenticator.activity_phone_authenticator;
import com.bradetro.vibolive_1.ui.popup_activity_social_redirector;
import com.bradetro.vibolive_1.ui.popup_edit_userinfo;
import com.bradetro.vibolive_1.ui.vibo_browser;
import com.google.firebase.auth.PhoneAuthProvider;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Set;

import backend.Backend_State;
import backend.BackendServer;

/** Screens that one place in the app starts, each opened from that place. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    /**
     * The application context from TestSupport, used for intents, system services and preferences.
     */
    Context app;
    String me;

    @Before
    public void set_up() {
        // The state is reset before registering, so me is a user on an empty backend.
        BackendServer.state().reset();
        me = TestSupport.register();
        app = TestSupport.app();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The next started activity of that class, built as the system would. */
    static <T extends Activity> T open(Class<T> cls) {
        Intent i;
        // Started intents for other classes are dropped along the way.
        do {
            i = TestSupport.next_started();
        } while (!i.getComponent().getClassName().equals(cls.getName()));
        return TestSupport.launch(i);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Sets the SIM country the screen reads, opens the profile editor as the edit-profile source,
     * and taps its verify button to reach phone verification.
     */
    activity_phone_authenticator open_phone_verification(String sim_country) {
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso(sim_country);
        popup_edit_userinfo edit = Robolectric.buildActivity(popup_edit_userinfo.class,
                new Intent(app, popup_edit_userinfo.class).putExtra("b_source", "edit_prof")).setup().get();
        edit.findViewById(R.id.btn_verify_phone).performClick();
        return open(activity_phone_authenticator.class);
    }

    @Test
    public void verify_my_phone_number_with_a_picked_country() {
        activity_phone_authenticator phone = open_phone_verification("gb");
        // With a "gb" SIM the country code is filled in as "+44".
        assertEquals("+44", text(phone, R.id.txt_phone_iso_code));

        phone.findViewById(R.id.img_country_flag).performClick();
        CountryPicker_Activity picker = open(CountryPicker_Activity.class);
        ((EditText) picker.findViewById(R.id.country_code_picker_search)).setText("France");
        // Runs the filter the search text triggered, so France is in row 0 when it is clicked.
        idle();
        shadowOf((ListView) picker.findViewById(R.id.country_code_picker_listview)).performItemClick(0);
        picker.findViewById(R.id.dv_done).performClick();
        // The picker writes its choice back to the verification screen: code "+33" and the French
        // flag.
        assertEquals("+33", text(phone, R.id.txt_phone_iso_code));
        assertEquals(R.drawable.fr, shadowOf(((ImageView) phone.findViewById(R.id.img_country_flag)).getDrawable()).getCreatedFromResId());

        ((EditText) phone.findViewById(R.id.txt_phone_number)).setText("612345678");
        phone.findViewById(R.id.btn_send_confirmation_code).performClick();
        idle();
        // Sending the code moves the screen on to step 2, where the received code is entered.
        assertEquals(View.VISIBLE, phone.findViewById(R.id.dv_step2).getVisibility());

        EditText code = phone.findViewById(R.id.txt_otp_text);
        // A wrong code gives the "Invalid Verification" toast, and the code the provider last sent
        // then passes.
        code.setText("x");
        phone.findViewById(R.id.btn_verify_received_otp).performClick();
        idle();
        assertEquals("Invalid Verification", ShadowToast.getTextOfLatestToast());
        code.setText(PhoneAuthProvider.last_sent_code());
        phone.findViewById(R.id.btn_verify_received_otp).performClick();
        idle();
        assertEquals("Verification Done", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void phone_verification_without_a_sim_country_needs_a_picked_country() {
        activity_phone_authenticator phone = open_phone_verification("");
        // An empty SIM country leaves the code prefix empty.
        assertEquals("", text(phone, R.id.txt_phone_iso_code));

        ((EditText) phone.findViewById(R.id.txt_phone_number)).setText("612345678");
        phone.findViewById(R.id.btn_send_confirmation_code).performClick();
        idle();
        // Without a country code the number is rejected and the screen stays on step 1.
        assertEquals("Invalid Phone Number", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, phone.findViewById(R.id.dv_step1).getVisibility());
    }

    @Test
    public void my_schedule_from_my_profile_keeps_the_switch_and_opens_a_session() {
        my_profile_view profile = Robolectric.buildActivity(my_profile_view.class).setup().get();
        profile.findViewById(R.id.dv_my_schedule).performClick();
        my_schedule schedule = open(my_schedule.class);
        Switch enable = schedule.findViewById(R.id.switch_btn);
        // Clicking the switch turns it on, which is saved as "true" in the package-named
        // preferences.
        enable.performClick();
        assertEquals("true", app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE)
                .getString("Mj_MySchecule_Enable", ""));

        // The Sunday add button opens the session popup with SESSION_DAY "SUN", and its cancel
        // button closes it.
        schedule.findViewById(R.id.btn_add_sun_event).performClick();
        my_schedule_popup session = open(my_schedule_popup.class);
        assertEquals("SUN", session.getIntent().getStringExtra("SESSION_DAY"));
        session.findViewById(R.id.btn_sched_cancel).performClick();
        assertTrue(session.isFinishing());
        schedule.onBackPressed();
        assertTrue(schedule.isFinishing());

        // Opening the schedule again must show the switch still on, read back from the saved
        // preference.
        profile.findViewById(R.id.dv_my_schedule).performClick();
        assertTrue(((Switch) open(my_schedule.class).findViewById(R.id.switch_btn)).isChecked());
    }

    /** The search screen as home's search button starts it. */
    main_search_view open_search() {
        // Launched straight from an intent with no extras, the way home's search button starts it.
        return TestSupport.launch(new Intent(app, main_search_view.class));
    }

    /** The user types the text and pauses, so the search runs. */
    static void type(main_search_view search, String text) {
        ((EditText) search.findViewById(R.id.txt_search_box)).setText(text);
        // The 500 ms pause lets the search's typing delay pass so the query is sent.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    static String name(View row) {
        return ((TextView) row.findViewById(R.id.livesearch_contact_name)).getText().toString();
    }

    @Test
    public void a_slower_earlier_search_does_not_mix_into_the_newer_results() {
        Backend_State st = BackendServer.state();
        // "bo" matches only Bob and "an" matches only Ann, so each result list shows which query
        // produced it.
        st.add_user("bob-device", "Bob", "Male", "GB");
        st.add_user("ann-device", "Ann", "Female", "FR");
        main_search_view search = open_search();
        Set<Thread> before = TestSupport.threads();
        // Holding the state's lock keeps the server from answering until both queries have been
        // sent.
        synchronized (st) { // a slow server: the user types again while "bo" is still being searched
            type(search, "bo");
            type(search, "an");
        }
        // Waits for both search requests to finish, then idle() applies their replies on the main
        // thread.
        TestSupport.join_workers(before);
        idle();
        ListView list = search.findViewById(R.id.grd_search_result);
        // Only the newer "an" result, a single row for Ann, may remain.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Ann", name(list.getAdapter().getView(0, null, list)));
    }

    @Test
    public void following_a_user_whose_row_was_scrolled_away_hides_only_his_button() {
        Backend_State st = BackendServer.state();
        for (int i = 0; i < 20; i++) st.add_user("dev-" + i, "Bob " + i, "Male", "GB");
        // The list is set to touch mode so that scrolling below behaves as a user's scroll does.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true); // the user scrolls by touch
        main_search_view search = open_search();
        type(search, "bob");
        ListView list = search.findViewById(R.id.grd_search_result);
        TestSupport.wait_until(() -> list.getChildCount() > 0);
        View row = list.getChildAt(0);
        assertEquals("Bob 0", name(row));

        // The user taps follow and scrolls on before the reply: the row's view now shows another user.
        Set<Thread> before = TestSupport.threads();
        row.findViewById(R.id.livesearch_addfollow).performClick();
        // The scroll moves the tapped row's view on to another user before the follow reply
        // arrives.
        list.scrollListBy(list.getHeight());
        TestSupport.join_workers(before);
        idle();
        // The follow is recorded on the server, yet the recycled row, which now shows someone
        // else, keeps its follow button visible.
        assertTrue(st.follows(me, st.user_by_device("dev-0").uid));
        assertTrue(row.getParent() == list && !name(row).equals("Bob 0"));
        assertEquals(View.VISIBLE, row.findViewById(R.id.livesearch_addfollow).getVisibility());

        list.setSelection(0);
        TestSupport.wait_until(() -> list.getChildCount() > 0 && name(list.getChildAt(0)).equals("Bob 0"));
        // Back at the top, Bob 0's row hides its follow button.
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.livesearch_addfollow).getVisibility());
    }

    @Test
    public void follow_us_from_home_opens_the_page_in_the_browser() {
        MainActivity home = TestSupport.launch(new Intent(app, MainActivity.class));
        home.findViewById(R.id.dv_mnu_social).performClick();
        popup_activity_social_redirector social = open(popup_activity_social_redirector.class);
        // The YouTube choice opens the in-app browser, which must load the channel page.
        social.findViewById(R.id.dv_goto_yt).performClick();
        vibo_browser browser = open(vibo_browser.class);
        WebView page = browser.findViewById(R.id.wb_browser);
        assertEquals("https://www.youtube.com/channel/EXAMPLE_CHANNEL_ID", shadowOf(page).getLastLoadedUrl());

        // The social popup closes on its own close button, which leaves the browser screen open.
        social.findViewById(R.id.img_close).performClick();
        assertTrue(social.isFinishing());
    }
}
