/*
 * Base class whose @Before resets the app's process-wide state before every test. It nulls the
 * static instance fields of the listed classes so their next access builds new ones, switches the
 * shared debounce flag back on, and empties the activity stack and the dialog collection. It then
 * points the app at the shared server and creates the user manager on the test thread.
 */
package com.app.wantoutiao;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.List;

/**
 * Base of the app's tests. Each test class runs in its own JVM (pom: reuseForks=false); between the
 * tests of one class the app's singletons, which a phone would lose with its process, are dropped so
 * that each test starts from a fresh app against the shared backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /**
     * Classes are loaded by name; each must exist on the test classpath, or freshApp throws
     * ClassNotFoundException.
     */
    private static final String[] SINGLETONS = {
            "com.app.wantoutiao.manager.PreferenceManager2", "com.app.wantoutiao.manager.UserInforManager",
            "com.app.wantoutiao.manager.ChannelManager", "com.app.wantoutiao.manager.ActivityPopupManager",
            "com.app.wantoutiao.manager.PrefsManager", "com.app.wantoutiao.manager.SettingsManager",
            "com.app.wantoutiao.manager.PushManager", "com.app.wantoutiao.data.DataCenter",
            "com.app.wantoutiao.db.DatabaseManager", "com.app.wantoutiao.cache.CacheManager",
            "com.app.wantoutiao.helper.HttpClient", "com.app.wantoutiao.helper.HttpHelper",
            "com.app.wantoutiao.helper.BlacklistHelper", "com.app.wantoutiao.helper.CollectManager",
            "com.app.wantoutiao.helper.CommentManager", "com.app.wantoutiao.helper.CommentLoader",
            "com.app.wantoutiao.helper.ShareManager", "com.app.wantoutiao.helper.ShareHelper3",
            "com.app.wantoutiao.helper.AlarmScheduler", "com.app.wantoutiao.videoplayer.VideoAutoPlayConfig",
            "com.app.wantoutiao.videoplayer.VideoPlayerHelper", "com.blankj.utilcode.util.SPUtils",
    };

    @Before
    public void freshApp() throws Exception {
        for (String name : SINGLETONS) {
            // Passing false loads the class without running its static initialisers, so a class no
            // test has used yet is not set up just to be cleared.
            Class<?> cls = Class.forName(name, false, getClass().getClassLoader());
            for (Field f : cls.getDeclaredFields()) {
                int m = f.getModifiers();
                // Only static, non-final object fields are nulled, and only those whose type is
                // the class itself or that are named queue. Constants and primitive fields keep
                // their values.
                if (Modifier.isStatic(m) && !Modifier.isFinal(m) && !f.getType().isPrimitive()
                        && (f.getType() == cls || f.getName().equals("queue"))) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
        // the debounced click listeners' shared switch, re-enabled by a task of the previous test's looper
        Field enabled = com.blankj.utilcode.util.ClickUtils.OnDebouncingClickListener.class.getDeclaredField("sEnabled");
        enabled.setAccessible(true);
        enabled.set(null, true);
        // The stack and dialog holders themselves are kept and only their collections emptied, so
        // code that already holds these instances still sees the same objects.
        Object stack = com.app.wantoutiao.manager.ActivityStack.getInstance();
        Field activities = stack.getClass().getDeclaredField("activities");
        activities.setAccessible(true);
        ((List<?>) activities.get(stack)).clear();
        Field dialogs = com.app.wantoutiao.helper.DialogManager.class.getDeclaredField("dialogs");
        dialogs.setAccessible(true);
        ((java.util.Collection<?>) dialogs.get(com.app.wantoutiao.helper.DialogManager.getInstance())).clear();
        // Reuses the JVM's single server and sets the property again so the app's requests go to
        // it.
        AppHost.startServer();
        // the app's start creates the user manager on the main thread before any request reads it
        com.app.wantoutiao.manager.UserInforManager.getInstance();
    }
}
