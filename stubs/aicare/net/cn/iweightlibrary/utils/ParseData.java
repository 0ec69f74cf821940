/*
 * Stand-in for the scale library aicare.net.cn.iweightlibrary (not served by any registry):
 * weight units and the current time as text.
 */
package aicare.net.cn.iweightlibrary.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ParseData {
    private static final double LB_PER_KG = 2.20462262;
    private static final double KG_PER_ST = 6.35029318;

    public static double kg2lb(double kg) {
        return oneDecimal(kg * LB_PER_KG);
    }

    public static String kg2st(double kg) {
        return String.valueOf(oneDecimal(kg / KG_PER_ST));
    }

    /** 1 jin (市斤) is 0.5 kg. */
    public static double kg2jin(double kg) {
        return oneDecimal(kg * 2);
    }

    public static String getCurrentTime() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    private static double oneDecimal(double value) {
        return Math.round(value * 10) / 10.0;
    }
}
