/*
 * Turns push-service broadcasts into user-visible alerts and registers this device's push client
 * id with the app server. onReceive reads an integer action code from the intent extras: a byte
 * payload is parsed as JSON into a PushMessage and routed by its type string through
 * handlePushMessage, while a client id goes to bindDevice. For each message type,
 * handlePushMessage either posts a status-bar notification, when Utils reports the app in the
 * background, or sends an in-app broadcast for open screens. The private "em" preferences file is
 * the shared state: it supplies the login, agreement and phone values and stores the blacklist,
 * new-notice and device-bound flags.
 */
package com.taltanix.daijia.consumer.sxsbzcclient.receiver;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.SharedPreferencesCompat;

import com.taltanix.daijia.consumer.sxsbzcclient.R;
import com.taltanix.daijia.consumer.sxsbzcclient.app.ApiService;
import com.taltanix.daijia.consumer.sxsbzcclient.app.RetrofitUtils;
import com.taltanix.daijia.consumer.sxsbzcclient.params.ApiResult;
import com.taltanix.daijia.consumer.sxsbzcclient.params.PushMessage;
import com.taltanix.daijia.consumer.sxsbzcclient.utils.LogUtil;
import com.taltanix.daijia.consumer.sxsbzcclient.utils.SecurityUtils;
import com.taltanix.daijia.consumer.sxsbzcclient.utils.Utils;
import com.taltanix.daijia.consumer.sxsbzcclient.view.AgreementActivity;
import com.taltanix.daijia.consumer.sxsbzcclient.view.BaseActivity;
import com.taltanix.daijia.consumer.sxsbzcclient.view.LoginActivity;
import com.taltanix.daijia.consumer.sxsbzcclient.view.MessageNotifiActionActivity;
import com.taltanix.daijia.consumer.sxsbzcclient.view.MyOrderActivity;
import com.taltanix.daijia.consumer.sxsbzcclient.view.OrderDetailReview;
import com.taltanix.daijia.consumer.sxsbzcclient.view.OrderDetailRunning;
import com.taltanix.daijia.consumer.sxsbzcclient.view.PostPaid;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Suppresses the lint warning about preference editors that are created without a visible commit.
 * Every editor in this class ends with apply(), either directly or through SharedPreferencesCompat
 * in bindDevice.
 */
@SuppressLint("CommitPrefEdits")
public class PushReceiver extends BroadcastReceiver {
    public static final String ACTIVCE_MESSAGE = "com.taltanix.daijia.consumer.sxsbzcclient.view.activity.ACTIVCE_MESSAGE";

    /**
     * Entry point for every broadcast this receiver gets. It dispatches on the integer "action"
     * extra and ignores any other code, so one receiver serves both the message payload and the
     * client-id delivery.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // An intent with no extras yields a null bundle, and then nothing at all happens.
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            // Bundle.getInt returns 0 when "action" is absent, and 0 falls to the default case,
            // which does nothing.
            switch (bundle.getInt("action")) {
                case 10001:
                    // 获取透传数据
                    byte[] payload = bundle.getByteArray("payload");
                    // A missing payload is only logged; no alert or broadcast is produced.
                    if (payload != null) {
                        // Bytes are decoded with the platform default charset, which is UTF-8 on
                        // Android, before JSON parsing.
                        String data = new String(payload);
                        Gson gson = new Gson();
                        // Gson maps the JSON onto PushMessage; the type string read here picks the
                        // branch in handlePushMessage, and title, description and data feed the
                        // alerts.
                        PushMessage pushMessage = gson.fromJson(data, PushMessage.class);
                        LogUtil.e("datadata", "推送数据:" + pushMessage.type);
                        // All routing, preference writes and notifications happen inside this
                        // call, on the thread that runs onReceive.
                        handlePushMessage(context, pushMessage);
                    } else
                        LogUtil.e("datadata", "推送数据:为空");
                    break;
                case 10002:
                    // cid
                    String cid = bundle.getString("clientid");
                    // A null client id skips registration, so the device stays unbound until a
                    // later delivery carries one.
                    if (cid != null) {
                        //绑定到服务器
                        bindDevice(context, cid);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Routes one parsed message by its type string to a preference update, a status-bar
     * notification or an in-app broadcast. Only the first matching type is handled, and an unknown
     * type does nothing. Order-related types carry the order id in data, and each branch attaches
     * an orderType code; the ORDER_FINISHED branch shows the mapping: 0 daijia, 1 zhuanche, 2
     * freight, 3 errand, 4 zhuanxian.
     */
    private void handlePushMessage(Context context, PushMessage pushMessage) {
        SharedPreferences sp = context.getSharedPreferences("em", Context.MODE_PRIVATE);
        // Defaults to false when the key is absent, so every message type is ignored until a login
        // has stored true.
        boolean isLogin = sp.getBoolean("login", false);
        if (isLogin) {//已登陆
            // The blacklist flag is stored for other screens to read; this branch shows no
            // notification and sends no broadcast.
            if ("BLACK_LIST".equals(pushMessage.type)) {
                //验证是否被加入黑名单
                SharedPreferences.Editor editor = context.getSharedPreferences("em"
                        , Context.MODE_PRIVATE).edit();
                try {
                    // The data field must convert to a boolean; if it cannot, the catch below
                    // runs.
                    boolean black = pushMessage.data.getAsBoolean();
                    editor.putBoolean("memberInBlackList", black);
                    editor.apply();
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any conversion failure records the member as not blacklisted, so a malformed
                    // message clears an earlier true value.
                    editor.putBoolean("memberInBlackList", false);
                    editor.apply();
                }
            } else if ("NEW_NOTICE".equals(pushMessage.type)) {
                //收到新通知
                SharedPreferences.Editor editor = context.getSharedPreferences("em", Context.MODE_PRIVATE).edit();
                // The unread flag is written before the foreground check, so it is set whether the
                // user sees a notification or an in-app prompt.
                editor.putBoolean("haveNewNotice", true);
                // Only this branch stores the description text; NEW_ACTIVITY sets the unread flag
                // without it.
                editor.putString("notiMessage", pushMessage.description);
                editor.apply();
                //发消息其他的UI
                if (Utils.isRunningInBackground(context)) {//在后台
                    //状态栏发送通知
                    showNewMessageNotify(context,
                            context.getResources().getString(R.string.new_notify),
                            context.getResources().getString(R.string.tips1),
                            context.getResources().getString(R.string.new_msg),
                            R.mipmap.lg_launcher);
                } else {
                    //启动界面进行消息提示
                    Intent intent = new Intent(BaseActivity.NEW_NOTICE_ARRIVED);
                    // Open screens get the server's own title and description, while the
                    // status-bar path uses fixed string resources instead.
                    intent.putExtra("title", pushMessage.title);
                    intent.putExtra("message", pushMessage.description);
                    context.sendBroadcast(intent);
                }
            } else if ("ORDER_ACCEPT".equals(pushMessage.type)) {//单车代驾
                //有司机接单
                Long orderID = pushMessage.data.getAsLong();
                // The order id is logged so it can be matched against what the notification or
                // broadcast carries.
                LogUtil.e("datadata", "orderId---->" + orderID);
                //验证用户是否登录
                SharedPreferences sp1 = context.getSharedPreferences("em", Context.MODE_PRIVATE);
                // The login flag is read again from the same "em" file, so this inner check agrees
                // with the outer one unless the value changed in between.
                boolean isLogin1 = sp1.getBoolean("login", false);
                if (isLogin1) {
                    // In the background, tapping the notification opens the running-order screen
                    // for this order with type 0.
                    if (Utils.isRunningInBackground(context)) {
                        //状态栏发送通知
                        showOrderNotify(context,
                                context.getResources().getString(R.string.new_notify),
                                context.getResources().getString(R.string.tips1),
                                context.getResources().getString(R.string.driver_accept),
                                R.mipmap.lg_launcher,
                                orderID, 0);
                    } else {
                        //启动界面进行消息提示
                        Intent intent = new Intent(BaseActivity.ORDER_ACCEPT);
                        intent.putExtra("title", pushMessage.title);
                        intent.putExtra("message", pushMessage.description);
                        intent.putExtra("orderId", orderID);
                        // Receivers of ORDER_ACCEPT tell the order kinds apart by this code; 0
                        // here, 4 for the zhuanxian variant, 1 for zhuanche, 2 for freight, 3 for
                        // errand.
                        intent.putExtra("orderType", 0);
                        context.sendBroadcast(intent);
                    }
                }
            } else if ("ORDER_ACCEPT_ZHUANXIAN".equals(pushMessage.type)) {//专线代驾
                //有司机接单
                Long orderID = pushMessage.data.getAsLong();
                // Same flow as ORDER_ACCEPT but for zhuanxian orders, so both the notification and
                // the broadcast carry orderType 4.
                LogUtil.e("datadata", "orderId---->" + orderID);
                //验证用户是否登录
                SharedPreferences sp1 = context.getSharedPreferences("em", Context.MODE_PRIVATE);
                boolean isLogin1 = sp1.getBoolean("login", false);
                if (isLogin1) {
                    if (Utils.isRunningInBackground(context)) {
                        //状态栏发送通知
                        showOrderNotify(context,
                                context.getResources().getString(R.string.new_notify),
                                context.getResources().getString(R.string.tips1),
                                context.getResources().getString(R.string.driver_accept),
                                R.mipmap.lg_launcher,
                                orderID, 4);
                    } else {
                        //启动界面进行消息提示
                        Intent intent = new Intent(BaseActivity.ORDER_ACCEPT);
                        intent.putExtra("title", pushMessage.title);
                        intent.putExtra("message", pushMessage.description);
                        intent.putExtra("orderId", orderID);
                        // Must match the 4 passed to showOrderNotify above so the same order opens
                        // no matter which path the user takes.
                        intent.putExtra("orderType", 4);
                        context.sendBroadcast(intent);
                    }
                }
            } else if ("ARRIVE_PLACE".equals(pushMessage.type)) {
                //到达上车点
                Long orderID = pushMessage.data.getAsLong();
                //验证用户是否登录
                SharedPreferences sp1 = context.getSharedPreferences("em", Context.MODE_PRIVATE);
                // Same login recheck as in the accept branches; a logged-out state drops the
                // message silently.
                boolean isLogin1 = sp1.getBoolean("login", false);
                if (isLogin1) {
                    // Arrival alerts reuse showOrderNotify, so tapping opens the running-order
                    // screen, the same target as acceptance.
                    if (Utils.isRunningInBackground(context)) {
                        //状态栏发送通知
                        showOrderNotify(context,
                                context.getResources().getString(R.string.new_notify),
                                context.getResources().getString(R.string.tips1),
                                context.getResources().getString(R.string.driver_arrived),
                                R.mipmap.lg_launcher,
                                orderID, 0);
                    } else {
                        //启动界面进行消息提示
                        Intent intent = new Intent(BaseActivity.ORDER_ARRIVE);
                        // Arrival uses the ORDER_ARRIVE action, unlike acceptance, so open screens
                        // can react differently to the two events.
                        intent.putExtra("title", pushMessage.title);
                        intent.putExtra("message", pushMessage.description);
                        intent.putExtra("orderId", orderID);
                        intent.putExtra("orderType", 0);
                        // Type 0, matching the notification path above.
                        context.sendBroadcast(intent);
                    }
                }
            } else if ("WAIT_ORDER_FREIGHT".equals(pushMessage.type)) {//货运待装货
                //到达上车点
                Long orderID = pushMessage.data.getAsLong();
                //验证用户是否登录
                SharedPreferences sp1 = context.getSharedPreferences("em", Context.MODE_PRIVATE);
                // Freight waiting-to-load follows the arrival flow, with the same driver_arrived
                // text as a pickup arrival.
                boolean isLogin1 = sp1.getBoolean("login", false);
                if (isLogin1) {
                    if (Utils.isRunningInBackground(context)) {
                        //状态栏发送通知
                        showOrderNotify(context,
                                context.getResources().getString(R.string.new_notify),
                                context.getResources().getString(R.string.tips1),
                                context.getResources().getString(R.string.driver_arrived),
                                R.mipmap.lg_launcher,
                                orderID, 2);
                    } else {
                        //启动界面进行消息提示
                        Intent intent = new Intent(BaseActivity.ORDER_ARRIVE);
                        intent.putExtra("title", pushMessage.title);
                        intent.putExtra("message", pushMessage.description);
                        intent.putExtra("orderId", orderID);
                        // Type 2 marks a freight order for the receiving screen.
                        intent.putExtra("orderType", 2);
                        context.sendBroadcast(intent);
                    }
                }
            } else if ("WAIT_ORDER_ZHUANXIAN".equals(pushMessage.type) || "RUN_ORDER_ZHUANXIAN".equals(pushMessage.type)) {//专线待出发
                //到达上车点
                Long orderID = pushMessage.data.getAsLong();
                //验证用户是否登录
                SharedPreferences sp1 = context.getSharedPreferences("em", Context.MODE_PRIVATE);
                // WAIT_ORDER_ZHUANXIAN and RUN_ORDER_ZHUANXIAN share this branch; they differ only
                // in the notification text.
                boolean isLogin1 = sp1.getBoolean("login", false);
                if (isLogin1) {
                    if (Utils.isRunningInBackground(context)) {
                        //状态栏发送通知
                        String contentStr;
                        // Example: RUN_ORDER_ZHUANXIAN shows the service_begin text,
                        // WAIT_ORDER_ZHUANXIAN shows driver_arrived; both use orderType 4.
                        if ("RUN_ORDER_ZHUANXIAN".equals(pushMessage.type)) {
                            contentStr = context.getResources().getString(R.string.service_begin);
                        } else {
                            contentStr = context.getResources().getString(R.string.driver_arrived);
                        }
                        showOrderNotify(context,
                                context.getResources().getString(R.string.new_notify),
                                context.getResources().getString(R.string.tips1),
                                contentStr,
                                R.mipmap.lg_launcher,
                                orderID, 4);
                    } else {
                        //启动界面进行消息提示
                        Intent intent = new Intent(BaseActivity.ORDER_ARRIVE);
                        // Both types send ORDER_ARRIVE when in the foreground, so an open screen
                        // cannot tell waiting from started by the action alone.
                        intent.putExtra("title", pushMessage.title);
                        intent.putExtra("message", pushMessage.description);
                        intent.putExtra("orderId", orderID);
                        // Type 4 marks a zhuanxian order.
                        intent.putExtra("orderType", 4);
                        context.sendBroadcast(intent);
                    }
                }
            } else if ("ORDER_ACCEPT_FREIGHT".equals(pushMessage.type)) {
                //有司机接单
                Long orderID = pushMessage.data.getAsLong();
                //验证用户是否登录
                SharedPreferences sp1 = context.getSharedPreferences("em", Context.MODE_PRIVATE);
                // Login recheck before the freight acceptance alert.
                boolean isLogin1 = sp1.getBoolean("login", false);
                if (isLogin1) {
                    // Freight acceptance uses the look_driver text instead of driver_accept, but
                    // the same running-order target.
                    if (Utils.isRunningInBackground(context)) {
                        //状态栏发送通知
                        showOrderNotify(context,
                                context.getResources().getString(R.string.new_notify),
                                context.getResources().getString(R.string.tips1),
                                context.getResources().getString(R.string.look_driver),
                                R.mipmap.lg_launcher,
                                orderID, 2);
                    } else {
                        //启动界面进行消息提示
                        Intent intent = new Intent(BaseActivity.ORDER_ACCEPT);
                        intent.putExtra("title", pushMessage.title);
                        intent.putExtra("message", pushMessage.description);
                        intent.putExtra("orderId", orderID);
                        // Type 2 marks a freight order.
                        intent.putExtra("orderType", 2);
                        context.sendBroadcast(intent);
                    }
                }
            } else if ("NEW_ACTIVITY".equals(pushMessage.type)) {
                SharedPreferences.Editor editor = context.getSharedPreferences("em", Context.MODE_PRIVATE).edit();
                editor.putBoolean("haveNewNotice", true);
                // apply() writes to disk asynchronously; the in-memory value is visible to later
                // reads at once.
                editor.apply();
                //发消息其他的UI
                if (Utils.isRunningInBackground(context)) {//在后台
                    //状态栏发送通知
                    showActiveNotify(context,
                            context.getResources().getString(R.string.new_notify),
                            context.getResources().getString(R.string.tips1),
                            context.getResources().getString(R.string.new_active_msg),
                            R.mipmap.lg_launcher);
                } else {
                    //启动界面进行消息提示
                    Intent intent = new Intent(BaseActivity.NEW_ACTIVITY_ARRIVED);
                    // Open screens get NEW_ACTIVITY_ARRIVED with the server title and description.
                    intent.putExtra("title", pushMessage.title);
                    intent.putExtra("message", pushMessage.description);
                    context.sendBroadcast(intent);
                }
            } else if ("ORDER_CONFIRM_ZHUAN".equals(pushMessage.type)) {
                // Payment-confirmation branches have no inner login recheck; the outer check at
                // the top of the method is the only gate.
                Long orderId = pushMessage.data.getAsLong();
                LogUtil.e("datadata", "orderId--->" + orderId);
                // Type 1 marks a zhuanche order awaiting post-payment.
                int orderType = 1;
                if (Utils.isRunningInBackground(context)) {
                    // Tapping opens the post-payment screen for this order, not the running-order
                    // screen.
                    showPostPaidNotify(context,
                            context.getResources().getString(R.string.new_notify),
                            context.getResources().getString(R.string.tips1),
                            context.getResources().getString(R.string.go_pay),
                            R.mipmap.lg_launcher,
                            orderId, orderType);
                } else {
                    //启动界面进行消息提示
                    Intent intent = new Intent(BaseActivity.ORDER_CONFIRM);
                    // Foreground screens get ORDER_CONFIRM with the id and type so they can lead
                    // to payment.
                    intent.putExtra("title", pushMessage.title);
                    intent.putExtra("message", pushMessage.description);
                    intent.putExtra("orderId", orderId);
                    // Same value as passed to showPostPaidNotify, so both paths address the same
                    // order.
                    intent.putExtra("orderType", orderType);
                    context.sendBroadcast(intent);
                }
            } else if ("ORDER_FINISHED".equals(pushMessage.type)) {//支付完成
                // A null string ends the branch with no alert.
                String temp = pushMessage.data.getAsString();
                if (temp != null) {
                    // Example: "zhuanxian_123" splits into ["zhuanxian", "123"]; a value without
                    // an underscore, or with more than one, gives a length other than 2 and is
                    // dropped.
                    String[] strs = temp.split("_");
                    if (strs.length == 2) {//订单信息正确
                        // -1 means no known kind matched; an unknown prefix such as "taxi_5"
                        // leaves it at -1 and nothing is shown.
                        int orderType = -1;
                        if ("daijia".equals(strs[0])) {
                            orderType = 0;
                        } else if ("zhuanche".equals(strs[0])) {
                            orderType = 1;
                        } else if ("errand".equals(strs[0])) {
                            orderType = 3;
                        } else if ("freight".equals(strs[0])) {
                            orderType = 2;
                        } else if ("zhuanxian".equals(strs[0])) {
                            orderType = 4;
                        }
                        if (orderType != -1) {
                            // The second part must be a decimal number; for example "123" gives
                            // 123, while a non-numeric part makes Long.parseLong throw
                            // NumberFormatException, which this method does not catch.
                            long orderId = Long.parseLong(strs[1]);
                            // A finished order opens the review screen from the notification
                            // rather than the running or payment screens.
                            if (Utils.isRunningInBackground(context)) {
                                showReviewNotify(context,
                                        context.getResources().getString(R.string.new_notify),
                                        context.getResources().getString(R.string.tips1),
                                        context.getResources().getString(R.string.pay_complete),
                                        R.mipmap.lg_launcher,
                                        orderId, orderType);
                            } else {
                                //启动界面进行消息提示
                                Intent intent = new Intent(BaseActivity.ORDER_FINISHED);
                                // The ORDER_FINISHED broadcast carries the parsed id and mapped
                                // type, not the raw combined string.
                                intent.putExtra("title", pushMessage.title);
                                intent.putExtra("message", pushMessage.description);
                                intent.putExtra("orderId", orderId);
                                intent.putExtra("orderType", orderType);
                                // The type here comes from the prefix mapping above, for example
                                // "errand" gives 3.
                                context.sendBroadcast(intent);
                            }
                        }
                    }
                }
            } else if ("ORDER_CONFIRM_ZHUANXIAN".equals(pushMessage.type)) {//专线后付费
                // Zhuanxian post-payment, same flow as ORDER_CONFIRM_ZHUAN.
                Long orderId = pushMessage.data.getAsLong();
                LogUtil.e("datadata", "orderId--->" + orderId);
                // Type 4 marks zhuanxian.
                int orderType = 4;
                if (Utils.isRunningInBackground(context)) {
                    showPostPaidNotify(context,
                            context.getResources().getString(R.string.new_notify),
                            context.getResources().getString(R.string.tips1),
                            context.getResources().getString(R.string.go_pay),
                            R.mipmap.lg_launcher,
                            orderId, orderType);
                } else {
                    //启动界面进行消息提示
                    Intent intent = new Intent(BaseActivity.ORDER_CONFIRM);
                    intent.putExtra("title", pushMessage.title);
                    intent.putExtra("message", pushMessage.description);
                    intent.putExtra("orderId", orderId);
                    intent.putExtra("orderType", orderType);
                    context.sendBroadcast(intent);
                }
            } else if ("ORDER_CONFIRM_FREIGHT".equals(pushMessage.type)) {//货运后付费
                // Freight post-payment, same flow as the other confirm branches.
                Long orderId = pushMessage.data.getAsLong();
                LogUtil.e("datadata", "orderId--->" + orderId);
                // Type 2 marks freight.
                int orderType = 2;
                if (Utils.isRunningInBackground(context)) {
                    showPostPaidNotify(context,
                            context.getResources().getString(R.string.new_notify),
                            context.getResources().getString(R.string.tips1),
                            context.getResources().getString(R.string.go_pay),
                            R.mipmap.lg_launcher,
                            orderId, orderType);
                } else {
                    //启动界面进行消息提示
                    Intent intent = new Intent(BaseActivity.ORDER_CONFIRM);
                    intent.putExtra("title", pushMessage.title);
                    intent.putExtra("message", pushMessage.description);
                    intent.putExtra("orderId", orderId);
                    intent.putExtra("orderType", orderType);
                    context.sendBroadcast(intent);
                }
            } else if ("ORDER_CONFIRM_ERRAND".equals(pushMessage.type)) {//代办后付费
                // Errand post-payment, same flow as the other confirm branches.
                Long orderId = pushMessage.data.getAsLong();
                LogUtil.e("datadata", "orderId--->" + orderId);
                // Type 3 marks errand.
                int orderType = 3;
                if (Utils.isRunningInBackground(context)) {
                    showPostPaidNotify(context,
                            context.getResources().getString(R.string.new_notify),
                            context.getResources().getString(R.string.tips1),
                            context.getResources().getString(R.string.go_pay),
                            R.mipmap.lg_launcher,
                            orderId, orderType);
                } else {
                    //启动界面进行消息提示
                    Intent intent = new Intent(BaseActivity.ORDER_CONFIRM);
                    intent.putExtra("title", pushMessage.title);
                    intent.putExtra("message", pushMessage.description);
                    intent.putExtra("orderId", orderId);
                    intent.putExtra("orderType", orderType);
                    context.sendBroadcast(intent);
                }
            } else if ("ORDER_CONFIRM".equals(pushMessage.type)) {//单车后付费
                // Daijia post-payment, same flow as the other confirm branches.
                Long orderId = pushMessage.data.getAsLong();
                LogUtil.e("datadata", "orderId--->" + orderId);
                // Type 0 marks daijia.
                int orderType = 0;
                if (Utils.isRunningInBackground(context)) {
                    showPostPaidNotify(context,
                            context.getResources().getString(R.string.new_notify),
                            context.getResources().getString(R.string.tips1),
                            context.getResources().getString(R.string.go_pay),
                            R.mipmap.lg_launcher,
                            orderId, orderType);
                } else {
                    //启动界面进行消息提示
                    Intent intent = new Intent(BaseActivity.ORDER_CONFIRM);
                    intent.putExtra("title", pushMessage.title);
                    intent.putExtra("message", pushMessage.description);
                    intent.putExtra("orderId", orderId);
                    intent.putExtra("orderType", orderType);
                    context.sendBroadcast(intent);
                }
            } else if ("CANCEL_ORDER".equals(pushMessage.type)) {//代驾订单取消
                //司机取消订单
                Long orderId = pushMessage.data.getAsLong();
                // Cancellation branches carry a display string for the service kind instead of a
                // numeric orderType.
                LogUtil.e("datadata", "orderId--->" + orderId);
                if (Utils.isRunningInBackground(context)) {
                    // The notification opens the order list rather than one order's detail.
                    showCancelNotify(context,
                            context.getResources().getString(R.string.new_notify),
                            context.getResources().getString(R.string.tips1),
                            context.getResources().getString(R.string.cancel_daijia),
                            R.mipmap.lg_launcher,
                            orderId, context.getResources().getString(R.string.daijia));
                } else {
                    //启动界面进行消息提示
                    Intent intent = new Intent(BaseActivity.ORDER_CANCEL);
                    intent.putExtra("title", pushMessage.title);
                    intent.putExtra("message", pushMessage.description);
                    // The service kind is sent as a localized resource string, so receivers must
                    // compare it with the same resource, not a fixed literal.
                    intent.putExtra("serviceType", context.getResources().getString(R.string.daijia));
                    context.sendBroadcast(intent);
                }
            } else if ("CANCEL_ORDER_ZHUANCHE".equals(pushMessage.type)) {//专车订单取消
                //专车司机取消订单
                Long orderId = pushMessage.data.getAsLong();
                // Zhuanche cancellation, same flow as daijia cancellation with its own text and
                // service string.
                LogUtil.e("datadata", "orderId--->" + orderId);
                if (Utils.isRunningInBackground(context)) {
                    // Notification text is cancel_zhuance and the list is opened with the zhuance
                    // service string.
                    showCancelNotify(context,
                            context.getResources().getString(R.string.new_notify),
                            context.getResources().getString(R.string.tips1),
                            context.getResources().getString(R.string.cancel_zhuance),
                            R.mipmap.lg_launcher,
                            orderId, context.getResources().getString(R.string.zhuance));
                } else {
                    //启动界面进行消息提示
                    Intent intent = new Intent(BaseActivity.ORDER_CANCEL);
                    intent.putExtra("title", pushMessage.title);
                    intent.putExtra("message", pushMessage.description);
                    // The broadcast uses the same zhuance string as the notification path.
                    intent.putExtra("serviceType", context.getResources().getString(R.string.zhuance));
                    context.sendBroadcast(intent);
                }
            } else if ("CANCEL_ORDER_FREIGHT".equals(pushMessage.type)) {//货运订单取消
                //货运企业用户或司机取消订单
                Long orderId = pushMessage.data.getAsLong();
                // Freight cancellation, same flow with the huoyun texts.
                LogUtil.e("datadata", "orderId--->" + orderId);
                if (Utils.isRunningInBackground(context)) {
                    // Opens the order list with the huoyun service string.
                    showCancelNotify(context,
                            context.getResources().getString(R.string.new_notify),
                            context.getResources().getString(R.string.tips1),
                            context.getResources().getString(R.string.cancel_huoyun),
                            R.mipmap.lg_launcher,
                            orderId, context.getResources().getString(R.string.huoyun));
                } else {
                    //启动界面进行消息提示
                    Intent intent = new Intent(BaseActivity.ORDER_CANCEL);
                    intent.putExtra("title", pushMessage.title);
                    intent.putExtra("message", pushMessage.description);
                    // The broadcast uses the same huoyun string as the notification path.
                    intent.putExtra("serviceType", context.getResources().getString(R.string.huoyun));
                    context.sendBroadcast(intent);
                }
            } else if ("CANCEL_ORDER_ZHUANXIAN".equals(pushMessage.type)) {//专线订单取消
                //司机取消订单
                Long orderId = pushMessage.data.getAsLong();
                // Zhuanxian cancellation, same flow with the special_line service string.
                LogUtil.e("datadata", "orderId--->" + orderId);
                if (Utils.isRunningInBackground(context)) {
                    // Opens the order list with the special_line service string.
                    showCancelNotify(context,
                            context.getResources().getString(R.string.new_notify),
                            context.getResources().getString(R.string.tips1),
                            context.getResources().getString(R.string.cancel_zhuanxian),
                            R.mipmap.lg_launcher,
                            orderId, context.getResources().getString(R.string.special_line));
                } else {
                    //启动界面进行消息提示
                    Intent intent = new Intent(BaseActivity.ORDER_CANCEL);
                    intent.putExtra("title", pushMessage.title);
                    intent.putExtra("message", pushMessage.description);
                    // The broadcast uses the same special_line string as the notification path.
                    intent.putExtra("serviceType", context.getResources().getString(R.string.special_line));
                    context.sendBroadcast(intent);
                }
            } else if ("ORDER_ACCEPT_ZHUANCHE".equals(pushMessage.type)) {//专车接单
                //有司机接单
                Long orderID = pushMessage.data.getAsLong();
                // Zhuanche acceptance follows the ORDER_ACCEPT flow with type 1.
                LogUtil.e("datadata", "orderId---->" + orderID);
                //验证用户是否登录
                SharedPreferences sp1 = context.getSharedPreferences("em", Context.MODE_PRIVATE);
                // Login recheck before the zhuanche acceptance alert.
                boolean isLogin1 = sp1.getBoolean("login", false);
                if (isLogin1) {
                    // The notification uses driver_accept text and orderType 1.
                    if (Utils.isRunningInBackground(context)) {
                        //状态栏发送通知
                        showOrderNotify(context,
                                context.getResources().getString(R.string.new_notify),
                                context.getResources().getString(R.string.tips1),
                                context.getResources().getString(R.string.driver_accept),
                                R.mipmap.lg_launcher,
                                orderID, 1);
                    } else {
                        //启动界面进行消息提示
                        Intent intent = new Intent(BaseActivity.ORDER_ACCEPT);
                        intent.putExtra("title", pushMessage.title);
                        intent.putExtra("message", pushMessage.description);
                        intent.putExtra("orderId", orderID);
                        // Type 1 marks zhuanche.
                        intent.putExtra("orderType", 1);
                        context.sendBroadcast(intent);
                    }
                }
            } else if ("ORDER_ACCEPT_ERRAND".equals(pushMessage.type)) {//代办接单
                //有司机接单
                Long orderID = pushMessage.data.getAsLong();
                // Errand acceptance follows the ORDER_ACCEPT flow with type 3.
                LogUtil.e("datadata", "orderId---->" + orderID);
                //验证用户是否登录
                SharedPreferences sp1 = context.getSharedPreferences("em", Context.MODE_PRIVATE);
                // Login recheck before the errand acceptance alert.
                boolean isLogin1 = sp1.getBoolean("login", false);
                if (isLogin1) {
                    // Errand acceptance uses the service_accept text rather than driver_accept.
                    if (Utils.isRunningInBackground(context)) {
                        //状态栏发送通知
                        showOrderNotify(context,
                                context.getResources().getString(R.string.new_notify),
                                context.getResources().getString(R.string.tips1),
                                context.getResources().getString(R.string.service_accept),
                                R.mipmap.lg_launcher,
                                orderID, 3);
                    } else {
                        //启动界面进行消息提示
                        Intent intent = new Intent(BaseActivity.ORDER_ACCEPT);
                        intent.putExtra("title", pushMessage.title);
                        intent.putExtra("message", pushMessage.description);
                        intent.putExtra("orderId", orderID);
                        // Type 3 marks errand.
                        intent.putExtra("orderType", 3);
                        context.sendBroadcast(intent);
                    }
                }
            } else if ("RUN_ORDER_ERRAND".equals(pushMessage.type) || "RUN_ORDER_ZHUAN".equals(pushMessage.type)||"RUN_ORDER".equals(pushMessage.type)) {
                //开始服务
                Long orderID = pushMessage.data.getAsLong();
                // The three service-start types share this branch and differ only in the orderType
                // set below.
                LogUtil.e("datadata", "orderId---->" + orderID);
                //验证用户是否登录
                SharedPreferences sp1 = context.getSharedPreferences("em", Context.MODE_PRIVATE);
                boolean isLogin1 = sp1.getBoolean("login", false);
                // Starts at 3, but each type admitted by the outer condition assigns its own value
                // before use.
                int mOrderType = 3;
                if (isLogin1) {
                    // Example: RUN_ORDER_ERRAND gives 3, RUN_ORDER_ZHUAN gives 1, RUN_ORDER gives
                    // 0.
                    if ("RUN_ORDER_ERRAND".equals(pushMessage.type)) {
                        mOrderType = 3;
                    } else if ("RUN_ORDER_ZHUAN".equals(pushMessage.type)) {
                        mOrderType = 1;
                    }else if ("RUN_ORDER".equals(pushMessage.type)) {
                        mOrderType = 0;
                    }else {
                        // Returning here would end handlePushMessage, since nothing follows this
                        // chain.
                        return;
                    }
                    // Background start-of-service alerts reuse showOrderNotify with the
                    // service_begin text.
                    if (Utils.isRunningInBackground(context)) {
                        //状态栏发送通知
                        showOrderNotify(context,
                                context.getResources().getString(R.string.new_notify),
                                context.getResources().getString(R.string.tips1),
                                context.getResources().getString(R.string.service_begin),
                                R.mipmap.lg_launcher,
                                orderID, mOrderType);
                    } else {
                        //启动界面进行消息提示
                        Intent intent = new Intent(BaseActivity.ORDER_ACCEPT);
                        // Service start is sent as ORDER_ACCEPT, so open screens treat it as an
                        // order status change with the same extras.
                        intent.putExtra("title", pushMessage.title);
                        intent.putExtra("message", pushMessage.description);
                        intent.putExtra("orderId", orderID);
                        // Carries the type chosen by the mapping above.
                        intent.putExtra("orderType", mOrderType);
                        context.sendBroadcast(intent);
                    }
                }
            }
        }
    }

    /**
     * Builds a status-bar notification that opens the running-order detail for one order and shows
     * it under id 1. tips becomes the ticker, title and content the two visible lines; icon is not
     * read, since the small and large icons are fixed resources.
     */
    private void showOrderNotify(Context context, String tips, String title, String content, int icon, long orderID, int orderType) {
        String ns = Context.NOTIFICATION_SERVICE;
        // The notification system service is looked up for each call.
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(ns);
        // The running-order screen receives the order id and type as extras, the same keys the
        // in-app broadcasts use.
        Intent notificationIntent = new Intent(context, OrderDetailRunning.class);
        notificationIntent.putExtra("orderId", orderID);
        notificationIntent.putExtra("orderType", orderType);
        LogUtil.e("showOrderNotify", "orderType-->" + orderType);
        // If the running-order screen is already in the task, the activities above it are closed
        // and it is reused.
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 0 with FLAG_UPDATE_CURRENT means a later notification for the same screen
        // reuses this PendingIntent and replaces its extras, so the tap opens the newest order.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
                notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        // The small icon is fixed to bar_icon for every notification in this class.
        builder.setSmallIcon(R.mipmap.bar_icon);
        // The large icon is decoded from resources for each notification built.
        builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.lg_launcher));
        // The accent colour comes from the app's title_bg colour resource.
        builder.setColor(context.getResources().getColor(R.color.title_bg));
        // tips becomes the ticker text, which callers set to the new_notify string.
        builder.setTicker(tips);
        // The timestamp is the moment the notification is built, not the server's event time.
        builder.setWhen(System.currentTimeMillis());
        builder.setContentTitle(title);
        builder.setContentText(content);
        builder.setContentIntent(contentIntent);
        // The auto-cancel flag is set after build() so a tap removes the notification.
        Notification notification = builder.build();
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        // Every notify method here uses id 1, so each new alert replaces the one shown before
        // rather than stacking.
        mNotificationManager.notify(1, notification);
    }

    /**
     * Same builder setup as showOrderNotify, but the tap opens the post-payment screen for the
     * order.
     */
    private void showPostPaidNotify(Context context, String tips, String title, String content, int icon, long orderID, int orderType) {
        String ns = Context.NOTIFICATION_SERVICE;
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(ns);
        // The post-payment screen gets the same orderId and orderType keys.
        Intent notificationIntent = new Intent(context, PostPaid.class);
        notificationIntent.putExtra("orderId", orderID);
        notificationIntent.putExtra("orderType", orderType);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 0 is shared with the other notify methods; FLAG_UPDATE_CURRENT keeps the
        // extras current for this screen.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
                notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setSmallIcon(R.mipmap.bar_icon);
        builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.lg_launcher));
        builder.setColor(context.getResources().getColor(R.color.title_bg));
        builder.setTicker(tips);
        builder.setWhen(System.currentTimeMillis());
        builder.setContentTitle(title);
        builder.setContentText(content);
        builder.setContentIntent(contentIntent);
        Notification notification = builder.build();
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        // Id 1 again, so a payment alert replaces any earlier order alert.
        mNotificationManager.notify(1, notification);
    }

    /**
     * Same builder setup, but the tap opens the review screen for a finished order.
     */
    private void showReviewNotify(Context context, String tips, String title, String content, int icon, long orderID, int orderType) {
        String ns = Context.NOTIFICATION_SERVICE;
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(ns);
        // The review screen gets the order id and the type mapped from the service prefix.
        Intent notificationIntent = new Intent(context, OrderDetailReview.class);
        notificationIntent.putExtra("orderId", orderID);
        notificationIntent.putExtra("orderType", orderType);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
                notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setSmallIcon(R.mipmap.bar_icon);
        builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.lg_launcher));
        builder.setColor(context.getResources().getColor(R.color.title_bg));
        builder.setTicker(tips);
        builder.setWhen(System.currentTimeMillis());
        builder.setContentTitle(title);
        builder.setContentText(content);
        builder.setContentIntent(contentIntent);
        Notification notification = builder.build();
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        // Id 1, replacing any earlier alert.
        mNotificationManager.notify(1, notification);
    }

    /**
     * Same builder setup, but the tap opens the order list filtered by a service display string;
     * the orderID argument is not put on the intent.
     */
    private void showCancelNotify(Context context, String tips, String title, String content, int icon, long orderID, String serviceType) {
        String ns = Context.NOTIFICATION_SERVICE;
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(ns);
        // The order list receives only serviceType, keyed the same as in the cancel broadcasts.
        Intent notificationIntent = new Intent(context, MyOrderActivity.class);
        notificationIntent.putExtra("serviceType", serviceType);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
                notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setSmallIcon(R.mipmap.bar_icon);
        builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.lg_launcher));
        builder.setColor(context.getResources().getColor(R.color.title_bg));
        builder.setTicker(tips);
        builder.setWhen(System.currentTimeMillis());
        builder.setContentTitle(title);
        builder.setContentText(content);
        builder.setContentIntent(contentIntent);
        Notification notification = builder.build();
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        // Id 1, replacing any earlier alert.
        mNotificationManager.notify(1, notification);
    }

    /**
     * Posts the new-notice alert; the tap target depends on stored agreement and login state, read
     * at the moment the notification is built.
     */
    private void showNewMessageNotify(Context context, String tips, String title, String content, int icon) {
        String ns = Context.NOTIFICATION_SERVICE;
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(ns);
        Intent notificationIntent;
        // Both flags default to false when absent, which leads to the agreement screen.
        SharedPreferences sp1 = context.getSharedPreferences("em", Context.MODE_PRIVATE);
        boolean isLogin1 = sp1.getBoolean("login", false);
        boolean isAgreed = sp1.getBoolean("isAgreed", false);
        // Decision order: no agreement opens AgreementActivity; agreement without login opens
        // LoginActivity; both open the message screen.
        if (isAgreed) {
            if (isLogin1) {
                notificationIntent = new Intent(context, MessageNotifiActionActivity.class);
                // true selects the message view in MessageNotifiActionActivity, while
                // showActiveNotify passes false for activities.
                notificationIntent.putExtra("message", true);
            } else {//未登录
                notificationIntent = new Intent(context, LoginActivity.class);
            }
        } else {
            // Without agreement the user is sent to the agreement screen before any message view.
            notificationIntent = new Intent(context, AgreementActivity.class);
        }
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
                notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setSmallIcon(R.mipmap.bar_icon);
        builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.lg_launcher));
        builder.setColor(context.getResources().getColor(R.color.title_bg));
        builder.setTicker(tips);
        builder.setWhen(System.currentTimeMillis());
        builder.setContentTitle(title);
        builder.setContentText(content);
        builder.setContentIntent(contentIntent);
        Notification notification = builder.build();
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        // Id 1, replacing any earlier alert.
        mNotificationManager.notify(1, notification);
    }

    /**
     * Posts the new-activity alert with a tap target chosen from agreement and login state, like
     * showNewMessageNotify but with different targets.
     */
    private void showActiveNotify(Context context, String tips, String title, String content, int icon) {
        String ns = Context.NOTIFICATION_SERVICE;
        NotificationManager mNotificationManager = (NotificationManager) context
                .getSystemService(ns);
        // The empty intent is replaced in every branch below before use.
        Intent notificationIntent = new Intent();
        SharedPreferences sp1 = context.getSharedPreferences("em", Context.MODE_PRIVATE);
        boolean isLogin1 = sp1.getBoolean("login", false);
        boolean isAgreed = sp1.getBoolean("isAgreed", false);
        // Decision order: agreed and logged in opens the message screen with message=false, agreed
        // but logged out opens login, not agreed opens the message screen with no extra.
        if (isAgreed) {
            if (isLogin1) {
                notificationIntent = new Intent(context, MessageNotifiActionActivity.class);
                // false selects the activity view rather than the message view.
                notificationIntent.putExtra("message", false);
            } else {//未登录
                notificationIntent = new Intent(context, LoginActivity.class);
            }
        } else {
            // Unlike showNewMessageNotify, the not-agreed case opens the message screen with no
            // "message" extra.
            notificationIntent = new Intent(context, MessageNotifiActionActivity.class);
        }
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setSmallIcon(R.mipmap.bar_icon);
        builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.lg_launcher));
        builder.setColor(context.getResources().getColor(R.color.title_bg));
        builder.setTicker(tips);
        builder.setWhen(System.currentTimeMillis());
        builder.setContentTitle(title);
        builder.setContentText(content);
        builder.setContentIntent(contentIntent);
        Notification notification = builder.build();
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        // Id 1, replacing any earlier alert.
        mNotificationManager.notify(1, notification);
    }

    /**
     * Registers the push client id with the server under the stored phone, at most once until
     * success. A success with code 0 sets the "bindDevice" flag so later client-id deliveries
     * return early; a failed request schedules another attempt one second later.
     */
    private void bindDevice(final Context context, final String cid) {
        final SharedPreferences sp = context.getSharedPreferences("em", Context.MODE_PRIVATE);
        // An empty phone is sent as is when no phone was stored.
        String phone = sp.getString("phone", "");
        // Sent as appKey and also one of the token inputs.
        final String key = "YOUR_APP_KEY";
        // A fresh millisecond timestamp is part of the signed values, so each attempt, including
        // retries, gets a new token.
        String timestamp = String.valueOf(System.currentTimeMillis());
        String deviceType = "ANDROID";
        boolean bindDevice = sp.getBoolean("bindDevice", false);
        // Once the flag is true, no request is made, even for a different client id.
        if (bindDevice) {
            return;
        }
        // A new Retrofit service proxy is created for each attempt.
        ApiService apiService = RetrofitUtils.create(ApiService.class);
        // The map holds the same five values later passed to the call; it is used only to compute
        // the token, so both must stay in step.
        Map<String, String> params = new HashMap<String, String>();
        params.put("phone", phone);
        params.put("deviceType", deviceType);
        params.put("cid", cid);
        params.put("appKey", key);
        params.put("timestamp", timestamp);
        // The token is derived by SecurityUtils from exactly these five entries.
        String token = SecurityUtils.getToken(params);
        // Retrofit 1 async call: the Callback runs later, on the main thread, with either success
        // or failure.
        apiService.bindDevice(phone, deviceType, cid, key, timestamp, token, new Callback<ApiResult>() {
            @Override
            public void success(ApiResult apiResult, Response response) {
                // A null result or a non-zero code is neither recorded nor retried; the next
                // client-id delivery will try again.
                if (apiResult != null && apiResult.code == 0) {
                    //绑定成功
                    SharedPreferences.Editor editor = sp.edit();
                    // Persisting the flag is what stops later registrations through the early
                    // return above.
                    editor.putBoolean("bindDevice", true);
                    // The flag is written through SharedPreferencesCompat, not with a direct apply().
                    SharedPreferencesCompat.EditorCompat.getInstance().apply(editor);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                //失败重试：回调在主线程，延时一秒再试，不阻塞界面
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The retry re-reads the flag and builds a new timestamp and token, so a
                        // bind that succeeded meanwhile stops the chain.
                        bindDevice(context, cid);
                    }
                }, 1 * 1000);
            }
        });
    }
}
