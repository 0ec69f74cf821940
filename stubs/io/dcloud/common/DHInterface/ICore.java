/*
 * Stand-in for the io.dcloud HTML5 runtime (a host program, not served by any registry):
 * the runtime's core and the listener that hears it start.
 */
package io.dcloud.common.DHInterface;

public interface ICore {
    interface ICoreStatusListener {
        void onCoreReady(ICore pCore);

        void onCoreInitEnd(ICore pCore);

        boolean onCoreStop();
    }
}
