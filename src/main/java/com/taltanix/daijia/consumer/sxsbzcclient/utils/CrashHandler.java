/*
 * Installs itself as the process's default uncaught-exception handler. It logs each crash with the
 * package and thread name, then passes the crash on to the handler that was in place before it.
 */
package com.taltanix.daijia.consumer.sxsbzcclient.utils;

import android.app.Application;
import android.util.Log;

/**
 * 未捕获异常处理：记录崩溃，再交给原来的处理器
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private final Application application;
    private final Thread.UncaughtExceptionHandler mDefaultHandler;

    public CrashHandler(Application application) {
        this.application = application;
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        //每个界面都会创建，只保留最初的处理器
        mDefaultHandler = current instanceof CrashHandler ? ((CrashHandler) current).mDefaultHandler : current;
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        Log.e("CrashHandler", application.getPackageName() + " crashed in " + thread.getName(), ex);
        // With no earlier handler, the crash is only logged.
        if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, ex);
        }
    }
}
