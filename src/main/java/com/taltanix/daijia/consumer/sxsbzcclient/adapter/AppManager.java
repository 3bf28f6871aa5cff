/*
 * Keeps one process-wide stack of open activities. Callers push a screen with addActivity and pull
 * it with removeActivity, and currentActivity reports the most recently added one still present.
 */
package com.taltanix.daijia.consumer.sxsbzcclient.adapter;

import android.app.Activity;

import java.util.Stack;

/**
 * 打开的界面栈
 */
public class AppManager {

    private static final AppManager instance = new AppManager();
    private final Stack<Activity> activityStack = new Stack<Activity>();

    public static AppManager getAppManager() {
        return instance;
    }

    public void addActivity(Activity activity) {
        activityStack.add(activity);
    }

    public void removeActivity(Activity activity) {
        // Stack.remove drops only the first matching entry, so an activity added twice stays
        // listed once after one removal.
        activityStack.remove(activity);
    }

    /**
     * 最上面的界面，没有时为 null
     */
    public Activity currentActivity() {
        return activityStack.isEmpty() ? null : activityStack.lastElement();
    }
}
