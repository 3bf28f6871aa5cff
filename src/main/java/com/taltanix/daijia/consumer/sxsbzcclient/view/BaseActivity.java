/*
 * Base screen that the app's activities extend: while it is started it listens for seven push
 * broadcasts and turns each into a dialog that routes to an order, payment, message, agreement or
 * login screen. onStart creates and registers the receivers, and onStop unregisters the same
 * instances, so a push arriving while the screen is stopped is not shown by it. Three of the order
 * receivers and the pay-complete receiver share the alertDialog field, so each new one closes the
 * previous one first. It also offers a reusable loading HUD, a snackbar, a private preferences
 * file and a runtime permission helper. onCreate and onDestroy add this screen to and remove it
 * from AppManager.
 */
package com.taltanix.daijia.consumer.sxsbzcclient.view;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.os.Parcelable;
import android.provider.Settings;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.taltanix.daijia.consumer.sxsbzcclient.R;
import com.taltanix.daijia.consumer.sxsbzcclient.adapter.AppManager;
import com.taltanix.daijia.consumer.sxsbzcclient.app.Api;
import com.taltanix.daijia.consumer.sxsbzcclient.app.App;
import com.taltanix.daijia.consumer.sxsbzcclient.app.Application;
import com.taltanix.daijia.consumer.sxsbzcclient.data.ShenBuOrder;
import com.taltanix.daijia.consumer.sxsbzcclient.snackbar.SnackBar;
import com.taltanix.daijia.consumer.sxsbzcclient.utils.CrashHandler;
import com.taltanix.daijia.consumer.sxsbzcclient.utils.ToastUtil;
import com.taltanix.daijia.consumer.sxsbzcclient.utils.Utils;
import com.taltanix.daijia.consumer.sxsbzcclient.viewInterface.BaseViewInterface;
import com.taltanix.daijia.consumer.sxsbzcclient.widget.ProgressHUD;
import com.google.gson.Gson;
import com.google.gson.JsonElement;

public class BaseActivity extends FragmentActivity implements BaseViewInterface,SnackBar.OnMessageClickListener {

    String message = "";
    /**
     * Set in onCreate by casting the global context to the app's Application class; it is also
     * passed to CrashHandler there.
     */
    protected Application mApp;
    /**
     * Holds only the most recent snackbar from snackBarShow, so onMessageClick can clear and hide
     * it.
     */
    SnackBar snackBar;
    /**
     * Created lazily by the first showLoading call and then reused, so only one HUD per activity
     * ever exists.
     */
    ProgressHUD dialog;
    /**
     * The latest dialog from the pay-complete, confirm, arrive or accept receivers; each of them
     * dismisses it before replacing it, so at most one such dialog stays open. Cancel, notice and
     * activity dialogs are not stored here and are never dismissed by the others.
     */
    AlertDialog alertDialog;
    /**
     * Filled by the success callback of findOne with the parsed order plus the requested type.
     */
    private ShenBuOrder mOder;
    /**
     * Each call builds a new SnackBar and overwrites the stored reference; 2000 fits in a short
     * (max 32767), so the cast keeps the value.
     */
    public void snackBarShow(String message){
        snackBar = new SnackBar.Builder(this)
                .withOnClickListener(this)
                .withMessage(message)
                .withStyle(SnackBar.Style.DEFAULT)
                .withBackgroundColorId(R.color.sb__snack_bkgnd)
                .withDuration((short) 2000)
                .show();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    protected void setStateBar() {
        // TargetApi only silences lint, so this runtime check is what keeps API levels below 21
        // from using these window calls.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            ViewGroup mContentView = findViewById(Window.ID_ANDROID_CONTENT);
            View mChildView = mContentView.getChildAt(0);
            if (mChildView != null) {
                // Marking the root layout fitsSystemWindows pads it below the now translucent
                // status bar, so content is not drawn under it.
                ViewCompat.setFitsSystemWindows(mChildView, true);
            }
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with removeActivity in onDestroy; skipping either would leave AppManager's list
        // out of step with live screens.
        AppManager.getAppManager().addActivity(this);
        mApp = (Application) Application.getContext();
        new CrashHandler(mApp);
    }

    /**
     * Fresh receiver instances are made on every start and stored in fields, so onStop can
     * unregister exactly these objects.
     */
    @Override
    protected void onStart() {
        super.onStart();
        //消息推送广播接收者
        newNoticeReceiver = new NewNoticeBroadcastReceiver();
        IntentFilter noticeIntentFilter = new IntentFilter(NEW_NOTICE_ARRIVED);
        // Passing PUSH_PERMISSION as the broadcast permission delivers only broadcasts whose
        // sender holds it; the null handler makes onReceive run on the main thread, which the
        // dialog code below relies on.
        registerReceiver(newNoticeReceiver, noticeIntentFilter, PUSH_PERMISSION, null);

        newActivityReceiver = new NewActivityBroadcastReceiver();
        IntentFilter newActivityIntentFilter = new IntentFilter(NEW_ACTIVITY_ARRIVED);
        registerReceiver(newActivityReceiver, newActivityIntentFilter, PUSH_PERMISSION, null);

        orderAcceptReceiver = new OrderAcceptBroadcastReceiver();
        IntentFilter orderAcceptFilter = new IntentFilter(ORDER_ACCEPT);
        registerReceiver(orderAcceptReceiver,orderAcceptFilter, PUSH_PERMISSION, null);

        orderArriveReceiver = new OrderArriveBroadcastReceiver();
        IntentFilter orderArriveFilter = new IntentFilter(ORDER_ARRIVE);
        registerReceiver(orderArriveReceiver,orderArriveFilter, PUSH_PERMISSION, null);

        orderConfirmBroadcastReceiver = new OrderConfirmBroadcastReceiver();
        IntentFilter orderConfirmFilter = new IntentFilter(ORDER_CONFIRM);
        registerReceiver(orderConfirmBroadcastReceiver,orderConfirmFilter, PUSH_PERMISSION, null);

        orderCancelBroadcastReceiver = new OrderCancelBroadcastReceiver();
        IntentFilter orderCancelFilter = new IntentFilter(ORDER_CANCEL);
        registerReceiver(orderCancelBroadcastReceiver,orderCancelFilter, PUSH_PERMISSION, null);

        orderPayCompleteReceiver = new OrderPayCompleteReceiver();
        IntentFilter orderPayFilter = new IntentFilter(ORDER_FINISHED);
        registerReceiver(orderPayCompleteReceiver,orderPayFilter, PUSH_PERMISSION, null);
    }

    /**
     * Maps type 0 to 3 to one lookup endpoint each; any other type sends no request and shows no
     * loading HUD.
     */
    private void findOnOrder(long orderID,int type) {

        if (type==0){
            findOne("http://wx.service.example/api/daijia/findOne?", orderID,type);
        }else if (type==1){
            findOne("http://wx.service.example/api/zhuanche/findOne?", orderID,type);
        }else if (type==2){
            findOne("http://wx.service.example/api/freight/findByOrderId?", orderID,type);
        }else if (type==3) {
            findOne("http://wx.service.example/api/errand/v2/orders/findOne?", orderID, type);
        }
    }

    /**
     * 重新请求订单
     */
    private void findOne(String urlHost, long orderId, final int type) {

        // Shown before the asynchronous request starts, using this activity as the HUD context.
        showLoading(BaseActivity.this);

        Api.getInstance().findOne(urlHost, orderId, new Api.ApiCallbackJson1() {

            @Override
            public void doSuccess(JsonElement data) {
                Gson g = new Gson();
                // Gson turns the returned JSON tree into a ShenBuOrder; the requested type is then
                // written onto it, so callers know which endpoint produced it.
                mOder = g.fromJson(data, ShenBuOrder.class);

                mOder.setType(type);
            }

            @Override
            public void doError(String message) {
                Message m = new Message();
                m.what = 15;
                m.obj = message;
            }

            @Override
            public void connErr() {
                Message m = new Message();
                m.what = 15;
                m.obj = getResources().getString(R.string.conn_error);
            }
        });
    }

    public SharedPreferences getMyPreferences() {
        // Private file "em"; the notice and activity receivers read its "login" and "isAgreed"
        // flags, and both default to false when absent.
        return getSharedPreferences("em", MODE_PRIVATE);
    }

    @SuppressLint("CommitPrefEdits")
    public SharedPreferences.Editor getPreferencesEditor() {
        return getMyPreferences().edit();
    }

    @Override
    public void showLoading(Context context) {
        // Skipped while the activity is finishing, so no window is attached to a screen that is
        // going away.
        if (!isFinishing()) {
            // Only the first call's context is used to build the HUD; later calls reshow that same
            // HUD and ignore their context.
            if (dialog == null) {
                dialog = ProgressHUD.show(context, getResources().getString(R.string.please_wait), false, true, null);
            } else if (!dialog.isShowing()) {
                dialog.show();
            }
        }
    }

    @Override
    public void hideLoading(Context context) {
        // Dismiss keeps the HUD object for reuse by the next showLoading; the context argument is
        // not used.
        if (dialog != null && dialog.isShowing() && !isFinishing()) {
            dialog.dismiss();
        }
    }

    @Override
    public void showMessage(Context context, String msg) {
        ToastUtil.showMessage(context, msg);
    }

    @Override
    public void finishActivity() {
        // Lets code that only holds a BaseViewInterface close this screen.
        finish();
    }

    @Override
    public void onMessageClick(Parcelable token) {
        // The click token is ignored; any tap on the snackbar clears and hides the last one shown.
        if (snackBar != null) {
            snackBar.clear();
            snackBar.hide();
        }
    }


    /**
     * Assigned anew in every onStart and read in onStop; they are protected so subclasses can
     * reach the live instances.
     */
    protected NewNoticeBroadcastReceiver newNoticeReceiver;
    protected NewActivityBroadcastReceiver newActivityReceiver;
    protected OrderAcceptBroadcastReceiver orderAcceptReceiver;
    protected OrderArriveBroadcastReceiver orderArriveReceiver;
    protected OrderConfirmBroadcastReceiver orderConfirmBroadcastReceiver;
    protected OrderCancelBroadcastReceiver orderCancelBroadcastReceiver;
    protected OrderPayCompleteReceiver orderPayCompleteReceiver;

    //订单取消
    public static final String ORDER_CANCEL = "com.taltanix.daijia.consumer.sxsbzcclient.view.activity.ORDER_CANCEL";
    //订单接单
    public static final String ORDER_ACCEPT = "com.taltanix.daijia.consumer.sxsbzcclient.view.activity.ORDER_ACCEPT";
    //司机到达
    public static final String ORDER_ARRIVE = "com.taltanix.daijia.consumer.sxsbzcclient.view.activity.ORDER_ARRIVE";
    //订单确认
    public static final String ORDER_CONFIRM = "com.taltanix.daijia.consumer.sxsbzcclient.view.activity.ORDER_CONFIRM";
    //订单支付完成
    public static final String ORDER_FINISHED = "com.taltanix.daijia.consumer.sxsbzcclient.view.activity.ORDER_FINISHED";
    //消息推送
    public static final String NEW_NOTICE_ARRIVED = "com.taltanix.daijia.consumer.sxsbzcclient.view.activity.NEW_NOTICE_ARRIVED";
    //活动推送
    public static final String NEW_ACTIVITY_ARRIVED = "com.taltanix.daijia.consumer.sxsbzcclient.view.activity.NEW_ACTIVITY_ARRIVED";
    //只收本应用发出的推送广播（签名级权限，见 AndroidManifest.xml）
    public static final String PUSH_PERMISSION = "com.taltanix.daijia.consumer.sxsbzcclient.permission.PUSH_BROADCAST";



    /**
     * Shows a non-cancelable dialog (back does not close it) built from the title, message and
     * serviceType extras; it is not stored in alertDialog.
     */
    class OrderCancelBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(final Context context, Intent intent) {
            String title = intent.getStringExtra("title");
            String message = intent.getStringExtra("message");
            final String serviceType = intent.getStringExtra("serviceType");
            //构建一个对话框
            AlertDialog.Builder builder = new AlertDialog.Builder(BaseActivity.this);
            builder.setTitle(title);
            builder.setMessage(message);
            builder.setCancelable(false);
            builder.setPositiveButton(getResources().getString(R.string.ensure), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    MyOrderActivity myOrderActivity = null;
                    dialog.dismiss();

                    // Utils reports the foreground activity as a fully qualified class name, which
                    // is compared below with literal names.
                    String currentActivityName = Utils.getCurrentActivityName(context);
                    // A screen that is not the order list opens MyOrderActivity with the
                    // serviceType; if this screen already is that list, it refreshes in place
                    // instead of stacking a second copy.
                    if (!(BaseActivity.this instanceof MyOrderActivity)) {
                        Intent mainIntent = new Intent(context, MyOrderActivity.class);
                        mainIntent.putExtra("serviceType",serviceType);
                        startActivity(mainIntent);
                    } else {
                        myOrderActivity = (MyOrderActivity) BaseActivity.this;
                        myOrderActivity.onRefresh();
                    }
                    // finish closes the activity that owns this receiver, whichever it is, when
                    // the foreground screen is OrderDetailRunning.
                    if (currentActivityName.equals("com.taltanix.daijia.consumer.sxsbzcclient.view.OrderDetailRunning")) {

                        finish();
                    }
                }
            });
            // Declining only closes the dialog and leaves the user where they are.
            builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                }
            });

            builder.show();
        }

    }



    //订单支付完成
    class OrderPayCompleteReceiver extends BroadcastReceiver {

        /**
         * Replaces any tracked dialog with a pay-complete one; unlike the cancel and confirm
         * dialogs it stays cancelable.
         */
        @Override
        public void onReceive(final Context context, Intent intent) {
            if (alertDialog != null) {
                alertDialog.dismiss();
            }

            // Missing extras fall back to orderId 0 and orderType 0, and those values are
            // forwarded unchanged to the review screen.
            final Long orderID = intent.getLongExtra("orderId", 0L);
            String title = intent.getStringExtra("title");
            String message = intent.getStringExtra("message");
            final int type = intent.getIntExtra("orderType", 0);

            //构建一个对话框
            AlertDialog.Builder builder = new AlertDialog.Builder(BaseActivity.this);
            builder.setTitle(title);
            builder.setMessage(message);
            builder.setPositiveButton(getResources().getString(R.string.ensure), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();

                    String currentActivityName = Utils.getCurrentActivityName(context);
                    // OrderDetailReview is not reopened when the user is already on it or on
                    // PostPaid; from any other screen it is started with the order id and type.
                    if (!(currentActivityName.equals("com.taltanix.daijia.consumer.sxsbzcclient.view.OrderDetailReview")
                            || currentActivityName.equals("com.taltanix.daijia.consumer.sxsbzcclient.view.PostPaid"))) {

                        Intent oderAcceptIntent = new Intent();
                        oderAcceptIntent.setClass(BaseActivity.this, OrderDetailReview.class);

                        oderAcceptIntent.putExtra("orderId", orderID);
                        oderAcceptIntent.putExtra("orderType", type);
                        startActivity(oderAcceptIntent);
                    }

                }
            });
            //show
            alertDialog = builder.show();
        }
    }

    //订单确认
    class OrderConfirmBroadcastReceiver extends BroadcastReceiver {

        /**
         * Non-cancelable dialog that asks the user to go to payment for the confirmed order.
         */
        @Override
        public void onReceive(final Context context, Intent intent) {
            if (alertDialog != null) {
                alertDialog.dismiss();
            }
            String title = intent.getStringExtra("title");
            String message = intent.getStringExtra("message");
            final long orderId = intent.getLongExtra("orderId", 0);
            final int orderType = intent.getIntExtra("orderType", 0);
            //构建一个对话框
            AlertDialog.Builder builder = new AlertDialog.Builder(BaseActivity.this);
            builder.setTitle(title);
            builder.setMessage(message);
            builder.setCancelable(false);
            builder.setPositiveButton(getResources().getString(R.string.ensure), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    //当前的Activity的NAME

                    String currentActivityName = Utils.getCurrentActivityName(context);
                    // PostPaid is opened unless it is already in front, which avoids a duplicate
                    // payment screen.
                    if (!currentActivityName.equals("com.taltanix.daijia.consumer.sxsbzcclient.view.PostPaid")) {

                        Intent mainIntent = new Intent(context, PostPaid.class);
                        mainIntent.putExtra("orderId", orderId);
                        mainIntent.putExtra("orderType", orderType);
                        startActivity(mainIntent);
                    }
                    // After PostPaid starts, the running-order screen is no longer needed, so
                    // finish closes this activity when OrderDetailRunning is in front.
                    if (currentActivityName.equals("com.taltanix.daijia.consumer.sxsbzcclient.view.OrderDetailRunning")) {
                        finish();
                    }


                }
            });
            //返回
            builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();

                        // Declining also closes this activity when OrderDetailRunning is in front,
                        // so either button leaves that screen.
                        String currentActivityName = Utils.getCurrentActivityName(context);
                        if (currentActivityName.equals("com.taltanix.daijia.consumer.sxsbzcclient.view.OrderDetailRunning")) {
                            finish();
                        }
                }
            });
            //show
            alertDialog = builder.show();

        }
    }

    //司机到达
    class OrderArriveBroadcastReceiver extends BroadcastReceiver {

        /**
         * On confirm, both branches open OrderDetailRunning with the same orderId and orderType;
         * they differ only in whether this activity finishes first.
         */
        @Override
        public void onReceive(final Context context, Intent intent) {
            if (alertDialog != null) {
                alertDialog.dismiss();
            }
            final Long orderID = intent.getLongExtra("orderId", 0L);
            String title = intent.getStringExtra("title");
            String message = intent.getStringExtra("message");
            final int type = intent.getIntExtra("orderType", 0);

            //构建一个对话框
            AlertDialog.Builder builder = new AlertDialog.Builder(BaseActivity.this);
            builder.setTitle(title);
            builder.setMessage(message);
            builder.setPositiveButton(getResources().getString(R.string.ensure), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // When the running screen is already in front, finish marks it to close and
                    // the following startActivity still runs, so a fresh copy replaces it instead
                    // of stacking on it.
                    if(Utils.getCurrentActivityName(context).equals(
                            "com.taltanix.daijia.consumer.sxsbzcclient.view.OrderDetailRunning")){
                        Intent oderAcceptIntent = new Intent();
                        oderAcceptIntent.setClass(BaseActivity.this, OrderDetailRunning.class);
                        oderAcceptIntent.putExtra("orderId", orderID);
                        oderAcceptIntent.putExtra("orderType", type);
                        finish();
                        startActivity(oderAcceptIntent);
                    }else {
                        Intent oderAcceptIntent = new Intent();
                        oderAcceptIntent.setClass(BaseActivity.this, OrderDetailRunning.class);
                        oderAcceptIntent.putExtra("orderId", orderID);
                        oderAcceptIntent.putExtra("orderType", type);
                        startActivity(oderAcceptIntent);
                    }
                }
            });
            //show
            alertDialog = builder.show();
        }
    }

    /**
     * Same flow as the arrive receiver, running for the ORDER_ACCEPT action instead.
     */
    class OrderAcceptBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(final Context context, Intent intent) {
            if (alertDialog != null) {
                alertDialog.dismiss();
            }
            final Long orderID = intent.getLongExtra("orderId", 0L);
            String title = intent.getStringExtra("title");
            String message = intent.getStringExtra("message");
            final int type = intent.getIntExtra("orderType", 0);

            //构建一个对话框
            AlertDialog.Builder builder = new AlertDialog.Builder(BaseActivity.this);
            builder.setTitle(title);
            builder.setMessage(message);
            builder.setPositiveButton(getResources().getString(R.string.ensure), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // For example, with OrderDetailRunning in front for order 42, that screen
                    // closes and a new one opens for 42; from any other screen a new one is pushed
                    // on top.
                    if(Utils.getCurrentActivityName(context).equals(
                            "com.taltanix.daijia.consumer.sxsbzcclient.view.OrderDetailRunning")){
                        Intent oderAcceptIntent = new Intent();
                        oderAcceptIntent.setClass(BaseActivity.this, OrderDetailRunning.class);
                        oderAcceptIntent.putExtra("orderId", orderID);
                        oderAcceptIntent.putExtra("orderType", type);
                        finish();
                        startActivity(oderAcceptIntent);
                    }else {
                        Intent oderAcceptIntent = new Intent();
                        oderAcceptIntent.setClass(BaseActivity.this, OrderDetailRunning.class);
                        oderAcceptIntent.putExtra("orderId", orderID);
                        oderAcceptIntent.putExtra("orderType", type);
                        startActivity(oderAcceptIntent);
                    }
                }
            });
            //show
            alertDialog = builder.show();
        }
    }

    /**
     * Untracked, cancelable dialog for a promotion push; on confirm the user is routed by the
     * agreement and login flags, checked in that order.
     */
    class NewActivityBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String title = intent.getStringExtra("title");
            String message = intent.getStringExtra("message");
            //构建一个对话框
            AlertDialog.Builder builder = new AlertDialog.Builder(BaseActivity.this);
            builder.setTitle(title);
            builder.setMessage(message);
            builder.setPositiveButton(getResources().getString(R.string.ensure), new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    SharedPreferences sp = getMyPreferences();
                    boolean isLogin = sp.getBoolean("login", false);
                    boolean isAgreed = sp.getBoolean("isAgreed", false);
                    // Agreement is checked before login, so on a fresh install (both flags false)
                    // the user goes to AgreementActivity even if a login flag were present.
                    if (!isAgreed){
                        Intent intent = new Intent(BaseActivity.this, AgreementActivity.class);
                        BaseActivity.this.startActivity(intent);
                    }else {
                        if (isLogin) {
                            Intent messageAction = new Intent();
                            messageAction.setClass(BaseActivity.this, MessageNotifiActionActivity.class);
                            // false tells MessageNotifiActionActivity this came from an activity
                            // push; the notice receiver passes true.
                            messageAction.putExtra("message", false);
                            startActivity(messageAction);
                        } else {
                            Intent intent = new Intent();
                            intent.setClass(BaseActivity.this, LoginActivity.class);
                            BaseActivity.this.startActivity(intent);
                        }
                    }
                }
            }).show();
        }
    }

    /**
     * Same routing as the activity receiver, but it opens the message screen with "message" set to
     * true.
     */
    class NewNoticeBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String title = intent.getStringExtra("title");
            String message = intent.getStringExtra("message");
            //构建一个对话框
            AlertDialog.Builder builder = new AlertDialog.Builder(BaseActivity.this);
            builder.setTitle(title);
            builder.setMessage(message);
            builder.setPositiveButton(getResources().getString(R.string.ensure), new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    SharedPreferences sp = getMyPreferences();
                    boolean isLogin = sp.getBoolean("login", false);
                    boolean isAgreed = sp.getBoolean("isAgreed", false);
                    // A missing "isAgreed" key reads as false, so the agreement screen wins until
                    // that flag is written.
                    if (!isAgreed){
                        Intent intent = new Intent(BaseActivity.this, AgreementActivity.class);
                        BaseActivity.this.startActivity(intent);
                    }else {
                        if (isLogin) {
                            Intent messageAction = new Intent();
                            messageAction.setClass(BaseActivity.this, MessageNotifiActionActivity.class);
                            messageAction.putExtra("message", true);
                            startActivity(messageAction);
                        } else {
                            Intent intent = new Intent();
                            intent.setClass(BaseActivity.this, LoginActivity.class);
                            BaseActivity.this.startActivity(intent);
                        }
                    }
                }
            }).show();
        }
    }


    /**
     * Called only when every requested permission is already granted at check time; grants made
     * later through the system prompt do not reach it from this class.
     */
    public interface PermissionCallback {
        void perAccept();
    }

    @TargetApi(Build.VERSION_CODES.M)
    protected void myCheckPermission(final String[] permission, String shouldShowStr, String refuseStr, final int requestCode, View rootView, PermissionCallback callback) {
        // The loop ANDs all results: with two permissions, granted and denied, canNext ends false
        // and the request path runs for both.
        int[] per = new int[permission.length];
        boolean canNext = true;
        for (int i = 0; i < permission.length; i++) {
            per[i] = ContextCompat.checkSelfPermission(BaseActivity.this, permission[i]);
            canNext &= (per[i] == PackageManager.PERMISSION_GRANTED);
        }
        if (!canNext) {
            // Only the first permission's rationale flag is checked, so the order of the array
            // decides which message is shown.
            boolean shouldShow = ActivityCompat.shouldShowRequestPermissionRationale(BaseActivity.this, permission[0]);
            Log.e("shouldShow", shouldShow + "");
            //是否需要向用户说明权限用途
            if (shouldShow) {
                // The rationale snackbar asks again for the whole array with the same requestCode
                // once the user taps the action.
                Snackbar.make(rootView, shouldShowStr, Snackbar.LENGTH_LONG).setAction(R.string.ensure, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ActivityCompat.requestPermissions(BaseActivity.this, permission, requestCode);
                    }
                }).show();
            } else {
                // Uses the App preferences, not the "em" file; the key has the request code
                // appended, e.g. requestCode 100 gives "notFirstLocPer100", so each request code
                // is tracked on its own.
                SharedPreferences preferences = App.me().getSharedPreferences();
                SharedPreferences.Editor editor = preferences.edit();
                boolean notFirst = preferences.getBoolean("notFirstLocPer" + requestCode, false);
                // The rationale flag is false both before the first request and after "don't ask
                // again"; this stored flag tells them apart, and on a repeat the user is sent to
                // app settings.
                if (notFirst) {
                    Snackbar.make(rootView, refuseStr, Snackbar.LENGTH_LONG).setAction(R.string.ensure, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            //启动当前应用设置页面
                            PackageManager packageManager = BaseActivity.this.getPackageManager();

                            String packageName = "";
                            try {
                                PackageInfo packageInfo = packageManager.getPackageInfo(BaseActivity.this.getPackageName(), 0);
                                packageName = packageInfo.packageName;
                            } catch (PackageManager.NameNotFoundException e) {
                                e.printStackTrace();
                            }

                            // The "package:" URI is what ACTION_APPLICATION_DETAILS_SETTINGS
                            // expects in order to open this app's own settings page.
                            Uri packageURI = Uri.parse("package:" + packageName);
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
                            startActivity(intent);
                        }
                    }).show();
                } else {
                    requestPermissions(permission, requestCode);
                    // Written right after the first request, so the next denied check with the
                    // same request code takes the settings path.
                    editor.putBoolean("notFirstLocPer" + requestCode, true);
                    editor.apply();
                }
            }
        } else {
            callback.perAccept();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Unregisters the exact instances registered in onStart; unregisterReceiver throws
        // IllegalArgumentException for a receiver that is not registered, so the two methods must
        // stay in step.
        unregisterReceiver(newNoticeReceiver);
        unregisterReceiver(newActivityReceiver);
        unregisterReceiver(orderAcceptReceiver);
        unregisterReceiver(orderArriveReceiver);
        unregisterReceiver(orderConfirmBroadcastReceiver);
        unregisterReceiver(orderCancelBroadcastReceiver);
        unregisterReceiver(orderPayCompleteReceiver);
    }

    @Override
    protected void onDestroy() {
        // Done before super.onDestroy so AppManager drops this activity while it is still intact.
        AppManager.getAppManager().removeActivity(this);
        super.onDestroy();
    }


    /**
     * 返回按钮监听
     */
    public void backAction(View view) {
        // The clicked view is ignored; the (View) signature lets it serve as a click handler that
        // simply closes this screen.
        finish();
    }


}
