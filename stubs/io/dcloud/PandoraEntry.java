/*
 * Stand-in for the io.dcloud HTML5 runtime (a host program, not served by any registry):
 * its entry activity. It runs the app that ships in assets/apps/<package>/www, showing its page,
 * and hands the activity results to the listeners that the app registered.
 */
package io.dcloud;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

import io.dcloud.common.DHInterface.IApp;
import io.dcloud.common.DHInterface.ISysEventListener;
import io.dcloud.common.DHInterface.IWebview;
import io.dcloud.common.DHInterface.IWebviewStateListener;
import io.dcloud.feature.internal.sdk.SDK;

import java.util.ArrayList;
import java.util.List;

public class PandoraEntry extends Activity implements IApp {
    private static final String PAGE = "dxs-shuju.html";
    private static IApp currentApp;
    private final List<ISysEventListener> resultListeners = new ArrayList<>();

    public static IApp currentApp() {
        return currentApp;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        currentApp = this;
        final FrameLayout rootView = new FrameLayout(this);
        setContentView(rootView);
        String url = "file:///android_asset/apps/" + getPackageName() + "/www/" + PAGE;
        SDK.createWebview(this, url, getPackageName(), new IWebviewStateListener() {
            @Override
            public Object onCallBack(int pType, Object pArgs) {
                if (pType == -1) {
                    SDK.attach(rootView, (IWebview) pArgs);
                }
                return null;
            }
        });
    }

    @Override
    public void registerSysEventListener(ISysEventListener pListener, ISysEventListener.SysEventType pEventType) {
        // The event type is ignored, so in this stub every listener hears every activity result.
        // The DCloud runtime, unlike this stub, calls a listener only for the event type it
        // registered for.
        resultListeners.add(pListener);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        for (ISysEventListener listener : resultListeners) {
            listener.onExecute(ISysEventListener.SysEventType.onActivityResult, new Object[]{requestCode, resultCode, data});
        }
    }
}
