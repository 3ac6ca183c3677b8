package com.bradetro.vibolive_1;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.junit.runner.Result;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import backend.BackendServer;

/**
 * The start command (README): runs the app under Robolectric from its launcher intent, with the
 * backend stand-in on loopback, follows the activities it starts, prints the screen it reaches and
 * writes it to launch-screen.png. Surefire skips it (its name is not a test's).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp {

    public static void main(String[] args) {
        // runClasses honours @RunWith, so the test still runs under RobolectricTestRunner with
        // native graphics.
        Result r = JUnitCore.runClasses(LaunchApp.class);
        r.getFailures().forEach(f -> System.out.println(f.getTrace()));
        // Any failure gives exit status 1, after its stack trace has been printed.
        System.exit(r.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void launch() throws Exception {
        BackendServer.start();
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(pkg);
        Activity a = TestSupport.launch(intent);
        System.out.println("started " + a.getClass().getName());
        // Only one hop is followed; any activity the second one starts is not launched.
        Intent next = TestSupport.next_started();
        a = TestSupport.launch(next);
        System.out.println("started " + a.getClass().getName());
        // get_current_uid returns "" until registration has finished on the app's worker threads.
        TestSupport.wait_until(() -> !com.bradetro.vibolive_1.Helpers.helper_functions.get_current_uid(
                RuntimeEnvironment.getApplication()).equals(""));
        // Fifty rounds of idling the main looper with a 40 ms sleep each, at least two seconds,
        // let late worker results and their UI posts land before the snapshot.
        for (int i = 0; i < 50; i++) {
            TestSupport.wait_until(() -> true);
            Thread.sleep(40);
        }
        System.out.println("registered as user " + com.bradetro.vibolive_1.Helpers.helper_functions.get_current_uid(a));
        View root = a.getWindow().getDecorView();
        print(root, "");
        // The decor view must already be laid out: createBitmap throws on a zero width or height.
        Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        try (FileOutputStream out = new FileOutputStream("launch-screen.png")) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen written to launch-screen.png");
    }

    static void print(View v, String indent) {
        // Invisible and gone views are skipped together with their whole subtree.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        // Views without an id (NO_ID is -1) print no name.
        String id = v.getId() > 0 ? " #" + name(v) : "";
        String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
        System.out.println(indent + v.getClass().getSimpleName() + id + text);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                print(((ViewGroup) v).getChildAt(i), indent + "  ");
            }
        }
    }

    static String name(View v) {
        try {
            return v.getResources().getResourceEntryName(v.getId());
        } catch (Exception e) {
            // Ids with no resource entry, such as generated ones, fall back to the number itself.
            return String.valueOf(v.getId());
        }
    }
}
