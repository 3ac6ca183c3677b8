/*
 * Runs a single walk-through of home's live feeds grid: rooms sorted by current viewers, a second
 * page loaded when the list is scrolled to its end, the nearby filter sorting by distance from the
 * device's last known location, and pull-to-refresh reloading the first page. tearDown puts the
 * static coordinates in CommonUtilities back to "0", because static fields outlive the test.
 */
package com.bradetro.vibolive_1.featured;

import static com.bradetro.vibolive_1.TestSupport.app;
import static com.bradetro.vibolive_1.TestSupport.wait_until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;

import com.bradetro.vibolive_1.CommonUtilities;
import com.bradetro.vibolive_1.R;
import com.bradetro.vibolive_1.TestSupport;
import com.bradetro.vibolive_1.ui.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Set;

import backend.Backend_State;

public class LiveFeedsViewTest extends Home_Test_Base {

    @After
    public void tearDown() {
        CommonUtilities.last_lat = "0";
        CommonUtilities.last_long = "0";
    }

    @Test
    public void the_feed_sorts_by_viewers_or_distance_pages_and_refreshes() {
        // There are 22 rooms in all (20 plain, Near, Popular), so a page of 20 leaves 2 for the
        // next page.
        for (int i = 0; i < 20; i++) room("Room " + i, "Music");
        Backend_State.Room near = room("Near", "Music");
        near.lat = "48.85";
        near.lng = "2.35";
        // One viewer is enough to put this room first when rooms are sorted by viewers.
        room("Popular", "Music").viewers_now.add("someone");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(48.86);
        here.setLongitude(2.34);
        // The device is at 48.86, 2.34 and Near is at 48.85, 2.35, roughly 1.3 km apart, which the
        // cell shows as "1 km".
        shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        MainActivity home = home(new Intent());
        home.findViewById(R.id.dv_mnu_live_feeds).performClick();
        RecyclerView feed = home.findViewById(R.id.grd_home_live_feeds);

        wait_until(() -> count(feed) == 20);
        assertEquals("Popular", text(cell(feed, 0), R.id.lbl_room_session_title));
        // Scrolling to cell 19, the last one, makes the list ask for the next page.
        cell(feed, 19);
        // Threads that already exist are taken out of the set, so join_workers waits only for the
        // page request started below.
        Set<Thread> before = TestSupport.threads();
        synchronized (st) { // the page request waits for the server until the delay has run
            later(600);
        }
        // The next page reaches the grid's list on the UI thread only, with the adapter's notice.
        TestSupport.join_workers(before);
        assertEquals(20, count(feed));
        // The two remaining rooms arrive once the main looper has run the posted update.
        wait_until(() -> count(feed) == 22);

        // The filter starts again from a first page of 20, now in distance order.
        home.findViewById(R.id.dv_near_by_filter).performClick();
        wait_until(() -> count(feed) == 20 && text(cell(feed, 0), R.id.lbl_room_session_title).equals("Near"));
        assertEquals("1 km", text(cell(feed, 0), R.id.lbl_room_inst_distance));

        // Added after the list loaded, so only a refresh can bring it into the list.
        room("Newcomer", "Music");
        pull_down(home.findViewById(R.id.swipe_Container_of_lst_global_rooms_list));
        // The first page again.
        wait_until(() -> text(cell(feed, 1), R.id.lbl_room_session_title).equals("Newcomer"));
        assertEquals("Near", text(cell(feed, 0), R.id.lbl_room_session_title));
        // Once the refresh has finished, the spinner that pull_down turned on must be off again.
        assertFalse(((SwipeRefreshLayout) home.findViewById(R.id.swipe_Container_of_lst_global_rooms_list)).isRefreshing());
    }
}
