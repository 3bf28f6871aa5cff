/*
 * Returns the running application cast to App, and gives access to its private "em" preferences
 * store.
 */
package com.taltanix.daijia.consumer.sxsbzcclient.app;

import android.content.SharedPreferences;

public class App extends Application {

    public static App me() {
        return (App) getContext();
    }

    /**
     * 应用的偏好设置 "em"
     */
    public SharedPreferences getSharedPreferences() {
        return getSharedPreferences("em", MODE_PRIVATE);
    }
}
