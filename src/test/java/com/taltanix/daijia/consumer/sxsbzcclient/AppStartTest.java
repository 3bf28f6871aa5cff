/*
 * Checks under Robolectric that the manifest makes App the application class and that App.me
 * returns it. It also checks that the launcher intent targets AgreementActivity, which starts up
 * as a BaseActivity.
 */
package com.taltanix.daijia.consumer.sxsbzcclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.taltanix.daijia.consumer.sxsbzcclient.app.App;
import com.taltanix.daijia.consumer.sxsbzcclient.view.AgreementActivity;
import com.taltanix.daijia.consumer.sxsbzcclient.view.BaseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void startsTheLauncherScreenFromTheManifest() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof App);
        // This holds only because Application.onCreate has already stored the instance before the
        // test body runs.
        assertEquals(RuntimeEnvironment.getApplication(), App.me());
        Intent launch = App.me().getPackageManager().getLaunchIntentForPackage(App.me().getPackageName());
        assertEquals(AgreementActivity.class.getName(), launch.getComponent().getClassName());
        // setup drives the activity through create, start and resume, so a crash in any of those
        // steps fails the test.
        Activity screen = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        assertTrue(screen instanceof BaseActivity);
    }
}
