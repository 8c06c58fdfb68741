/*
 * Helpers shared by the main-screen tests, built on the queue of intents Robolectric records in
 * the shadow application. startMain reaches MainActivity from the launcher intent, and started and
 * clearStarted read or drain that queue. home and coachMark find views, ids turns news items into
 * short labels, and tapCoachMark waits for a new coach mark and taps it. The queue is shared
 * across calls, so a test clears it before the action whose started activity it checks.
 */
package com.app.wantoutiao.view.main;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.app.wantoutiao.AppHost;
import com.app.wantoutiao.bean.news.NewsEntity;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * The news tab tests' helpers: the app started as a phone starts it, up to MainActivity, and what they look at.
 */
public class MainStarter {

    static ShadowApplication app() {
        return Shadows.shadowOf(RuntimeEnvironment.getApplication());
    }

    /**
     * Launches the launcher activity (permissions granted as at install) and runs until it starts MainActivity,
     * which is then created. The splash asks for it more than once when its timer ticks pile up on a slow host;
     * one is created, as a phone shows one.
     */
    public static MainActivity startMain() {
        app().grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        AppHost.launch(RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName()));
        final Intent[] main = new Intent[1];
        // Each pass drains the whole queue, so repeated MainActivity intents collapse into the
        // last one and other intents are dropped.
        AppHost.runUntil(60000, () -> {
            for (Intent next; (next = app().getNextStartedActivity()) != null; ) {
                main[0] = MainActivity.class.getName().equals(next.getComponent().getClassName()) ? next : main[0];
            }
            return main[0] != null;
        });
        // Only the one kept intent is launched, so a single MainActivity is created.
        return (MainActivity) AppHost.launch(main[0]);
    }

    /** The next activity the app asked to start, which must be of the given class; not created. */
    public static Intent started(Class<? extends Activity> cls) {
        // Takes the next intent and throws when the queue is empty or the intent is for another
        // class, e.g. a leftover MainActivity.
        Intent next = app().getNextStartedActivity();
        if (next == null || !cls.getName().equals(next.getComponent().getClassName())) {
            throw new AssertionError("expected " + cls.getSimpleName() + " to start, got " + next);
        }
        return next;
    }

    public static void clearStarted() {
        while (app().getNextStartedActivity() != null) {
            // dropped
        }
    }

    /** The news tab's page. */
    public static View home(MainActivity main) {
        // The news tab is taken to be the first fragment the support fragment manager holds.
        return main.getSupportFragmentManager().getFragments().get(0).getView();
    }

    public static List<String> ids(List<?> news) {
        List<String> ids = new ArrayList<String>();
        for (Object item : news) {
            NewsEntity entity = (NewsEntity) item;
            // Labels: article type "100" gives "more", article id "-1" gives the item's slogan, an
            // item with a native ad gives "ad", and any other gives its article id, e.g. "103".
            ids.add("100".equals(entity.getArticleType()) ? "more" : "-1".equals(entity.getArticleId())
                    ? entity.getSlogan() : entity.getNativeAd() != null ? "ad" : entity.getArticleId());
        }
        return ids;
    }

    /** The coach mark over the window, if one is shown. */
    public static View coachMark(MainActivity main) {
        ViewGroup decor = (ViewGroup) main.getWindow().getDecorView();
        // Only the decor view's topmost child is checked; it counts as a coach mark when its class
        // name starts with "com.app.utils.guideview.Guide".
        View last = decor.getChildAt(decor.getChildCount() - 1);
        return last.getClass().getName().startsWith("com.app.utils.guideview.Guide") ? last : null;
    }

    /** Waits for a coach mark other than the last one and taps it. */
    public static View tapCoachMark(final MainActivity main, final View last) {
        // Passing the previously tapped mark as last makes the wait ignore that mark if it is
        // still on top and hold out for a new one.
        AppHost.runUntil(30000, () -> coachMark(main) != null && coachMark(main) != last);
        View mark = coachMark(main);
        long t = SystemClock.uptimeMillis();
        // A DOWN and an UP at (10, 10) inside the mark, 50 ms apart, form a tap.
        mark.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        mark.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        return mark;
    }

}
