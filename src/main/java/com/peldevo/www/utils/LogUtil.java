/*
 * Wraps android.util.Log behind one process-wide debug switch that starts on. print, printe and
 * i(String, String) append the current thread name to each message. logEvent ignores the switch,
 * and logMap and logMapList print each entry between separator lines.
 */
package com.peldevo.www.utils;

import android.util.Log;

import java.util.List;
import java.util.Map;

/**
 * All output uses the tag "peldevo", except logEvent, which uses "FTD_EVENT".
 */
public class LogUtil {
    private static String TAG = "peldevo";

    /**
     * Checked by every method except logEvent; setDebug changes it for all callers.
     */
    private static boolean debug = true;

    public static void print(String msg) {
        if (debug) {

            // Reassigns only the local parameter; the caller's string is unchanged.
            msg += " [ThreadName=" + Thread.currentThread().getName() + "]";
            Log.i(TAG, msg);

        }

    }

    public static void printe(String msg) {
        if (debug) {

            msg += " [ThreadName=" + Thread.currentThread().getName() + "]";
            Log.e(TAG, msg);

        }
    }

    public static void logEvent (String msg){
        // Returns early on null and logs regardless of the debug switch.
        if (msg == null) return;
        Log.i("FTD_EVENT", msg);
    }

    public static void e(String msg) {
        if (!isDebug()) return;
        Log.e(TAG, msg);
    }

    public static void e(Throwable tr) {
        if (!isDebug()) return;
        // Passing tr logs the stack trace even when getMessage returns null.
        Log.e(TAG, tr.getMessage(), tr);
    }

    public static void e(String msg, Throwable tr) {
        if (!isDebug()) return;
        Log.e(TAG, msg, tr);
    }

    public static void i(String msg, Throwable tr) {
        if (!isDebug()) return;
        Log.i(TAG, msg, tr);
    }

    /**
     * The parameter TAG shadows the class field, so this overload logs under the caller's tag.
     */
    public static void i(String TAG, String msg) {
        if (!isDebug()) return;
        msg += " [ThreadName=" + Thread.currentThread().getName() + "]";
        Log.i(TAG, msg);
    }

    public static boolean isDebug() {
        return debug;
    }

    public static void setDebug(boolean debug) {
        LogUtil.debug = debug;
    }

    /**
     * Each entry is a separate print call, so every line carries its own thread-name suffix.
     */
    public static void logMap(Map<String, Object> map) {
        if (map == null) {
            return;
        }
        print("***************************************************");
        for (Map.Entry<String, Object> mapEntry : map.entrySet()) {
            print(mapEntry.getKey() + " = " + mapEntry.getValue() + "\n");
        }
        print("***************************************************");
    }

    public static void logMapList(Map<String, List<String>> map) {
        if (map == null) {
            return;
        }
        print("***************************************************");
        for (Map.Entry<String, List<String>> mapEntry : map.entrySet()) {
            print(mapEntry.getKey() + " = " + mapEntry.getValue() + "\n");
        }
        print("***************************************************");
    }
}
