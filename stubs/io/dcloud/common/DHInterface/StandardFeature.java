/*
 * Stand-in for the io.dcloud HTML5 runtime (a host program, not served by any registry):
 * a plug-in whose actions are its public methods (IWebview, JSONArray), run by name.
 */
package io.dcloud.common.DHInterface;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONTokener;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class StandardFeature implements IFeature {
    private AbsMgr featureMgr;

    @Override
    public void init(AbsMgr pFeatureMgr, String pFeatureName) {
        featureMgr = pFeatureMgr;
    }

    @Override
    public void dispose(String pAppid) {
    }

    public Context getDPluginContext() {
        return featureMgr.getContext();
    }

    @Override
    public String execute(IWebview pWebViewImpl, String pActionName, String[] pJsArgs) {
        try {
            JSONArray args = new JSONArray();
            for (String arg : pJsArgs) {
                args.put(new JSONTokener(arg).nextValue());
            }
            Method action = getClass().getMethod(pActionName, IWebview.class, JSONArray.class);
            return (String) action.invoke(this, pWebViewImpl, args);
        } catch (InvocationTargetException e) {
            throw new RuntimeException(pActionName, e.getCause());
        } catch (Exception e) {
            throw new IllegalArgumentException(pActionName, e);
        }
    }
}
