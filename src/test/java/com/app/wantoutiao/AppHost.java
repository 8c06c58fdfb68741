/*
 * Test support that runs the app against a local BackendServer under Robolectric. startServer
 * creates the server once and sets the system property named by HttpClient.SERVER_PROPERTY to its
 * URL; login and newUser build on it by driving the real login screen. run and runUntil both loop
 * over step, which sleeps and then advances the main looper by the real time passed, so delayed
 * tasks and replies posted from other threads get handled. lastStep is the clock state they share.
 * launch and launchStarted turn intents into resumed activities, and screenshot renders one to a
 * PNG.
 */
package com.app.wantoutiao;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.app.wantoutiao.helper.HttpClient;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import server.BackendServer;
import server.ServerState;

/**
 * The host's part under Robolectric, shared by the start and the tests: the backend stand-in on
 * 127.0.0.1 with the app pointed at it, the main looper run as a phone runs it (its clock follows real
 * time, so timers and network replies arrive), and activities created when the app starts them.
 */
public class AppHost {

    /**
     * One server per JVM, kept in this static so every later call and test class in the same JVM
     * reuses it.
     */
    public static BackendServer server;

    /** Starts the backend stand-in once per JVM and points the app's requests at it. */
    public static BackendServer startServer() {
        if (server == null) {
            try {
                server = new BackendServer(0).start();
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }
        // Set on every call, not only when the server is created, so each caller leaves the
        // property pointing at the current server.
        System.setProperty(HttpClient.SERVER_PROPERTY, server.url());
        return server;
    }

    /**
     * Logs in through the app's own login screen (PhoneLoginNewActivity) with an account of the backend
     * stand-in, and waits until the app holds the user and its task centre.
     */
    public static void login(String mobile, String password) {
        startServer();
        Activity login = launch(new Intent(RuntimeEnvironment.getApplication(),
                com.app.wantoutiao.view.login.PhoneLoginNewActivity.class));
        ((android.widget.EditText) login.findViewById(R.id.et_phonenum)).setText(mobile);
        ((android.widget.EditText) login.findViewById(R.id.et_password)).setText(password);
        login.findViewById(R.id.tv_login).performClick();
        // Login counts as done only once the user manager reports a task; after ten seconds of
        // real time runUntil throws.
        runUntil(10000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return com.app.wantoutiao.manager.UserInforManager.getInstance().hasTask();
            }
        });
    }

    /** A new account on the backend stand-in, logged in through the app. */
    public static ServerState.Account newUser() {
        startServer();
        // The random part lies in 10000000..99999998 and so always has eight digits, giving an
        // eleven-digit number; for example, 13912345678 gets the nickname 用户5678 from
        // substring(7).
        String mobile = "139" + (10000000 + (int) (Math.random() * 89999999));
        ServerState.Account account = server.state().newAccount(mobile, "123456", "用户" + mobile.substring(7));
        login(mobile, "123456");
        return account;
    }

    /** Runs the main looper for about ms of real time. */
    public static void run(long ms) {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            step();
        }
    }

    /** Runs the main looper until the condition holds; fails after timeoutMs. */
    public static void runUntil(long timeoutMs, Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + timeoutMs;
        try {
            // The condition is checked before each step, so one that already holds returns without
            // running the looper at all.
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("timed out after " + timeoutMs + " ms");
                }
                step();
            }
        } catch (AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Wall-clock time of the previous step, shared by every caller; zero until the first step.
     */
    private static long lastStep;

    /** Advances the looper's clock by the real time since the last step (at least 20 ms), running what is due. */
    private static void step() {
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        long now = System.currentTimeMillis();
        // Clamped to 20..1000 ms. A first step counts 20 and a 35 ms gap counts 35, but a 5 s gap
        // spent in test code counts only 1000, so one step advances the looper clock by at most a
        // second.
        long elapsed = lastStep == 0 ? 20 : Math.max(20, Math.min(now - lastStep, 1000));
        lastStep = now;
        // idleFor moves the paused looper's clock forward and runs every task that falls due by
        // then.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(elapsed));
    }

    /** Creates, starts and resumes the activity the intent names, as Android does for startActivity. */
    @SuppressWarnings("unchecked")
    public static Activity launch(Intent intent) {
        try {
            // The intent must name a component, or getComponent() is null and this throws;
            // launchStarted skips such intents.
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(cls, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    /** The activities the app has asked to start since the last call, created in order. */
    public static List<Activity> launchStarted() {
        List<Activity> started = new ArrayList<Activity>();
        ShadowApplication app = Shadows.shadowOf(RuntimeEnvironment.getApplication());
        Intent next;
        // Drains the queue of intents recorded by startActivity, so each one is launched once and
        // the next call sees only newer ones.
        while ((next = app.getNextStartedActivity()) != null) {
            if (next.getComponent() != null) {
                started.add(launch(next));
            }
        }
        return started;
    }

    /** A phone's status bar across the top of the screen, which Robolectric leaves out unless asked. */
    public static void statusBar() throws ReflectiveOperationException {
        // Looks up SystemUi and its status bar types by name, then calls
        // systemUiForDefaultDisplay().setStatusBarBehavior(STANDARD_STATUS_BAR) through
        // reflection.
        Class<?> systemUi = Class.forName("org.robolectric.shadows.SystemUi");
        java.lang.reflect.Method ui = systemUi.getMethod("systemUiForDefaultDisplay");
        java.lang.reflect.Method behavior = systemUi.getMethod("setStatusBarBehavior",
                Class.forName("org.robolectric.shadows.SystemUi$StatusBarBehavior"));
        java.lang.reflect.Field standard = systemUi.getField("STANDARD_STATUS_BAR");
        ui.setAccessible(true);
        behavior.setAccessible(true);
        standard.setAccessible(true);
        behavior.invoke(ui.invoke(null), standard.get(null));
    }

    /** Lays out and draws the activity's window to a PNG file. */
    public static File screenshot(Activity activity, File dir, String name) throws IOException {
        View root = activity.getWindow().getDecorView();
        // Measured EXACTLY at a fixed 1080 by 1920 pixels, so every screenshot has the same size
        // whatever the activity's layout asks for.
        int w = 1080, h = 1920;
        root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, w, h);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The directory is created when missing, and an existing PNG of the same name is
        // overwritten.
        dir.mkdirs();
        File file = new File(dir, name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
