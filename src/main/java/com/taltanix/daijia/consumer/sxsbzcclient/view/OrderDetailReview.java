/*
 * Opened with orderId and orderType extras for a finished order.
 */
package com.taltanix.daijia.consumer.sxsbzcclient.view;

public class OrderDetailReview extends BaseActivity {
}
