/*
 * Contract for views: show and hide loading, show a message, and close the screen.
 */
package com.taltanix.daijia.consumer.sxsbzcclient.viewInterface;

import android.content.Context;

public interface BaseViewInterface {
    void showLoading(Context context);

    void hideLoading(Context context);

    void showMessage(Context context, String msg);

    void finishActivity();
}
