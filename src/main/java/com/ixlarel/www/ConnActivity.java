/*
 * Hosts the DCloud runtime in webview mode: an empty FrameLayout is handed to WebviewModeListener,
 * which places the runtime's web view into it, and that same layout becomes the screen's content.
 */
package com.ixlarel.www;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

import io.dcloud.EntryProxy;
import io.dcloud.feature.internal.sdk.SDK;

/**
 * 测量完成后的数据页面（webview模式）
 */
public class ConnActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout rootView = new FrameLayout(this);
        WebviewModeListener wm = new WebviewModeListener(this, rootView);
        // The saved state is passed on so the runtime can restore itself after the activity is
        // recreated.
        EntryProxy.init(this, wm).onCreate(this, savedInstanceState, SDK.IntegratedMode.WEBVIEW, null);
        setContentView(rootView);
    }
}
