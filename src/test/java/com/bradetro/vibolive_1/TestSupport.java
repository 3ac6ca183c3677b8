package com.bradetro.vibolive_1;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.bradetro.vibolive_1.Helpers.helper_functions;
import com.bradetro.vibolive_1.models.Room_Gift;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.HashSet;
import java.util.Set;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

/** What the tests share: the backend stand-in, registration as at start-up, and waiting for workers. */
public final class TestSupport {

    private TestSupport() {
    }

    public static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Starts the backend stand-in (once per JVM) and registers this device as MainActivity's start-up does. */
    public static String register() {
        BackendServer.start();
        // Robolectric keeps static fields from test to test, where a new process would start empty.
        if (Room_Gift.latestgifts != null) {
            Room_Gift.latestgifts.clear();
        }
        Context c = app();
        helper_functions.manage_my_bc_end_points(c);
        helper_functions.manage_my_dc_end_points(c);
        helper_functions.manage_my_uuid(c);
        return helper_functions.get_current_uid(c);
    }

    /** The app's workers are real threads: idle the main looper until the condition holds. */
    public static void wait_until(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        fail("condition not met in time");
    }

    /** The threads running now, to tell the app's workers started after this call. */
    public static Set<Thread> threads() {
        return new HashSet<>(Thread.getAllStackTraces().keySet());
    }

    /**
     * Waits for the app's plain worker threads started since `before` to end, without running the
     * main looper: what they hand to the UI thread is still waiting there.
     */
    public static void join_workers(Set<Thread> before) {
        for (Thread t : threads()) {
            if (!before.contains(t) && t.getName().startsWith("Thread-")) {
                try {
                    t.join(10000);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        }
    }

    /** Waits for the next activity the app starts and returns its intent. */
    public static Intent next_started() {
        Intent[] got = new Intent[1];
        wait_until(() -> (got[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return got[0];
    }

    /** Starts the activity the intent names, as the system would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T launch(Intent intent) {
        try {
            Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(cls, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }
}
