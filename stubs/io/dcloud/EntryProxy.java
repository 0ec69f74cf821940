/*
 * Stand-in for the io.dcloud HTML5 runtime (a host program, not served by any registry):
 * its documented entry for the webview mode. Starting it tells the listener that the core
 * is ready and then that it has finished starting.
 */
package io.dcloud;

import android.app.Activity;
import android.os.Bundle;

import io.dcloud.common.DHInterface.ICore;
import io.dcloud.feature.internal.sdk.SDK;

public class EntryProxy implements ICore {
    private final ICore.ICoreStatusListener listener;

    private EntryProxy(ICore.ICoreStatusListener listener) {
        this.listener = listener;
    }

    public static EntryProxy init(Activity pActivity, ICore.ICoreStatusListener pListener) {
        return new EntryProxy(pListener);
    }

    /** pSplashView: the splash view the runtime may show, which this stand-in never does. */
    public void onCreate(Activity pActivity, Bundle pSavedInstanceState, SDK.IntegratedMode pMode, Object pSplashView) {
        listener.onCoreReady(this);
        listener.onCoreInitEnd(this);
    }
}
