package com.bradetro.vibolive_1.featured;

import static com.bradetro.vibolive_1.TestSupport.app;
import static com.bradetro.vibolive_1.TestSupport.wait_until;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.bradetro.vibolive_1.Helpers.helper_functions;
import com.bradetro.vibolive_1.R;
import com.bradetro.vibolive_1.TestSupport;
import com.bradetro.vibolive_1.ui.MainActivity;
import com.bumptech.glide.Glide;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;

import javax.imageio.ImageIO;

import backend.BackendServer;
import backend.Backend_State;

/** What the home and discovery tests share: a clean server, a registered device and the home screen. */
@RunWith(RobolectricTestRunner.class)
public abstract class Home_Test_Base {

    Backend_State st;
    String me;

    @Before
    public void setUp() {
        BackendServer.start();
        st = BackendServer.state();
        st.reset();
        me = TestSupport.register();
        helper_functions.set_the_intro_done(app());
    }

    /** A new user with a live room. */
    Backend_State.Room room(String title, String category) {
        Backend_State.User u = st.add_user("dev-" + System.nanoTime(), "Host " + title, "Male", "US");
        return st.add_live_room(u.uid, title, category);
    }

    MainActivity home(Intent intent) {
        MainActivity home = TestSupport.launch(intent.setClass(app(), MainActivity.class));
        wait_until(() -> ((RecyclerView) home.findViewById(R.id.recycler_view_hotlive)).getAdapter() != null);
        return home;
    }

    static int count(RecyclerView rv) {
        return rv.getAdapter() == null ? -1 : rv.getAdapter().getItemCount();
    }

    /** The cell at pos, scrolled into view (a scroll to the end also asks the list for more). */
    static View cell(RecyclerView rv, int pos) {
        View[] got = new View[1];
        wait_until(() -> {
            RecyclerView.ViewHolder vh = rv.findViewHolderForAdapterPosition(pos);
            if (vh == null) rv.scrollToPosition(pos);
            return (got[0] = vh == null ? null : vh.itemView) != null;
        });
        return got[0];
    }

    /** The width of the cell's cover, 0 while it has none. */
    static int cover_width(View cell) {
        Drawable d = cell.getBackground();
        return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap().getWidth() : 0;
    }

    /** Serves a smaller picture (32 px; the others are 64) at that path under the picture bases. */
    void small_picture(String path) throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB), "png", png);
        synchronized (st) {
            st.files.put(path, png.toByteArray());
        }
        // Glide outlives each test while the ids start again: it starts anew, without an earlier test's picture at this address.
        Glide.tearDown();
    }

    /**
     * The grid rebinds the cell at `shown` to the item at `slow` (its small cover not in memory:
     * never loaded, or with loaded_before loaded once past the caches) and at once back to its own
     * item, whose cover is in memory by then. The cell at `other` is bound to `slow` too: once it
     * shows that cover, the first cell's earlier request has answered as well. The first cell
     * keeps its own cover.
     */
    @SuppressWarnings("unchecked")
    static void rebound_cell_keeps_its_cover(RecyclerView rv, int shown, int other, int slow, boolean loaded_before) {
        RecyclerView.ViewHolder h = rv.getChildViewHolder(cell(rv, shown)), h2 = rv.getChildViewHolder(cell(rv, other));
        RecyclerView.Adapter<RecyclerView.ViewHolder> a = rv.getAdapter();
        if (loaded_before) {
            a.onBindViewHolder(h, slow);
            wait_until(() -> cover_width(h.itemView) == 32);
        }
        Drawable was = h.itemView.getBackground();
        a.onBindViewHolder(h, shown);
        wait_until(() -> h.itemView.getBackground() != was && cover_width(h.itemView) == 64);

        a.onBindViewHolder(h, slow);
        a.onBindViewHolder(h, shown);
        a.onBindViewHolder(h2, slow);
        wait_until(() -> cover_width(h2.itemView) == 32);
        assertEquals(64, cover_width(h.itemView));
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** Lets the app's delayed work (paging delays, tap debouncing) come due. */
    static void later(int ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The user pulls the list down: the layout shows its spinner and calls the app's refresh listener. */
    public static void pull_down(View swipe_layout) {
        try {
            Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
            listener.setAccessible(true);
            ((SwipeRefreshLayout) swipe_layout).setRefreshing(true);
            ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe_layout)).onRefresh();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static Intent started(Class<?> cls) {
        Intent i = TestSupport.next_started();
        assertEquals(cls.getName(), i.getComponent().getClassName());
        return i;
    }
}
