/*
 * A singleton created at class load that keeps Activities in insertion order, so the last element
 * is the top returned by getTopActivity. Each activity is stored once. The finish methods remove
 * entries and call finish. The contains-style checks ignore activities that are already finishing.
 * The alias methods forward to the same few operations.
 */
package com.app.wantoutiao.manager;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * 打开的 Activity 栈，最后加入的在栈顶
 */
public class ActivityStack {

    private static final ActivityStack instance = new ActivityStack();
    private final List<Activity> activities = new ArrayList<Activity>();

    private ActivityStack() {
    }

    public static ActivityStack getInstance() {
        return instance;
    }

    public void addActivity(Activity activity) {
        // Null and duplicates are ignored, so adding an activity again does not move it to the
        // top.
        if (activity != null && !activities.contains(activity)) {
            activities.add(activity);
        }
    }

    public void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    public void remove(Activity activity) {
        removeActivity(activity);
    }

    /** 暂停的页面若已在结束，就不再作为栈顶 */
    public void onActivityPaused(Activity activity) {
        // A paused activity that is finishing is removed here, so getTopActivity no longer returns
        // it.
        if (activity != null && activity.isFinishing()) {
            removeActivity(activity);
        }
    }

    public Activity getTopActivity() {
        return activities.isEmpty() ? null : activities.get(activities.size() - 1);
    }

    public Activity getCurrentActivity() {
        return getTopActivity();
    }

    public boolean contains(Class<?> cls) {
        for (Activity activity : activities) {
            // Matches the exact class only, not subclasses.
            if (activity.getClass().equals(cls) && !activity.isFinishing()) {
                return true;
            }
        }
        return false;
    }

    public boolean containsActivity(Class<?> cls) {
        return contains(cls);
    }

    public boolean hasActivity(Class<?> cls) {
        return contains(cls);
    }

    public boolean isExist(Class<?> cls) {
        return contains(cls);
    }

    public void finishCurrentActivity() {
        Activity activity = getTopActivity();
        if (activity != null) {
            // Removed before finish so that the list already points at the next activity.
            removeActivity(activity);
            activity.finish();
        }
    }

    public void finishCurrent() {
        finishCurrentActivity();
    }

    public void finishAll() {
        // Iterates over a copy so that removals from the list during the loop do not break the
        // iteration.
        for (Activity activity : new ArrayList<Activity>(activities)) {
            activity.finish();
        }
        activities.clear();
    }

    public void finishAllExcept(Class<?> cls) {
        for (Activity activity : new ArrayList<Activity>(activities)) {
            // Every activity of the given class stays, including several instances of it.
            if (!activity.getClass().equals(cls)) {
                removeActivity(activity);
                activity.finish();
            }
        }
    }

    public void exitApp(Context context) {
        // Finishes every tracked activity and clears the list.
        finishAll();
    }
}
