/*
 * A screen that adds nothing to BaseActivity.
 */
package com.taltanix.daijia.consumer.sxsbzcclient.view;

public class LoginActivity extends BaseActivity {
}
