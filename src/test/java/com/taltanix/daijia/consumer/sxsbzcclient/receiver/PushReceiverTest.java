/*
 * Sends push payloads through the receiver while signed in and checks what each type produces. In
 * front it shows a dialog whose OK starts a screen; in the background it posts a notification
 * whose tap intent opens one; some types only store preferences. It also checks that nothing
 * happens when signed out and that broadcasts from another package are ignored. Finally it checks
 * that malformed finished-order data is dropped and that a cancel on the order list recreates that
 * list.
 */
package com.taltanix.daijia.consumer.sxsbzcclient.receiver;

import static com.taltanix.daijia.consumer.sxsbzcclient.PushHost.app;
import static com.taltanix.daijia.consumer.sxsbzcclient.PushHost.push;
import static com.taltanix.daijia.consumer.sxsbzcclient.PushHost.setBackground;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;

import com.taltanix.daijia.consumer.sxsbzcclient.PushHost;
import com.taltanix.daijia.consumer.sxsbzcclient.R;
import com.taltanix.daijia.consumer.sxsbzcclient.view.AgreementActivity;
import com.taltanix.daijia.consumer.sxsbzcclient.view.BaseActivity;
import com.taltanix.daijia.consumer.sxsbzcclient.view.MessageNotifiActionActivity;
import com.taltanix.daijia.consumer.sxsbzcclient.view.MyOrderActivity;
import com.taltanix.daijia.consumer.sxsbzcclient.view.OrderDetailReview;
import com.taltanix.daijia.consumer.sxsbzcclient.view.OrderDetailRunning;
import com.taltanix.daijia.consumer.sxsbzcclient.view.PostPaid;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PushReceiverTest {

    private Activity screen;

    @Before
    public void openScreenSignedIn() {
        // AppManager's stack lasts for the whole process, so screens left by earlier tests are
        // cleared. A fresh AgreementActivity then becomes the top screen that dialogs and started
        // activities use.
        PushHost.closeScreens();
        PushHost.signIn(true);
        screen = Robolectric.buildActivity(AgreementActivity.class).setup().get();
    }

    /**
     * Builds the payload JSON with data inserted raw, so callers pass JSON text: "42" is a number,
     * "\"zhuanche_42\"" is a string and "null" is null.
     */
    private static String message(String type, String data) {
        return "{\"type\":\"" + type + "\",\"title\":\"标题\",\"description\":\"内容\",\"data\":" + data + "}";
    }

    /** The app in front: the dialog shows the push, and its OK opens the returned screen. */
    private Intent dialogOk(String type, String data) {
        // Marks the process as foreground, the case where a push shows a dialog.
        setBackground(false);
        push(message(type, data));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("标题", shadowOf(dialog).getTitle().toString());
        assertEquals("内容", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        PushHost.idle();
        // The activity that OK starts is recorded on screen, the top activity set up in
        // openScreenSignedIn.
        return shadowOf(screen).getNextStartedActivity();
    }

    /** The app in the background: the notification shows the text, and its tap opens the returned screen. */
    private Intent notificationTap(String type, String data, int text) {
        setBackground(true);
        push(message(type, data));
        Notification notification = notification();
        // Every background push must use the same ticker, title, colour and small icon; only the
        // text varies with the type.
        assertEquals(app().getString(R.string.new_notify), notification.tickerText.toString());
        assertEquals(app().getString(R.string.tips1), notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(app().getString(text), notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(app().getResources().getColor(R.color.title_bg), notification.color);
        assertEquals(R.mipmap.bar_icon, notification.getSmallIcon().getResId());
        // The intent saved inside the PendingIntent is what a tap would start.
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    private static Notification notification() {
        // Returns the notification posted under id 1, or null when none was posted.
        return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
    }

    /**
     * orderId and orderType default to -1 here, so an absent extra yields -1 and fails the match.
     */
    private static void assertOpens(Intent intent, Class<?> screen, long orderId, int orderType) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        assertEquals(orderId, intent.getLongExtra("orderId", -1));
        assertEquals(orderType, intent.getIntExtra("orderType", -1));
    }

    private static SharedPreferences prefs() {
        return app().getSharedPreferences("em", Context.MODE_PRIVATE);
    }

    @Test
    public void newNoticeIsStoredAndOpensTheNotices() {
        // NEW_NOTICE sets haveNewNotice and keeps the description under notiMessage, besides
        // opening the notices with message=true.
        Intent opened = dialogOk("NEW_NOTICE", "null");
        assertEquals(MessageNotifiActionActivity.class.getName(), opened.getComponent().getClassName());
        assertTrue(opened.getBooleanExtra("message", false));
        assertTrue(prefs().getBoolean("haveNewNotice", false));
        assertEquals("内容", prefs().getString("notiMessage", null));

        opened = notificationTap("NEW_NOTICE", "null", R.string.new_msg);
        assertEquals(MessageNotifiActionActivity.class.getName(), opened.getComponent().getClassName());
        assertTrue(opened.getBooleanExtra("message", false));
    }

    @Test
    public void newActivityOpensTheActivities() {
        Intent opened = dialogOk("NEW_ACTIVITY", "null");
        assertEquals(MessageNotifiActionActivity.class.getName(), opened.getComponent().getClassName());
        // Defaulting to true makes this check fail unless "message" is present and false.
        assertFalse(opened.getBooleanExtra("message", true));

        opened = notificationTap("NEW_ACTIVITY", "null", R.string.new_active_msg);
        assertEquals(MessageNotifiActionActivity.class.getName(), opened.getComponent().getClassName());
        assertFalse(opened.getBooleanExtra("message", true));
    }

    @Test
    public void acceptedOrderOpensTheRunningOrder() {
        // The type suffix sets orderType: ZHUANXIAN gives 4 and ZHUAN gives 1, matching order
        // types 4 专线 and 1 专车; data 42 becomes orderId 42.
        assertOpens(dialogOk("ORDER_ACCEPT_ZHUANXIAN", "42"), OrderDetailRunning.class, 42, 4);
        assertOpens(notificationTap("RUN_ORDER_ZHUAN", "43", R.string.service_begin), OrderDetailRunning.class, 43, 1);
    }

    @Test
    public void driverArrivedOpensTheRunningOrder() {
        // FREIGHT gives orderType 2, and a type with no suffix such as ARRIVE_PLACE gives 0.
        assertOpens(dialogOk("WAIT_ORDER_FREIGHT", "42"), OrderDetailRunning.class, 42, 2);
        assertOpens(notificationTap("ARRIVE_PLACE", "43", R.string.driver_arrived), OrderDetailRunning.class, 43, 0);
    }

    @Test
    public void billOpensPayment() {
        assertOpens(dialogOk("ORDER_CONFIRM_ZHUAN", "42"), PostPaid.class, 42, 1);
        // ERRAND gives orderType 3.
        assertOpens(notificationTap("ORDER_CONFIRM_ERRAND", "43", R.string.go_pay), PostPaid.class, 43, 3);
    }

    @Test
    public void paidOrderOpensTheReview() {
        // Finished-order data is a string "<kind>_<id>": zhuanche_42 gives type 1 and id 42, and
        // freight_43 gives type 2 and id 43.
        assertOpens(dialogOk("ORDER_FINISHED", "\"zhuanche_42\""), OrderDetailReview.class, 42, 1);
        assertOpens(notificationTap("ORDER_FINISHED", "\"freight_43\"", R.string.pay_complete), OrderDetailReview.class, 43, 2);
    }

    @Test
    public void cancelledOrderOpensTheOrderList() {
        Intent opened = dialogOk("CANCEL_ORDER_FREIGHT", "42");
        assertEquals(MyOrderActivity.class.getName(), opened.getComponent().getClassName());
        // Cancelled orders open the list and pass the service name from string resources as
        // serviceType: huoyun for FREIGHT and special_line for ZHUANXIAN.
        assertEquals(app().getString(R.string.huoyun), opened.getStringExtra("serviceType"));

        opened = notificationTap("CANCEL_ORDER_ZHUANXIAN", "43", R.string.cancel_zhuanxian);
        assertEquals(MyOrderActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(app().getString(R.string.special_line), opened.getStringExtra("serviceType"));
    }

    @Test
    public void blackListIsStoredFromData() {
        // A JSON true stores memberInBlackList as true and an object stores false; neither shows a
        // dialog.
        push(message("BLACK_LIST", "true"));
        assertTrue(prefs().getBoolean("memberInBlackList", false));
        push(message("BLACK_LIST", "{}"));
        assertFalse(prefs().getBoolean("memberInBlackList", true));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void nothingHappensWhenNotSignedIn() {
        // When signed out, neither a foreground nor a background push shows anything or stores the
        // notice flag.
        PushHost.signIn(false);
        push(message("ORDER_ACCEPT", "42"));
        setBackground(true);
        push(message("NEW_NOTICE", "null"));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertNull(notification());
        assertFalse(prefs().getBoolean("haveNewNotice", false));
    }

    @Test
    public void otherAppsCanNeitherPushNorShowDialogs() throws Exception {
        PackageInfo other = new PackageInfo();
        other.packageName = "com.example.other";
        shadowOf(app().getPackageManager()).installPackage(other);
        // A BaseActivity.ORDER_ACCEPT broadcast sent from another package's context must not raise
        // a dialog, and the receiver must be unexported.
        app().createPackageContext("com.example.other", 0)
                .sendBroadcast(new Intent(BaseActivity.ORDER_ACCEPT).putExtra("orderId", 42L).putExtra("title", "标题"));
        PushHost.idle();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertFalse(app().getPackageManager().getReceiverInfo(new ComponentName(app(), PushReceiver.class), 0).exported);
    }

    @Test
    public void finishedOrderWithBadDataIsIgnored() {
        // Data with three parts, a kind other than those above, or no underscore at all is
        // dropped, whether the app is in front or in the background.
        push(message("ORDER_FINISHED", "\"a_b_c\""));
        push(message("ORDER_FINISHED", "\"taxi_42\""));
        setBackground(true);
        push(message("ORDER_FINISHED", "\"42\""));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertNull(notification());
    }

    @Test
    public void cancelOnTheOrderListRefreshesIt() {
        ActivityController<MyOrderActivity> orders = Robolectric.buildActivity(MyOrderActivity.class).setup();
        MyOrderActivity shown = orders.get();
        push(message("CANCEL_ORDER", "42"));
        // Pressing OK while MyOrderActivity is on top starts nothing new. The list is recreated in
        // place, so the controller then holds a new instance.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        PushHost.idle();
        assertNull(shadowOf(shown).getNextStartedActivity());
        assertNotSame(shown, orders.get());
    }
}
