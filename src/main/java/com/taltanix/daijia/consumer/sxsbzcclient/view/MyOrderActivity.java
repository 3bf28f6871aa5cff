/*
 * An order screen whose onRefresh rebuilds it in place rather than starting another one.
 */
package com.taltanix.daijia.consumer.sxsbzcclient.view;

public class MyOrderActivity extends BaseActivity {

    /**
     * 订单有变化时重新加载界面
     */
    public void onRefresh() {
        recreate();
    }
}
