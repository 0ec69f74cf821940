/*
 * Stand-in for the io.dcloud HTML5 runtime (a host program, not served by any registry):
 * a native plug-in ("feature") that a page calls by action name.
 */
package io.dcloud.common.DHInterface;

public interface IFeature {
    void init(AbsMgr pFeatureMgr, String pFeatureName);

    void dispose(String pAppid);

    /** pJsArgs holds the JSON text of each argument the page passed. */
    String execute(IWebview pWebViewImpl, String pActionName, String[] pJsArgs);
}
