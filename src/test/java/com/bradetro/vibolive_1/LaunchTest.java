package com.bradetro.vibolive_1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.bradetro.vibolive_1.Helpers.helper_functions;
import com.bradetro.vibolive_1.ui.MainActivity;
import com.bradetro.vibolive_1.ui.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void launcher_reaches_home_and_registers() {
        BackendServer.start();
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The manifest's launcher entry must be the splash screen.
        assertEquals(SplashActivity.class.getName(), launcher.getComponent().getClassName());
        TestSupport.launch(launcher);

        Intent next = TestSupport.next_started();
        // Robolectric only records the started intent, so the test launches MainActivity itself.
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        MainActivity home = TestSupport.launch(next);

        // Registration runs on worker threads; this idles the main looper until an id is stored or
        // 15 s pass.
        TestSupport.wait_until(() -> !helper_functions.get_current_uid(home).equals(""));
        String uid = helper_functions.get_current_uid(home);
        // The id the app stored must be a key in the backend's user map.
        assertTrue(BackendServer.state().users.containsKey(uid));
    }
}
