/*
 * Stand-in for the io.dcloud HTML5 runtime (a host program, not served by any registry):
 * turns native values into JavaScript and calls the page back.
 */
package io.dcloud.common.util;

import io.dcloud.common.DHInterface.IWebview;

import org.json.JSONArray;
import org.json.JSONObject;

public class JSUtil {
    public static final int OK = 1;

    /** Runs, in the page, the callback that the page registered under pCallbackId. */
    public static void execCallback(IWebview pWebview, String pCallbackId, JSONArray pMessage, int pStatus, boolean pKeepCallback) {
        pWebview.obtainWebview().loadUrl("javascript:window.__nativeCallback(" + JSONObject.quote(pCallbackId) + ","
                + pStatus + "," + pMessage + "," + pKeepCallback + ")");
    }

    public static String wrapJsVar(String pValue) {
        return wrapJsVar(pValue, true);
    }

    /** A quoted JavaScript string, or, when pIsString is false, the text as it is. */
    public static String wrapJsVar(String pValue, boolean pIsString) {
        return pIsString ? JSONObject.quote(pValue) : pValue;
    }

    public static String wrapJsVar(JSONObject pValue) {
        return String.valueOf(pValue);
    }
}
