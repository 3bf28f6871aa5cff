/*
 * Answers two questions about app state: whether this process is in the foreground, and which
 * activity is on top. For the second it asks the system first and falls back to AppManager's
 * stack.
 */
package com.taltanix.daijia.consumer.sxsbzcclient.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;

import com.taltanix.daijia.consumer.sxsbzcclient.adapter.AppManager;

import java.util.List;

public class Utils {

    /**
     * 应用进程不在前台时为 true
     */
    public static boolean isRunningInBackground(Context context) {
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
        // Fills process with this process's state. Any importance other than foreground, including
        // visible, counts as background.
        ActivityManager.getMyMemoryState(process);
        return process.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
    }

    /**
     * 最上面界面的完整类名，没有界面时为 ""
     */
    public static String getCurrentActivityName(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // When the system reports no top task, the AppManager stack decides the answer instead.
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        if (tasks != null && !tasks.isEmpty() && tasks.get(0).topActivity != null) {
            return tasks.get(0).topActivity.getClassName();
        }
        Activity top = AppManager.getAppManager().currentActivity();
        return top == null ? "" : top.getClass().getName();
    }
}
