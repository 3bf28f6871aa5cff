/*
 * Opened with orderId and orderType extras for an accepted or arrived order.
 */
package com.taltanix.daijia.consumer.sxsbzcclient.view;

public class OrderDetailRunning extends BaseActivity {
}
