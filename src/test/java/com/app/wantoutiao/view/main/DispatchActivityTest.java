/*
 * Checks how DispatchActivity routes a push tap or a webtowantoutiao link. With the app not
 * running, it finishes and passes the article id and type to LunchActivity, which later opens the
 * detail screen with MainActivity behind it. Once MainActivity is up, it starts the target screen
 * at once. push and link build the two kinds of intent. started drains the intents Robolectric
 * recorded and of picks one out of them; draining between steps keeps each assertion looking only
 * at what the latest launch asked for.
 */
package com.app.wantoutiao.view.main;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.app.wantoutiao.AppHost;
import com.app.wantoutiao.AppTest;
import com.app.wantoutiao.view.lunch.LunchActivity;
import com.app.wantoutiao.view.newsdetail.ImageDetailActivity;
import com.app.wantoutiao.view.newsdetail.NewsDetailActivity;
import com.app.wantoutiao.view.newsdetail.NewsDetailWebActivity;
import com.app.wantoutiao.view.newsdetail.VideoDetailActivity;
import com.app.wantoutiao.view.user.userinfo.activity.WebActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowApplication;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class DispatchActivityTest extends AppTest {

    @Test
    public void pushTapOpensTheArticleThroughTheSplashOnAColdStart() {
        // The permissions are granted so the cold-start splash is not held up by the permission
        // dialog.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        Activity dispatch = AppHost.launch(push("101", "1", null));
        // On a cold start DispatchActivity finishes at once and forwards the push's id as
        // parameter1 to LunchActivity.
        assertTrue(dispatch.isFinishing());
        Intent lunch = app().getNextStartedActivity();
        assertEquals(LunchActivity.class.getName(), lunch.getComponent().getClassName());
        assertEquals("101", lunch.getStringExtra("parameter1"));

        AppHost.launch(lunch);
        // The app runs for up to 20 s until LunchActivity has asked for another activity.
        AppHost.runUntil(20000, () -> app().peekNextStartedActivity() != null);
        // the article, with the main screen behind it
        List<Intent> opened = started();
        // Exactly two intents are expected: the detail screen and MainActivity.
        assertEquals(2, opened.size());
        Intent detail = of(opened, NewsDetailActivity.class);
        assertEquals("101", detail.getStringExtra("parameter1"));
        // The push was sent with type "1", and NewsDetailActivity receives "2" as parameter2.
        assertEquals("2", detail.getStringExtra("parameter2"));

        // the app is open: a push opens its screen at once
        AppHost.launch(of(opened, MainActivity.class));
        // Draining the queue here makes getNextStartedActivity below return only what the push
        // asks for.
        started();
        AppHost.launch(push("110", "3", null));
        Intent video = app().getNextStartedActivity();
        assertEquals(VideoDetailActivity.class.getName(), video.getComponent().getClassName());
        assertEquals("110", video.getStringExtra("parameter1"));
        // A push with an empty id, type "20" and a URL opens WebActivity with that URL as its
        // "url" extra.
        AppHost.launch(push("", "20", "https://m.example/push/1"));
        Intent web = app().getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://m.example/push/1", web.getStringExtra("url"));
    }

    @Test
    public void webLinkOpensTheScreenOfItsType() {
        // Each link is launched and, if DispatchActivity finished, the intent it asked for is
        // taken; otherwise the result is null and the next assertion throws.
        Intent game = AppHost.launch(link("webtowantoutiao://?id=77&type=9")).isFinishing() ? app().getNextStartedActivity() : null;
        // A type-9 link passes its id as the "gameid" extra.
        assertEquals("77", game.getStringExtra("gameid"));
        // On a cold start a type-11 link goes through LunchActivity with parameter2 "17"; the same
        // link with the app open goes straight to NewsDetailWebActivity with the same extras.
        Intent cold = AppHost.launch(link("webtowantoutiao://?id=105&type=11")).isFinishing() ? app().getNextStartedActivity() : null;
        assertEquals(LunchActivity.class.getName(), cold.getComponent().getClassName());
        assertEquals("105", cold.getStringExtra("parameter1"));
        assertEquals("17", cold.getStringExtra("parameter2"));

        AppHost.launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        // The queue is drained so that only the links' own intents are checked below.
        started();
        AppHost.launch(link("webtowantoutiao://?id=105&type=11"));
        Intent article = app().getNextStartedActivity();
        assertEquals(NewsDetailWebActivity.class.getName(), article.getComponent().getClassName());
        assertEquals("105", article.getStringExtra("parameter1"));
        assertEquals("17", article.getStringExtra("parameter2"));
        AppHost.launch(link("webtowantoutiao://?id=107&type=5"));
        Intent gallery = app().getNextStartedActivity();
        assertEquals(ImageDetailActivity.class.getName(), gallery.getComponent().getClassName());
        // A type-5 link opens ImageDetailActivity with parameter2 "2".
        assertEquals("2", gallery.getStringExtra("parameter2"));

        // a personal page (7), a link without a type and another scheme open nothing
        AppHost.launch(link("webtowantoutiao://?id=9&type=7"));
        AppHost.launch(link("webtowantoutiao://?id=105"));
        AppHost.launch(link("https://m.example/?id=105&type=1"));
        // None of the three links asked for any activity, so the drained queue is empty.
        assertEquals(0, started().size());
    }

    /**
     * Builds a push tap's intent with the extras DispatchActivity reads; url may be null.
     * FLAG_ACTIVITY_NEW_TASK is added as for an activity started from outside an activity.
     */
    private static Intent push(String id, String type, String url) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DispatchActivity.class);
        intent.putExtra(DispatchActivity.EXTRA_PUSH_OR_WAKEUP, true);
        intent.putExtra("parameter1", id);
        intent.putExtra("parameter2", type);
        intent.putExtra("push_type", "2");
        intent.putExtra("url", url);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    /**
     * setClass aims the intent at DispatchActivity whatever its scheme, so the https link also
     * reaches the activity and is turned away by the activity's own handling.
     */
    private static Intent link(String uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        intent.setClass(RuntimeEnvironment.getApplication(), DispatchActivity.class);
        return intent;
    }

    /**
     * Returns the first intent whose component class matches, or throws an AssertionError listing
     * every intent when none does.
     */
    private static Intent of(List<Intent> intents, Class<?> cls) {
        for (Intent i : intents) {
            if (i.getComponent().getClassName().equals(cls.getName())) {
                return i;
            }
        }
        throw new AssertionError(cls + " not started: " + intents);
    }

    private static ShadowApplication app() {
        return Shadows.shadowOf(RuntimeEnvironment.getApplication());
    }

    /**
     * Takes every recorded intent in order, which leaves the queue empty for the next step.
     */
    private static List<Intent> started() {
        List<Intent> list = new ArrayList<Intent>();
        for (Intent next; (next = app().getNextStartedActivity()) != null; ) {
            list.add(next);
        }
        return list;
    }
}
