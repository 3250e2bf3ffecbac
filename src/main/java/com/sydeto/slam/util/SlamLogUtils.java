/*
 * Thin wrappers over Android Log that write each message under the tag "slamLog" at the matching
 * level. They do nothing while output is switched off. The switch is one static flag, on by
 * default, that is shared by every caller in the process.
 */
package com.sydeto.slam.util;

import android.util.Log;

public class SlamLogUtils {

    private static boolean outLog = true;

    private SlamLogUtils() {
    }

    public static void setLog(boolean isOutLog) {
        outLog = isOutLog;
    }

    public static void i(String msg) {
        if (outLog) {
            Log.i("slamLog", msg);
        }
    }

    /**
     * Passes the throwable on to Log, so its stack trace is logged with the message.
     */
    public static void i(String msg, Throwable e) {
        if (outLog) {
            Log.i("slamLog", msg, e);
        }
    }

    public static void e(String msg) {
        if (outLog) {
            Log.e("slamLog", msg);
        }
    }

    public static void d(String msg) {
        if (outLog) {
            Log.d("slamLog", msg);
        }
    }

    public static void v(String msg) {
        if (outLog) {
            Log.v("slamLog", msg);
        }
    }

    public static void w(String msg) {
        if (outLog) {
            Log.w("slamLog", msg);
        }
    }
}
