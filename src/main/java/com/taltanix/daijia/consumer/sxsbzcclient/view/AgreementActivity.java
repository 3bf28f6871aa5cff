/*
 * The launcher screen; all its behaviour comes from BaseActivity.
 */
package com.taltanix.daijia.consumer.sxsbzcclient.view;

public class AgreementActivity extends BaseActivity {
}
