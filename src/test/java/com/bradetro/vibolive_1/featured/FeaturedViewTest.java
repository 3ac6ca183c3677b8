/*
 * Robolectric tests of the home screen's featured sections and of the browsers they open, run
 * against the backend state and helpers inherited from Home_Test_Base. Each test seeds rooms,
 * users or categories on the server, opens the home screen, and counts or reads the cells of its
 * lists with count, cell and text. The "more" buttons are clicked and the started browser is
 * launched from the intent they produce, so each test follows the path from home to a room or user
 * grid. Paging is checked by binding the last cell of a page and waiting for the next page to be
 * added.
 */
package com.bradetro.vibolive_1.featured;

import static com.bradetro.vibolive_1.TestSupport.launch;
import static com.bradetro.vibolive_1.TestSupport.wait_until;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.bradetro.vibolive_1.R;
import com.bradetro.vibolive_1.TestSupport;
import com.bradetro.vibolive_1.ui.MainActivity;
import com.bradetro.vibolive_1.ui.countrypicker.Country;
import com.bradetro.vibolive_1.ui.featured.categories_browser;
import com.bradetro.vibolive_1.ui.featured.country_region;
import com.bradetro.vibolive_1.ui.featured.room_instances_browser;
import com.bradetro.vibolive_1.ui.featured.vibo_users_browser;

import org.junit.Test;

import java.util.Set;

import backend.Backend_State;

public class FeaturedViewTest extends Home_Test_Base {

    @Test
    public void the_five_sections_fill_from_the_server_and_the_built_in_lists() {
        // One Music room and one room in the "Vibo Channels" category; the channel appears in the
        // hot list and also in its own section.
        room("Sing along", "Music");
        room("Daily news", "Vibo Channels");
        st.add_user("dev-a", "Alice", "Female", "FR");
        MainActivity home = home(new Intent());

        RecyclerView recent = home.findViewById(R.id.recycler_view_recently);
        wait_until(() -> count(recent) == 3);
        assertEquals("Alice", text(cell(recent, 0), R.id.b_c_note));
        RecyclerView cats = home.findViewById(R.id.recycler_view_broadcasting);
        // The categories come from the built-in list, 22 of them with "Dancing" first, not from
        // the server.
        assertEquals(22, count(cats));
        assertEquals("Dancing", text(cell(cats, 0), R.id.b_c_note));
        RecyclerView hot = home.findViewById(R.id.recycler_view_hotlive);
        // The two rooms of either category make up the hot-live list.
        assertEquals(2, count(hot));
        RecyclerView channels = home.findViewById(R.id.vibo_channels_RecyclerView);
        wait_until(() -> count(channels) == 1);
        assertEquals("Daily news", text(cell(channels, 0), R.id.txt_maj_chan_bot_msg));
        // The country section lists every country the picker knows.
        assertEquals(Country.getAllCountries().size(), count(home.findViewById(R.id.recycler_view_count_reg)));
    }

    /** A category added on the server (last in the lists) whose cover is the small picture. */
    void small_category() throws Exception {
        // nanoTime gives each call its own id, so two calls in one test add two separate
        // categories whose names and cover paths differ.
        String cid = String.valueOf(System.nanoTime());
        st.add_category(cid, "Poetry " + cid, "bc");
        small_picture("/vbl_cdn/cats/" + cid + "/cat_cvrs/sml/icn_" + cid + ".png");
    }

    @Test
    public void a_rebound_cell_keeps_its_own_cover_when_an_earlier_one_arrives_late() throws Exception {
        Backend_State.Room ch0 = room("Daily news", "Vibo Channels");
        for (int i = 1; i < 4; i++) room("Channel " + i, "Vibo Channels");
        Backend_State.Room music0 = room("Sing along", "Music");
        for (int i = 1; i < 4; i++) room("Song " + i, "Music");
        // Only the first room of the hot list and of the channels list gets the small picture as
        // its cover.
        small_picture("/ml_cdn/" + ch0.uuid + "/tl.png");
        small_picture("/ml_cdn/" + music0.uuid + "/tl.png");
        small_category();
        MainActivity home = home(new Intent());
        rebound_cell_keeps_its_cover(home.findViewById(R.id.recycler_view_hotlive), 0, 1, 3, true);
        RecyclerView cats = home.findViewById(R.id.recycler_view_broadcasting);
        // count(cats) − 1 is the last cell, which is the category added on the server.
        rebound_cell_keeps_its_cover(cats, 0, 1, count(cats) - 1, true);
        RecyclerView channels = home.findViewById(R.id.vibo_channels_RecyclerView);
        wait_until(() -> count(channels) == 4);
        rebound_cell_keeps_its_cover(channels, 0, 1, 3, false);
    }

    @Test
    public void a_category_browser_cell_keeps_its_own_cover_when_an_earlier_one_arrives_late() throws Exception {
        small_category();
        small_category();
        home(new Intent()).findViewById(R.id.btn_more_broadcasting_cat).performClick();
        RecyclerView grid = launch(started(categories_browser.class)).findViewById(R.id.broadcasting_recycler_view);
        // The two server categories are the last two cells of the browser grid; both are checked.
        rebound_cell_keeps_its_cover(grid, 0, 1, count(grid) - 2, false);
        rebound_cell_keeps_its_cover(grid, 0, 1, count(grid) - 1, true);
    }

    @Test
    public void a_category_added_on_the_server_shows_at_start() {
        st.add_category("24", "Poetry", "bc");
        RecyclerView cats = home(new Intent()).findViewById(R.id.recycler_view_broadcasting);
        // The 22 built-in categories plus the one from the server make 23, and the new one is the
        // last cell at index 22.
        assertEquals(23, count(cats));
        assertEquals("Poetry", text(cell(cats, 22), R.id.b_c_note));
    }

    @Test
    public void with_no_channels_the_channels_section_hides() {
        room("Sing along", "Music");
        MainActivity home = home(new Intent());
        // With no room in the channels category the whole section is hidden, while the Music room
        // still fills the hot list.
        wait_until(() -> home.findViewById(R.id.dv_featured_vibo_channels).getVisibility() == View.GONE);
        assertEquals(1, count(home.findViewById(R.id.recycler_view_hotlive)));
    }

    @Test
    public void more_recently_joined_lists_users_and_pages_after_the_last_one() {
        // 24 users are added, more than the 20 a page holds.
        for (int i = 0; i < 24; i++) st.add_user("dev-" + i, "User " + i, "Male", "US");
        home(new Intent()).findViewById(R.id.btn_more_recently_joined).performClick();
        Activity browser = launch(started(vibo_users_browser.class));

        RecyclerView grid = browser.findViewById(R.id.users_grid);
        wait_until(() -> count(grid) == 20);
        // The grid is newest first, so the last user added, "User 23", is cell 0.
        assertEquals("User 23", text(cell(grid, 0), R.id.lbl_room_session_title));
        // Binding cell 19, the last of the first page, asks for the next page.
        cell(grid, 19);
        Set<Thread> before = TestSupport.threads();
        synchronized (st) { // the page request waits for the server until the delay has run
            later(400);
        }
        // The next page reaches the grid's list on the UI thread only, with the adapter's notice.
        TestSupport.join_workers(before);
        // join_workers waits for the threads started since "before", so the page has been fetched,
        // yet the grid still shows 20 until the UI thread applies it.
        assertEquals(20, count(grid));
        wait_until(() -> count(grid) == 24);
        assertEquals("User 0", text(cell(grid, 23), R.id.lbl_room_session_title));

        st.add_user("dev-new", "Newcomer", "Female", "US");
        pull_down(browser.findViewById(R.id.swipe_Container_of_lst_global_users_list));
        // The first page again, newest first.
        wait_until(() -> text(cell(grid, 0), R.id.lbl_room_session_title).equals("Newcomer"));
        // After the pull, the grid starts over from the first page with the newcomer in front of
        // "User 23".
        assertEquals("User 23", text(cell(grid, 1), R.id.lbl_room_session_title));
    }

    @Test
    public void a_category_lists_its_rooms_and_pages_after_the_last_one() {
        // 22 Music rooms, 2 more than a page, and one Gaming room that must not be listed under
        // Music.
        for (int i = 0; i < 22; i++) room("Song " + i, "Music");
        room("Chess", "Gaming");
        home(new Intent()).findViewById(R.id.btn_more_broadcasting_cat).performClick();
        Activity cats = launch(started(categories_browser.class));
        // Cell 1 of the category browser is Music.
        View music = cell(cats.findViewById(R.id.broadcasting_recycler_view), 1);
        assertEquals("Music", text(music, R.id.b_c_note));
        music.performClick();
        Activity browser = launch(started(room_instances_browser.class));

        assertEquals("Music", text(browser.getWindow().getDecorView(), R.id.lbl_browser_header_title));
        RecyclerView grid = browser.findViewById(R.id.rooms_grid);
        wait_until(() -> count(grid) == 20);
        assertEquals("Song 21", text(cell(grid, 0), R.id.lbl_room_session_title));
        cell(grid, 19);
        // Binding the last cell of the first page loads the remaining 2, ending with the oldest
        // room, "Song 0".
        wait_until(() -> count(grid) == 22);
        assertEquals("Song 0", text(cell(grid, 21), R.id.lbl_room_session_title));
    }

    @Test
    public void a_country_lists_the_rooms_there() {
        room("Paris live", "Music").country = "FR";
        room("Texas live", "Music");
        home(new Intent()).findViewById(R.id.btn_more_count_reg).performClick();
        Activity countries = launch(started(country_region.class));
        // The index of France in the full country list, which the grid follows in the same order.
        int fr = Country.getAllCountries().indexOf(Country.getCountryByISO("FR"));
        cell(countries.findViewById(R.id.grd_countries), fr).performClick();
        Activity browser = launch(started(room_instances_browser.class));

        RecyclerView grid = browser.findViewById(R.id.rooms_grid);
        // Only the room marked "FR" is listed for France.
        wait_until(() -> count(grid) == 1);
        assertEquals("Paris live", text(cell(grid, 0), R.id.lbl_room_session_title));
    }

    @Test
    public void more_hot_live_and_more_channels_open_their_room_lists() {
        room("Quiet", "Music");
        Backend_State.Room busy = room("Busy", "Music");
        // A current viewer puts "Busy" ahead of "Quiet" in the hot-live list.
        busy.viewers_now.add("someone");
        room("Daily news", "Vibo Channels");
        MainActivity home = home(new Intent());
        home.findViewById(R.id.btn_more_hot_live).performClick();
        RecyclerView hot = launch(started(room_instances_browser.class)).findViewById(R.id.rooms_grid);
        // The hot-live browser holds all 3 rooms, including the channel room.
        wait_until(() -> count(hot) == 3);
        assertEquals("Busy", text(cell(hot, 0), R.id.lbl_room_session_title));

        // The channels section must be visible with its one room before its "more" button is
        // pressed.
        wait_until(() -> home.findViewById(R.id.dv_featured_vibo_channels).getVisibility() == View.VISIBLE && count(home.findViewById(R.id.vibo_channels_RecyclerView)) == 1);
        home.findViewById(R.id.btn_more_vibo_channels).performClick();
        RecyclerView channels = launch(started(room_instances_browser.class)).findViewById(R.id.rooms_grid);
        wait_until(() -> count(channels) == 1);
        assertEquals("Daily news", text(cell(channels, 0), R.id.lbl_room_session_title));
    }
}
