/*
 * Stand-in for the io.dcloud HTML5 runtime (a host program, not served by any registry):
 * makes pages in WebViews, attaches them and tells the current app.
 */
package io.dcloud.feature.internal.sdk;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import io.dcloud.PandoraEntry;
import io.dcloud.common.DHInterface.IApp;
import io.dcloud.common.DHInterface.IFrameView;
import io.dcloud.common.DHInterface.IWebview;
import io.dcloud.common.DHInterface.IWebviewStateListener;

public class SDK {
    public enum IntegratedMode {
        WEBVIEW
    }

    public static IApp obtainCurrentApp() {
        return PandoraEntry.currentApp();
    }

    /** Makes a page for pUrl: the listener hears -1 before it loads and 1 once it has finished. */
    public static IWebview createWebview(Activity pActivity, String pUrl, String pAppid, final IWebviewStateListener pListener) {
        final WebView webView = new WebView(pActivity);
        webView.getSettings().setJavaScriptEnabled(true);
        final IWebview page = new Page(webView);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                pListener.onCallBack(1, page);
            }
        });
        pListener.onCallBack(-1, page);
        webView.loadUrl(pUrl);
        return page;
    }

    public static void attach(ViewGroup pRootView, IWebview pWebview) {
        pRootView.addView(pWebview.obtainFrameView().obtainMainView(),
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private static class Page implements IWebview, IFrameView {
        private final WebView webView;

        Page(WebView webView) {
            this.webView = webView;
        }

        @Override
        public IFrameView obtainFrameView() {
            return this;
        }

        @Override
        public View obtainMainView() {
            return webView;
        }

        @Override
        public WebView obtainWebview() {
            return webView;
        }

        @Override
        public void onRootViewGlobalLayout(View pRootView) {
            // the page fills its root, so a new root layout needs nothing more here
        }
    }
}
