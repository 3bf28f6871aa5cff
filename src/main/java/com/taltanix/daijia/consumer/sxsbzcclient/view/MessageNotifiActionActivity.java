/*
 * Opened for both notices and activities; its boolean extra "message" tells the two apart.
 */
package com.taltanix.daijia.consumer.sxsbzcclient.view;

public class MessageNotifiActionActivity extends BaseActivity {
}
