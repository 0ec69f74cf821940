/*
 * Empty subclass; every behaviour comes from AbsSinaCallbackActivity.
 */
package com.ixlarel.www;

import io.dcloud.share.sina.AbsSinaCallbackActivity;

public class SinaCallbackActivity extends AbsSinaCallbackActivity {

}
