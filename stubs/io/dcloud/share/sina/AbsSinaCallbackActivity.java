/*
 * Stand-in for the io.dcloud runtime's share module (a host program, not served by any registry):
 * the activity that the share SDK opens to hand back its answer.
 */
package io.dcloud.share.sina;

import android.app.Activity;

public class AbsSinaCallbackActivity extends Activity {
}
