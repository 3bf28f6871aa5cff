/*
 * Drives BaseActivity through a PostPaid screen under Robolectric and checks its effects from
 * outside. It looks at broadcast receivers on the application, the AppManager's current activity,
 * the crash handler, dialogs, toasts, views added to the content frame, window flags, permission
 * requests and started intents. Each test starts from openScreen, and findText reaches text the
 * screen adds to the content frame.
 */
package com.taltanix.daijia.consumer.sxsbzcclient.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.taltanix.daijia.consumer.sxsbzcclient.PushHost;
import com.taltanix.daijia.consumer.sxsbzcclient.R;
import com.taltanix.daijia.consumer.sxsbzcclient.adapter.AppManager;
import com.taltanix.daijia.consumer.sxsbzcclient.app.App;
import com.taltanix.daijia.consumer.sxsbzcclient.utils.CrashHandler;
import com.taltanix.daijia.consumer.sxsbzcclient.widget.ProgressHUD;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {
    /**
     * Broadcast actions BaseActivity listens for only while visible: each must have a receiver on
     * the application after setup and none after stop.
     */
    private static final String[] ACTIONS = {BaseActivity.NEW_NOTICE_ARRIVED, BaseActivity.NEW_ACTIVITY_ARRIVED,
            BaseActivity.ORDER_ACCEPT, BaseActivity.ORDER_ARRIVE, BaseActivity.ORDER_CONFIRM,
            BaseActivity.ORDER_CANCEL, BaseActivity.ORDER_FINISHED};

    private final Application app = PushHost.app();
    private ActivityController<PostPaid> controller;
    private BaseActivity screen;
    private ViewGroup content;

    @Before
    public void openScreen() {
        // setup() runs create, start, postCreate, resume and visible, so every test starts from a
        // resumed screen; content is the android.R.id.content frame.
        controller = Robolectric.buildActivity(PostPaid.class).setup();
        screen = controller.get();
        content = screen.findViewById(Window.ID_ANDROID_CONTENT);
    }

    /**
     * Depth-first search for the first TextView whose text equals the given text, Buttons included
     * since Button extends TextView; null when none matches. A matching subtree is searched twice,
     * once to test and once to return.
     */
    private static TextView findText(ViewGroup group, String text) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof TextView && text.equals(((TextView) child).getText().toString())) {
                return (TextView) child;
            }
            if (child instanceof ViewGroup && findText((ViewGroup) child, text) != null) {
                return findText((ViewGroup) child, text);
            }
        }
        return null;
    }

    @Test
    public void receiversAndAppManagerFollowTheScreen() {
        assertSame(screen, AppManager.getAppManager().currentActivity());
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler);
        for (String action : ACTIONS) {
            assertTrue(action, shadowOf(app).hasReceiverForIntent(new Intent(action)));
        }
        // Receivers must be gone by onStop, since destroy only comes after this check.
        controller.pause().stop();
        for (String action : ACTIONS) {
            assertFalse(action, shadowOf(app).hasReceiverForIntent(new Intent(action)));
        }
        controller.destroy();
        // Destroy must drop the screen from AppManager; this check also passes when
        // currentActivity() returns null.
        assertFalse(screen == AppManager.getAppManager().currentActivity());
    }

    @Test
    public void loadingMessageAndClosing() {
        screen.showLoading(screen);
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading instanceof ProgressHUD && loading.isShowing());
        assertEquals(app.getString(R.string.please_wait), ((TextView) loading.findViewById(R.id.message)).getText().toString());
        screen.hideLoading(screen);
        assertFalse(loading.isShowing());
        // A second showLoading must reuse the first ProgressHUD instead of building a new one, as
        // assertSame checks.
        screen.showLoading(screen);
        assertSame(loading, ShadowDialog.getLatestDialog());
        assertTrue(loading.isShowing());

        screen.showMessage(screen, "已提交");
        assertEquals("已提交", ShadowToast.getTextOfLatestToast());

        screen.finishActivity();
        assertTrue(screen.isFinishing());
        BaseActivity other = Robolectric.buildActivity(LoginActivity.class).setup().get();
        other.backAction(null);
        assertTrue(other.isFinishing());
    }

    @Test
    public void snackBarShowsTheMessageUntilTapped() {
        screen.snackBarShow("已复制");
        TextView bar = findText(content, "已复制");
        // The color is read from the text view's own background, which must be a ColorDrawable or
        // the cast throws.
        assertEquals(app.getResources().getColor(R.color.sb__snack_bkgnd), ((ColorDrawable) bar.getBackground()).getColor());
        // Tapping the text itself, not an action button, must remove it from the content frame.
        bar.performClick();
        assertNull(findText(content, "已复制"));
    }

    @Test
    public void stateBarIsTranslucentAndContentFits() {
        View child = new View(screen);
        // The child is added before setStateBar because the fits-system-windows check is made on
        // it.
        content.addView(child);
        screen.setStateBar();
        assertTrue((screen.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS) != 0);
        assertTrue(child.getFitsSystemWindows());
    }

    @Test
    public void permissionBranches() {
        // One-element array so the anonymous callback can set a flag the test reads afterwards.
        final boolean[] accepted = {false};
        BaseActivity.PermissionCallback callback = new BaseActivity.PermissionCallback() {
            @Override
            public void perAccept() {
                accepted[0] = true;
            }
        };
        String[] camera = {Manifest.permission.CAMERA};

        // 拒绝过，需要说明：提示条的确定再申请
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        screen.myCheckPermission(camera, "需要相机", "相机被拒绝", 7, content, callback);
        // With a rationale due, nothing is requested until the ensure button is tapped; searching
        // inside the rationale text's parent picks that bar's button and no other.
        assertNull(shadowOf(screen).getLastRequestedPermission());
        findText((ViewGroup) findText(content, "需要相机").getParent(), app.getString(R.string.ensure)).performClick();
        assertEquals(7, shadowOf(screen).getLastRequestedPermission().requestCode);

        // 第一次拒绝：直接申请并记下
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, false);
        screen.myCheckPermission(camera, "需要相机", "相机被拒绝", 8, content, callback);
        assertEquals(8, shadowOf(screen).getLastRequestedPermission().requestCode);
        // The request goes out at once, and a flag keyed by the request code (here 8) is stored
        // for later calls with that code.
        assertTrue(App.me().getSharedPreferences().getBoolean("notFirstLocPer8", false));

        // 以后再拒绝：确定打开应用设置
        screen.myCheckPermission(camera, "需要相机", "相机被拒绝", 8, content, callback);
        TextView refused = findText(content, "相机被拒绝");
        assertNotNull(refused);
        findText((ViewGroup) refused.getParent(), app.getString(R.string.ensure)).performClick();
        Intent settings = shadowOf(screen).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + app.getPackageName(), settings.getDataString());
        assertFalse(accepted[0]);

        // 已授权
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // Once granted, perAccept must already have run when myCheckPermission returns.
        screen.myCheckPermission(camera, "需要相机", "相机被拒绝", 9, content, callback);
        assertTrue(accepted[0]);
    }
}
