/*
 * Stand-in for the io.dcloud HTML5 runtime (a host program, not served by any registry):
 * the manager that the runtime hands to each plug-in it loads.
 */
package io.dcloud.common.DHInterface;

import android.content.Context;

public abstract class AbsMgr {
    private final Context context;

    protected AbsMgr(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }
}
