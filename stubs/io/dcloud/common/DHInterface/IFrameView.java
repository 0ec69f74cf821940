/*
 * Stand-in for the io.dcloud HTML5 runtime (a host program, not served by any registry):
 * the frame that shows a page.
 */
package io.dcloud.common.DHInterface;

import android.view.View;

public interface IFrameView {
    View obtainMainView();
}
