/*
 * Stand-in for the io.dcloud HTML5 runtime (a host program, not served by any registry):
 * hears a page's states: -1 before it loads, 1 once it has loaded; pArgs is the IWebview.
 */
package io.dcloud.common.DHInterface;

public interface IWebviewStateListener {
    Object onCallBack(int pType, Object pArgs);
}
