/*
 * Stand-in for the io.dcloud HTML5 runtime (a host program, not served by any registry):
 * a listener for the system events that the runtime hands on to its apps.
 */
package io.dcloud.common.DHInterface;

public interface ISysEventListener {
    enum SysEventType {
        /** pArgs is Object[]{requestCode, resultCode, data}. */
        onActivityResult
    }

    boolean onExecute(SysEventType pEventType, Object pArgs);
}
