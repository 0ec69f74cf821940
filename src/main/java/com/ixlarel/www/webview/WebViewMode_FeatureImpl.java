/*
 * Handles calls coming from a webview's JavaScript. The action "test" returns a fixed string
 * wrapped as a JS value, and any other action returns null. init and dispose do nothing.
 */
package com.ixlarel.www.webview;

import io.dcloud.common.DHInterface.AbsMgr;
import io.dcloud.common.DHInterface.IFeature;
import io.dcloud.common.DHInterface.IWebview;
import io.dcloud.common.util.JSUtil;

public class WebViewMode_FeatureImpl implements IFeature {
    @Override
    public void init(AbsMgr pFeatureMgr, String pFeatureName) {
    }

    @Override
    public void dispose(String pAppid) {
    }

    @Override
    public String execute(IWebview pWebViewImpl, String pActionName, String[] pJsArgs) {
        if ("test".equals(pActionName)) {
            return test();
        } else {
            return null;
        }
    }

    private String test() {
        // wrapJsVar turns the Java string into a value the JavaScript caller receives.
        return JSUtil.wrapJsVar("xxxxxxxxxx");
    }
}
