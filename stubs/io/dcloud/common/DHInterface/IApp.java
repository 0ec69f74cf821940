/*
 * Stand-in for the io.dcloud HTML5 runtime (a host program, not served by any registry):
 * the running HTML5 app, as far as this project calls it.
 */
package io.dcloud.common.DHInterface;

public interface IApp {
    void registerSysEventListener(ISysEventListener pListener, ISysEventListener.SysEventType pEventType);
}
