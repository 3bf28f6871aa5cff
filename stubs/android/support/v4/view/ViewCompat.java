/*
 * Stand-in for the Android support library's ViewCompat: the member this app calls, handed on to
 * the platform's View.
 */
package android.support.v4.view;

import android.view.View;

public class ViewCompat {

    public static void setFitsSystemWindows(View view, boolean fitSystemWindows) {
        view.setFitsSystemWindows(fitSystemWindows);
    }
}
