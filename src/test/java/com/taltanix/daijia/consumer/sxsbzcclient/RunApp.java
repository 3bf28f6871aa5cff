/*
 * Runs the app end to end in Robolectric. It starts a local ApiServer, points api.host at it,
 * signs in and opens the launcher screen. It then sends a client id and waits for binding. Finally
 * it delivers one push and prints whether a dialog or a notification appeared and what tapping it
 * opens. The system properties push and background choose the payload and whether the app is put
 * in the background first.
 */
package com.taltanix.daijia.consumer.sxsbzcclient;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import apiserver.ApiServer;

/**
 * Starts the app as a user meets it, with Robolectric as the Android host (see README):
 * mvn -q test -Dtest=RunApp -Dpush='{"type":"ORDER_ACCEPT","title":"...","description":"...","data":42}' [-Dbackground=true]
 */
@RunWith(RobolectricTestRunner.class)
public class RunApp {

    @Test
    public void run() throws Exception {
        ApiServer server = new ApiServer(0);
        // api.host must be set before the client id is sent, because RetrofitUtils reads it each
        // time it builds a service.
        System.setProperty("api.host", server.url());
        PushHost.signIn(true);
        Intent launch = PushHost.app().getPackageManager().getLaunchIntentForPackage(PushHost.app().getPackageName());
        ActivityController<? extends Activity> screen = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup();
        System.out.println("opened: " + screen.get().getClass().getSimpleName());

        PushHost.clientId("cid-" + System.currentTimeMillis());
        // The result is ignored, so a run carries on after 10 seconds without binding; the printed
        // bindings show what actually reached the server.
        PushHost.waitForBinding(10000);
        System.out.println("server bindings: " + server.getBindings());
        server.stop();

        if (Boolean.getBoolean("background")) {
            // Pausing and stopping the screen and marking the process cached makes
            // Utils.isRunningInBackground report true. This is the case PushReceiverTest checks
            // for notifications.
            screen.pause().stop();
            PushHost.setBackground(true);
        }
        String push = System.getProperty("push", "{\"type\":\"ORDER_ACCEPT\",\"title\":\"接单\",\"description\":\"司机已接单\",\"data\":42}");
        System.out.println("push: " + push);
        PushHost.push(push);

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Reads the notification posted under id 1, the same id PushReceiverTest checks.
        Notification notification = shadowOf((NotificationManager) PushHost.app()
                .getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
        // The dialog is checked first, since a foreground push shows one. Its OK button's started
        // screen is read from the launcher screen.
        if (dialog != null) {
            System.out.println("dialog: " + shadowOf(dialog).getTitle() + " / " + shadowOf(dialog).getMessage());
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            PushHost.idle();
            System.out.println("OK opens: " + describe(shadowOf(screen.get()).getNextStartedActivity()));
        } else if (notification != null) {
            System.out.println("notification: " + notification.tickerText + " / "
                    + notification.extras.getCharSequence(Notification.EXTRA_TITLE) + " / "
                    + notification.extras.getCharSequence(Notification.EXTRA_TEXT));
            System.out.println("tap opens: " + describe(shadowOf(notification.contentIntent).getSavedIntent()));
        } else {
            System.out.println("no dialog and no notification");
        }
        System.out.println("preferences: " + PushHost.app().getSharedPreferences("em", Context.MODE_PRIVATE).getAll());
    }

    /**
     * Prints the target's short class name, or the action when there is no component, followed by
     * each extra as key=value; for example ".view.PostPaid orderId=42 orderType=1".
     */
    private static String describe(Intent intent) {
        if (intent == null) {
            return "nothing";
        }
        StringBuilder sb = new StringBuilder(intent.getComponent() != null
                ? intent.getComponent().getShortClassName() : intent.getAction());
        if (intent.getExtras() != null) {
            for (String key : intent.getExtras().keySet()) {
                sb.append(' ').append(key).append('=').append(intent.getExtras().get(key));
            }
        }
        return sb.toString();
    }
}
