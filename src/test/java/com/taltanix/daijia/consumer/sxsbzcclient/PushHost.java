package com.taltanix.daijia.consumer.sxsbzcclient;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.Process;

import com.taltanix.daijia.consumer.sxsbzcclient.adapter.AppManager;

import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Collections;

/**
 * Does the host's part for tests and RunApp: the push service's broadcasts, the process state and
 * the preferences the sign-in service leaves.
 */
public class PushHost {
    public static final String PUSH_ACTION = "com.taltanix.daijia.consumer.sxsbzcclient.PUSH";

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public static void signIn(boolean login) {
        // Uses the same "em" file as App. commit writes synchronously, so the next broadcast
        // already sees these values.
        app().getSharedPreferences("em", Context.MODE_PRIVATE).edit()
                .putBoolean("login", login).putBoolean("isAgreed", true).putString("phone", "13800000000").commit();
    }

    public static void setBackground(boolean background) {
        // Utils.isRunningInBackground reads only the importance; cached counts as background and
        // foreground does not.
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
                app().getPackageName(), Process.myPid(), new String[]{app().getPackageName()});
        process.importance = background ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED
                : ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(Collections.singletonList(process));
    }

    /** Sends the push payload as the push service does, and delivers what follows on the main looper. */
    public static void push(String json) {
        // The payload is sent as bytes in the platform default charset, under action 10001.
        send(new Intent(PUSH_ACTION).putExtra("action", 10001).putExtra("payload", json.getBytes()));
    }

    public static void clientId(String cid) {
        // Sends a new client id, which is what starts device binding.
        send(new Intent(PUSH_ACTION).putExtra("action", 10002).putExtra("clientid", cid));
    }

    private static void send(Intent intent) {
        // Scoped to this package, so only this app's receivers get the broadcast.
        app().sendBroadcast(intent.setPackage(app().getPackageName()));
        idle();
    }

    /**
     * Delivers Retrofit's callbacks and the delayed retries on the main looper, its clock moving with
     * the wall clock, until the device is bound or the time is up.
     */
    public static boolean waitForBinding(long millis) throws InterruptedException {
        SharedPreferences prefs = app().getSharedPreferences("em", Context.MODE_PRIVATE);
        long end = System.currentTimeMillis() + millis;
        // The sleep lets Retrofit's network threads make progress. idleFor then moves the looper
        // clock the same 50 ms, so retries that were posted with a delay come due.
        while (!prefs.getBoolean("bindDevice", false) && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        return prefs.getBoolean("bindDevice", false);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Screens left open by an earlier test in this sandbox are no longer on top. */
    public static void closeScreens() {
        // Removes entries one at a time until the stack is empty, using only the public API.
        while (AppManager.getAppManager().currentActivity() != null) {
            AppManager.getAppManager().removeActivity(AppManager.getAppManager().currentActivity());
        }
    }
}
