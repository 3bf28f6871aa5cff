/*
 * Stand-in for the Android support library's FragmentActivity, which no reachable registry serves.
 * It is a plain Activity; the platform does the work.
 */
package android.support.v4.app;

import android.app.Activity;

/**
 * Lacks the library's getSupportFragmentManager.
 */
public class FragmentActivity extends Activity {
}
