/*
 * Opened with orderId and orderType extras when a bill arrives for payment.
 */
package com.taltanix.daijia.consumer.sxsbzcclient.view;

public class PostPaid extends BaseActivity {
}
