/*
 * Stand-in for the io.dcloud HTML5 runtime (a host program, not served by any registry):
 * a page of the runtime, held in an Android WebView.
 */
package io.dcloud.common.DHInterface;

import android.view.View;
import android.webkit.WebView;

public interface IWebview {
    IFrameView obtainFrameView();

    WebView obtainWebview();

    void onRootViewGlobalLayout(View pRootView);
}
