/*
 * Bridges the shared event API to the AppsFlyer SDK through reflection, so the code compiles and
 * runs whether or not that library is present. getInstance resolves the SDK classes, three SDK
 * methods and the SDK singleton into static fields, and reads the dev key from AdEventConfig. It
 * hands out an instance only when the singleton, init and key are all present. appsFlyer_OnCreate
 * initializes the SDK and starts tracking before events are sent. Login, registration and purchase
 * events go through the cached trackEvent method, and the other interface methods have empty
 * bodies.
 */
package com.peldevo.www.thirdad.appflyer;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.peldevo.www.api.FTAttributionListener;
import com.peldevo.www.api.IFTDSdkApi;
import com.peldevo.www.http.base.FTHttpCallBack;
import com.peldevo.www.logical.PELDEVOLogical;
import com.peldevo.www.model.AdEventConfig;
import com.peldevo.www.thirdad.FTAttributionChangedHandler;
import com.peldevo.www.utils.LogUtil;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

public class AppflyerReflectUtil implements IFTDSdkApi {
    /**
     * Set back to null whenever the SDK or dev key is missing, so each later getInstance call
     * repeats the whole lookup.
     */
    private static AppflyerReflectUtil instance = null;

    private AppflyerReflectUtil() {

    }

    /**
     * getInstance returns null while this is null or empty.
     */
    private static String AF_DEV_KEY = null;
    /**
     * Needed both for the init signature and for building the conversion listener in
     * appsFlyer_OnCreate.
     */
    private static Class class_AppsFlyerConversionListener = null;
    /**
     * These two classes supply event and parameter names through their static fields at call time.
     */
    private static Class class_AFInAppEventType = null;
    private static Class class_AFInAppEventParameterName = null;
    /**
     * Target object for every reflected call below.
     */
    private static Object obj_AppsFlyerLib = null;
    /**
     * Resolved once in getInstance; any of these stays null if the lookup failed before reaching
     * it.
     */
    private static Method init = null;
    private static Method startTracking = null;
    private static Method trackEvent = null;


    /**
     * Synchronized so only one thread runs the reflective lookup and creates the instance. Any
     * exception in the lookup is logged and swallowed, so a missing class leaves later fields null
     * and the check below returns null.
     */
    public static synchronized AppflyerReflectUtil getInstance() {
        if (instance == null) {
            try {
                AF_DEV_KEY = AdEventConfig.getInstance(PELDEVOLogical.appContext).getAppsflyer().getAfDevkey();

                class_AppsFlyerConversionListener = Class.forName("com.appsflyer.AppsFlyerConversionListener");
                Class class_AppsFlyerLib = Class.forName("com.appsflyer.AppsFlyerLib");
                class_AFInAppEventType = Class.forName("com.appsflyer.AFInAppEventType");
                class_AFInAppEventParameterName = Class.forName("com.appsflyer.AFInAppEventParameterName");

                // Lookups use exact parameter types, so an SDK whose methods take other types
                // throws NoSuchMethodException here, which the catch below absorbs.
                Method getInstance = class_AppsFlyerLib.getMethod("getInstance");
                init = class_AppsFlyerLib.getMethod("init", String.class, class_AppsFlyerConversionListener, Context.class);
                startTracking = class_AppsFlyerLib.getMethod("startTracking", Application.class);
                trackEvent = class_AppsFlyerLib.getMethod("trackEvent", Context.class, String.class, Map.class);

                // getInstance on the SDK is static, so the invoke target is null.
                obj_AppsFlyerLib = getInstance.invoke(null);
                // An empty key is only logged here; the null return happens in the check after
                // this block.
                if (TextUtils.isEmpty(AF_DEV_KEY)) {
                    LogUtil.print("AF_DEV_KEY==null");
                }
            } catch (Exception e) {
                LogUtil.print("无AppsFlyer模块");
            }
            // Created even when the lookup failed; the following check may throw it away again.
            instance = new AppflyerReflectUtil();
        }

        // Without the AppsFlyer library or a dev key, callers get null
        if (AppflyerReflectUtil.obj_AppsFlyerLib == null || AppflyerReflectUtil.init == null || TextUtils.isEmpty(AF_DEV_KEY)) {
            LogUtil.print("PeldeVo 无AppsFlyer模块");
            instance = null;
        }
        return instance;
    }

    /**
     * Requires a non-null result from getInstance first, since the reflected methods and the
     * singleton are otherwise null.
     */
    public void appsFlyer_OnCreate() {
        LogUtil.print("Appsflyer_appsFlyer_OnCreate");

        try {
            // init has to run before startTracking; the listener is built by
            // FTAttributionChangedHandler from the listener interface type.
            init.invoke(obj_AppsFlyerLib, AF_DEV_KEY, FTAttributionChangedHandler.getInstance(class_AppsFlyerConversionListener), PELDEVOLogical.appContext);
            // Method.invoke checks arguments against the reflected signature, so appContext must
            // be an Application instance here.
            startTracking.invoke(obj_AppsFlyerLib, PELDEVOLogical.appContext);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void sendAttributeData(String channel, JSONObject conversionData) {

    }

    @Override
    public void adDisplayEvent(String ad_app, String ad_media_source, String ad_campaign, String ad_channel, String ad, Map<String, String> params) {

    }

    @Override
    public void adClickEvent(String ad_app, String ad_media_source, String ad_campaign, String ad_channel, String ad, Map<String, String> params) {

    }

    /**
     * Sends the SDK's LOGIN event with a key-sorted parameter map containing the channel plus
     * custom params.
     */
    @Override
    public void logEventLogin(String loginChannel, String name, String way, long intime, long outtime, Map<String, String> customParams) {
        LogUtil.print("Appsflyer_logEventLogin");

        try {
            // The field is static, so the object passed to get is ignored.
            String eventName = class_AFInAppEventType.getField("LOGIN").get(class_AFInAppEventType).toString();
            if (null == customParams) {
                customParams = new HashMap<>();
            }
            // putAll runs after the channel is put, so a "channel" key in customParams wins:
            // channel "google" with {channel=fb, lvl=3} sends {channel=fb, lvl=3}.
            TreeMap<String, String> treeMap = new TreeMap<>();
            treeMap.put("channel", loginChannel);
            treeMap.putAll(customParams);
            trackEvent.invoke(obj_AppsFlyerLib, PELDEVOLogical.appContext, eventName, treeMap);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    /**
     * The event name is the literal "regist" rather than an SDK constant, so no field lookup can
     * fail here.
     */
    @Override
    public void logEventRegist(String registChannel, String name, Map<String, String> customParams) {
        LogUtil.print("Appsflyer_logEventRegist");

        try {
            String eventName = "regist";
            if (null == customParams) {
                customParams = new HashMap<>();
            }
            TreeMap<String, String> treeMap = new TreeMap<>();
            treeMap.put("channel", registChannel);
            // Same override order as login: a custom "channel" replaces registChannel.
            treeMap.putAll(customParams);
            trackEvent.invoke(obj_AppsFlyerLib, PELDEVOLogical.appContext, eventName, treeMap);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the purchase event name and four parameter keys from SDK constants, then nests the
     * custom params under "customs".
     */
    @Override
    public void logEventPurchase(String channel, String itemid, String itemName, int usdPrice, int price, String currency, Map<String, String> customParams) {
        LogUtil.print("Appsflyer_logEventPurchase");

        try {
            String eventName = class_AFInAppEventType.getField("PURCHASE").get(class_AFInAppEventType).toString();
            String REVENUE = class_AFInAppEventParameterName.getField("REVENUE").get(class_AFInAppEventParameterName).toString();
            String CONTENT_TYPE = class_AFInAppEventParameterName.getField("CONTENT_TYPE").get(class_AFInAppEventParameterName).toString();
            String CONTENT_ID = class_AFInAppEventParameterName.getField("CONTENT_ID").get(class_AFInAppEventParameterName).toString();
            String CURRENCY = class_AFInAppEventParameterName.getField("CURRENCY").get(class_AFInAppEventParameterName).toString();

            if (null == customParams) {
                customParams = new HashMap<>();
            }
            // Writes into the caller's map when one is passed, and here the argument overwrites
            // any "channel" already in it.
            customParams.put("channel", channel);
            // Example: usdPrice 499 becomes 4.99; dividing by 100.0 rather than 100 keeps the
            // cents instead of truncating to 4.
            Map<String, Object> eventValue = new HashMap<String, Object>();
            // Revenue is reported in US dollars, converted from cents
            eventValue.put(REVENUE, usdPrice / 100.0);
            // The content type carries the channel, the same value written into the custom map.
            eventValue.put(CONTENT_TYPE, channel);
            eventValue.put(CONTENT_ID, itemid);
            eventValue.put(CURRENCY, "USD");
            eventValue.put("customs", customParams);

            trackEvent.invoke(obj_AppsFlyerLib, PELDEVOLogical.appContext, eventName, eventValue);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void logEventCompletedTutorial(boolean isSuccess, Map<String, String> customParams) {

    }

    @Override
    public void setTags(String... tags) {

    }

    @Override
    public void setOnlineTimeParams(Map<String, String> params) {

    }

    @Override
    public void logCustomEvent(String eventName, String eventId, Map<String, String> params) {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void setOnAttributeListener(FTAttributionListener mListener) {

    }

    @Override
    public void setHttpCallback(FTHttpCallBack callback) {

    }

    @Override
    public void trackLevelIn(String level, String way, long intime, long outtime, Map<String, String> customParams) {

    }

    @Override
    public void trackLevelDone(boolean isSuccess, String level, Map<String, String> customParams) {

    }

    @Override
    public void trackPropPurchase(String propid, String propname, int propnum, String coinid, String coinname, int costcoin, Map<String, String> customParams) {

    }

    @Override
    public void trackPropUse(String propid, String propname, int propnum, Map<String, String> customParams) {

    }

    @Override
    public void trackEventLoading(boolean isSuccess, Map<String, String> customParams) {

    }
}
