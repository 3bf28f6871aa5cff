/*
 * Stores the application object in onCreate so static code can reach it. getContext returns null
 * until onCreate has run.
 */
package com.taltanix.daijia.consumer.sxsbzcclient.app;

import android.content.Context;

public class Application extends android.app.Application {

    private static Application instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    /**
     * 正在运行的应用
     */
    public static Context getContext() {
        return instance;
    }
}
