package com.peldevo.www.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

/**
 * App, device and time helpers shared by the SDK.
 */
public class Util {

    public interface GetGoogleAdidCallBack {
        void onResult(String googleAdid);
    }

    /**
     * A manifest meta-data value as text, or null when it is missing. aapt stores a numeric value
     * as a number, so the value is read as an object.
     */
    public static String getAppStringMetaData(Context context, String key) {
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Object value = ai.metaData == null ? null : ai.metaData.get(key);
            return value == null ? null : value.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String getAppName(Context context) {
        try {
            return context.getPackageManager().getApplicationLabel(context.getApplicationInfo()).toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static String getVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? "" : info.versionName;
    }

    public static String getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? "" : info.versionCode + "";
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The same id on every call on one device: a name-based UUID of the device's Build fields.
     */
    public static String getUniquePsuedoID() {
        String device = Build.BOARD + Build.BRAND + Build.DEVICE + Build.MANUFACTURER + Build.MODEL + Build.PRODUCT;
        return UUID.nameUUIDFromBytes(device.getBytes()).toString();
    }

    /**
     * Looks the Google ad id up on a new thread, through Google Play services when it is on the
     * class path, and calls back "" when it is absent or fails.
     */
    public static void getGoogleAdid(final Context context, final GetGoogleAdidCallBack callBack) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String adid = "";
                try {
                    Class<?> client = Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient");
                    Object info = client.getMethod("getAdvertisingIdInfo", Context.class).invoke(null, context);
                    Object id = info.getClass().getMethod("getId").invoke(info);
                    adid = id == null ? "" : id.toString();
                } catch (Throwable e) {
                    LogUtil.print("No Google ad id: " + e);
                }
                callBack.onResult(adid);
            }
        }).start();
    }

    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getLocalLanguage() {
        return Locale.getDefault().getLanguage();
    }

    public static String getLocalCountry() {
        return Locale.getDefault().getCountry();
    }

    public static String getTimeZoneID() {
        return TimeZone.getDefault().getID();
    }

    /**
     * -1 when the count is unknown.
     */
    public static int getNumberOfCPUCores() {
        int cores = Runtime.getRuntime().availableProcessors();
        return cores > 0 ? cores : -1;
    }

    /**
     * Parses an HTTP Date header such as "Sun, 06 Nov 1994 08:49:37 GMT" into epoch milliseconds.
     * Text that does not parse gives the local clock, so no offset is measured from it.
     */
    public static long date2mills(String dateGMT) {
        try {
            DateFormat dateFormat = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.ENGLISH);
            dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
            return dateFormat.parse(dateGMT.trim()).getTime();
        } catch (Exception e) {
            e.printStackTrace();
            return System.currentTimeMillis();
        }
    }
}
