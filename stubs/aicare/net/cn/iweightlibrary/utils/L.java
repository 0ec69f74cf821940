/*
 * Stand-in for the scale library aicare.net.cn.iweightlibrary (not served by any registry):
 * its log helper.
 */
package aicare.net.cn.iweightlibrary.utils;

import android.util.Log;

public class L {
    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
