/*
 * A single test that boots the app from its launcher intent against the local server and follows
 * its screens. Each round runs the looper for 1.5 s, screenshots the current activity, then
 * launches any activities the app started and makes the last one current. It stops on reaching
 * MainActivity or after 30 s of wall time, and fails if MainActivity never appeared.
 */
package com.app.wantoutiao;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;

import com.app.wantoutiao.view.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.List;

import static org.junit.Assert.assertTrue;

/**
 * The start (README): the backend stand-in, then the app as Android starts it: AppApplication from the
 * manifest, the launcher activity from the launcher intent, the main looper running, each activity the
 * app starts created in turn. Writes a PNG of each screen reached to target/screens/ and prints its name.
 * The permissions are granted as at install time; the app's own code goes from the splash to MainActivity.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        AppHost.startServer();
        // Called before the first launch so that the first activity's window is drawn with a
        // status bar.
        AppHost.statusBar();
        System.out.println("backend stand-in: " + AppHost.server.url());
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        File dir = new File("target/screens");
        // Screenshot files are numbered in the order taken, as in 1-<activity>.png,
        // 2-<activity>.png.
        Activity current = AppHost.launch(launcher);
        int n = 0;
        boolean main = false;
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end && !main) {
            AppHost.run(1500);
            System.out.println("screen: " + AppHost.screenshot(current, dir,
                    (++n) + "-" + current.getClass().getSimpleName()));
            List<Activity> started = AppHost.launchStarted();
            if (!started.isEmpty()) {
                // When several activities start in one round, all are created but only the last is
                // followed and screenshotted.
                current = started.get(started.size() - 1);
                main = current instanceof MainActivity;
            }
        }
        if (main) {
            // Three more seconds of looper time let MainActivity's first requests answer before
            // its final screenshot.
            AppHost.run(3000);
            System.out.println("screen: " + AppHost.screenshot(current, dir,
                    (++n) + "-" + current.getClass().getSimpleName()));
        }
        assertTrue("reached MainActivity", main);
    }
}
