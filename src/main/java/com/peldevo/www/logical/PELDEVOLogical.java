/*
 * Forwards a game's analytics and attribution events to a background handler and to the Adjust and
 * AppsFlyer reflection helpers. init must run first. It loads the saved time difference, creates
 * both helpers, starts the worker thread and its handler, sets isInit and queues INIT_MSG. Each
 * tracking method first checks isInit and packs its arguments into a map or JSONObject. It then
 * posts them as a Message tagged with a DataProceeTag code and passes the same arguments to each
 * helper that exists, ignoring any exception from either. The String overloads parse JSON text
 * into a map and delegate to the Map versions, and the static getters expose the credentials saved
 * by init.
 */
package com.peldevo.www.logical;

import android.app.Application;
import android.os.Message;
import android.text.TextUtils;

import com.peldevo.www.api.FTAttributionListener;
import com.peldevo.www.api.IFTDSdkApi;
import com.peldevo.www.http.FTDHttpAgency;
import com.peldevo.www.http.base.FTHttpCallBack;
import com.peldevo.www.thirdad.adjust.AdjustReflectUtil;
import com.peldevo.www.thirdad.appflyer.AppflyerReflectUtil;
import com.peldevo.www.utils.JSONUtil;
import com.peldevo.www.utils.LogUtil;
import com.peldevo.www.utils.SharedPreferencesHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Singleton facade whose state is all static, so the single instance carries no data of its own
 * and every method reads the shared fields.
 */
public class PELDEVOLogical implements IFTDSdkApi {
    private static String TAG = "PELDEVOLogical";
    /**
     * appId, appKey and signWay are set only by init and stay null until it reaches them, which is
     * what the getters at the bottom return before then.
     */
    private static String appId;
    private static String appKey;
    private static String signWay;

    /**
     * Private so that getInstance is the only way to obtain an instance.
     */
    private PELDEVOLogical() {
    }

    public static Application appContext;
    /**
     * Created and started in init; its looper is what mDataProcessHandler runs on, so all queued
     * event messages are handled on this thread rather than the caller's.
     */
    private static DataProcessThread mDataProcessThread;
    /**
     * Null until init assigns it; each posting method relies on its isInit check to avoid calling
     * sendMessage on a null handler.
     */
    public static DataProcessHandler mDataProcessHandler;
    /**
     * Assigned by setOnAttributeListener whether or not init has run.
     */
    public static FTAttributionListener mFTAttributionListener;
    /**
     * Assigned by setHttpCallback whether or not init has run.
     */
    public static FTHttpCallBack callback;

    /**
     * Set to true only after the handler is created, so a true value here means
     * mDataProcessHandler is assigned; nothing in this class sets it back to false.
     */
    public static boolean isInit = false;
    /**
     * Built on the first init and reused on later calls; setOnlineTimeParams reads and writes
     * through it.
     */
    public static SharedPreferencesHelper mSharedPreferencesHelper;

    /**
     * Key under which setOnlineTimeParams keeps the merged map as JSON text.
     */
    public static String SPONLINETIMEPARAMSNAME = "onlineTimeParams";

    /**
     * Null until setUnitySDKVer is called; in this class it is only stored and returned.
     */
    private static String unitySDKVer = null;
    /**
     * Both helpers stay null if init never runs or if their getInstance throws, and every
     * forwarding call then skips them.
     */
    private static AdjustReflectUtil mAdjustReflectUtil = null;
    private static AppflyerReflectUtil mAppflyerReflectUtil = null;

    /**
     * Filled lazily by getInstance.
     */
    private static IFTDSdkApi mPeldeVoApiInstance;

    /**
     * Creates the instance on the first call and returns that same object afterwards; it does not
     * depend on init having run.
     */
    public static IFTDSdkApi getInstance() {
        if (mPeldeVoApiInstance == null) {
            mPeldeVoApiInstance = new PELDEVOLogical();
        }
        return mPeldeVoApiInstance;
    }

    public static String getUnitySDKVer() {
        return unitySDKVer;
    }

    /**
     * Only stores the string; nothing else in this class reads it.
     */
    public static void setUnitySDKVer(String unitySDKVer) {
        PELDEVOLogical.unitySDKVer = unitySDKVer;
    }

    /**
     * 初始化接口
     *
     * @param context
     * @param appId
     * @param appKey
     * @param signWay 签名方式
     */
    public static synchronized void init(Application context, String appId, String appKey, String signWay) {
        // Every exception in the body is caught and printed, so a failure before the handler
        // exists leaves isInit false and all tracking calls keep returning early.
        try {
            appContext = context;
            // The null check keeps one helper across repeated init calls, even when a different
            // Application is passed later.
            if (mSharedPreferencesHelper == null) {
                mSharedPreferencesHelper = new SharedPreferencesHelper(context);
            }

            // Restores the saved time difference into FTDHttpAgency before any message is queued,
            // passing 0L as the default for a first run with nothing stored.
            FTDHttpAgency.timeDif = (long) mSharedPreferencesHelper.getSharedPreference("timeDif", 0l);
            LogUtil.i(TAG, "FTDHttpAgency.timeDif=" + FTDHttpAgency.timeDif);

            // 初始化第三方归因SDK，失败时忽略
            try {
                // The field is assigned before Adjust_OnCreate runs, so if only that call throws,
                // the helper is still kept and later events are still forwarded to it.
                mAdjustReflectUtil = AdjustReflectUtil.getInstance();
                mAdjustReflectUtil.Adjust_OnCreate();
            } catch (Exception e) {
            }
            // A separate try block, so a failure in the Adjust setup above does not stop AppsFlyer
            // from being set up.
            try {
                mAppflyerReflectUtil = AppflyerReflectUtil.getInstance();
                mAppflyerReflectUtil.appsFlyer_OnCreate();
            } catch (Exception e) {
            }

            // The credentials are stored before the worker thread starts, so code reading them
            // through the getters while handling INIT_MSG sees these values.
            PELDEVOLogical.appId = appId;
            PELDEVOLogical.appKey = appKey;
            PELDEVOLogical.signWay = signWay;

            // The thread has to be started before its looper is requested, because the handler
            // below is built on that looper.
            mDataProcessThread = new DataProcessThread("DataProcessThread");
            mDataProcessThread.start();
            mDataProcessHandler = new DataProcessHandler(mDataProcessThread.getLooper());
            // Set after the handler assignment and before the first message, so a caller that sees
            // true also finds the handler ready.
            isInit = true;
            // INIT_MSG is sent with no delay before anything else this method posts, so the
            // handler sees it ahead of events queued after init returns.
            Message initMsg = Message.obtain();
            initMsg.what = DataProceeTag.INIT_MSG;
            mDataProcessHandler.sendMessage(initMsg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Tags the conversion JSON with its channel, queues it as SENDAGENTATTRIBUTE_MSG, then offers
     * it to both helpers.
     */
    @Override
    public void sendAttributeData(String channel, JSONObject conversionData) {
        if (!isInit) {
            LogUtil.print("PeldeVo not init.");
            return;
        }
        // A null payload becomes an empty object, so the message then carries only the channel
        // key.
        if (conversionData == null) {
            conversionData = new JSONObject();
        }
        try {
            // Concatenating with "" turns a null channel into the text "null" instead of omitting
            // the key; a failing put is printed and the object is still sent.
            conversionData.put("channel", channel + "");
        } catch (Exception e) {
            e.printStackTrace();
        }

        Message msg = Message.obtain();
        msg.what = DataProceeTag.SENDAGENTATTRIBUTE_MSG;
        // The same JSONObject instance is posted and then passed to both helpers without a copy.
        msg.obj = conversionData;
        mDataProcessHandler.sendMessage(msg);

        try {
            if (mAdjustReflectUtil != null) {
                mAdjustReflectUtil.sendAttributeData(channel, conversionData);
            }
        } catch (Exception e) {
        }
        try {
            if (mAppflyerReflectUtil != null) {
                mAppflyerReflectUtil.sendAttributeData(channel, conversionData);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Collects the login fields under fixed keys; intime and outtime are boxed to Long and
     * customParams is stored as given, possibly null.
     */
    @Override
    public void logEventLogin(String loginChannel, String name, String way, long intime, long outtime, Map<String, String> customParams) {
        if (!isInit) {
            LogUtil.print("PeldeVo not init.");
            return;
        }
        Map<String, Object> rootParams = new HashMap<String, Object>();
        rootParams.put("channel", loginChannel);
        rootParams.put("name", name);
        rootParams.put("way", way);
        rootParams.put("intime", intime);
        rootParams.put("outtime", outtime);
        rootParams.put("customparams", customParams);

        // The message is posted before either helper is called, so the worker still gets the event
        // when a helper throws.
        Message msg = Message.obtain();
        msg.what = DataProceeTag.LOGEVENT_LOGIN_MSG;
        msg.obj = rootParams;
        mDataProcessHandler.sendMessage(msg);

        try {
            if (mAdjustReflectUtil != null) {
                mAdjustReflectUtil.logEventLogin(loginChannel, name, way, intime, outtime, customParams);
            }
        } catch (Exception e) {
        }
        try {
            if (mAppflyerReflectUtil != null) {
                mAppflyerReflectUtil.logEventLogin(loginChannel, name, way, intime, outtime, customParams);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Queues a registration event with channel, name and custom params, then forwards the same
     * arguments to both helpers.
     */
    @Override
    public void logEventRegist(String registChannel, String name, Map<String, String> customParams) {
        if (!isInit) {
            LogUtil.print("PeldeVo not init.");
            return;
        }
        Map<String, Object> rootParams = new HashMap<String, Object>();
        rootParams.put("channel", registChannel);
        rootParams.put("name", name);
        rootParams.put("customparams", customParams);

        Message msg = Message.obtain();
        msg.what = DataProceeTag.LOGEVENT_REGIST_MSG;
        msg.obj = rootParams;
        mDataProcessHandler.sendMessage(msg);

        try {
            if (mAdjustReflectUtil != null) {
                mAdjustReflectUtil.logEventRegist(registChannel, name, customParams);
            }
        } catch (Exception e) {
        }
        try {
            if (mAppflyerReflectUtil != null) {
                mAppflyerReflectUtil.logEventRegist(registChannel, name, customParams);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Both prices are ints boxed to Integer; note the map key "itemname" is lower-case while the
     * parameter is itemName.
     */
    @Override
    public void logEventPurchase(String channel, String itemid, String itemName, int usdPrice, int price, String currency, Map<String, String> params) {
        if (!isInit) {
            LogUtil.print("PeldeVo not init.");
            return;
        }
        Map<String, Object> rootParams = new HashMap<String, Object>();
        rootParams.put("channel", channel);
        rootParams.put("itemid", itemid);
        rootParams.put("itemname", itemName);
        rootParams.put("usdPrice", usdPrice);
        rootParams.put("price", price);
        rootParams.put("currency", currency);
        rootParams.put("customparams", params);

        Message msg = Message.obtain();
        msg.what = DataProceeTag.LOGEVENT_PURCHASE_MSG;
        msg.obj = rootParams;
        mDataProcessHandler.sendMessage(msg);

        try {
            if (mAdjustReflectUtil != null) {
                mAdjustReflectUtil.logEventPurchase(channel, itemid, itemName, usdPrice, price, currency, params);
            }
        } catch (Exception e) {
        }
        try {
            if (mAppflyerReflectUtil != null) {
                mAppflyerReflectUtil.logEventPurchase(channel, itemid, itemName, usdPrice, price, currency, params);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Carries only the success flag and the custom params under "customparams".
     */
    @Override
    public void logEventCompletedTutorial(boolean isSuccess, Map<String, String> customParams) {
        if (!isInit) {
            LogUtil.print("PeldeVo not init.");
            return;
        }
        Map<String, Object> rootParams = new HashMap<String, Object>();
        rootParams.put("isSuccess", isSuccess);
        rootParams.put("customparams", customParams);

        Message msg = Message.obtain();
        msg.what = DataProceeTag.LOGEVENT_TUTORIAL_MSG;
        msg.obj = rootParams;
        mDataProcessHandler.sendMessage(msg);

        try {
            if (mAdjustReflectUtil != null) {
                mAdjustReflectUtil.logEventCompletedTutorial(isSuccess, customParams);
            }
        } catch (Exception e) {
        }
        try {
            if (mAppflyerReflectUtil != null) {
                mAppflyerReflectUtil.logEventCompletedTutorial(isSuccess, customParams);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Unlike the other events, the custom map here goes under the key "params" rather than
     * "customparams".
     */
    @Override
    public void logCustomEvent(String eventName, String eventId, Map<String, String> params) {
        if (!isInit) {
            LogUtil.print("PeldeVo not init.");
            return;
        }
        Map<String, Object> rootParams = new HashMap<String, Object>();
        rootParams.put("eventName", eventName);
        rootParams.put("eventId", eventId);
        rootParams.put("params", params);

        Message msg = Message.obtain();
        msg.what = DataProceeTag.LOGEVENT_CUSTOM_MSG;
        msg.obj = rootParams;
        mDataProcessHandler.sendMessage(msg);

        try {
            if (mAdjustReflectUtil != null) {
                mAdjustReflectUtil.logCustomEvent(eventName, eventId, params);
            }
        } catch (Exception e) {
        }
        try {
            if (mAppflyerReflectUtil != null) {
                mAppflyerReflectUtil.logCustomEvent(eventName, eventId, params);
            }
        } catch (Exception e) {
        }
    }

    /**
     * The init check comes first, so before init even valid tags only log; after init, a null
     * array or no arguments returns with nothing queued or forwarded.
     */
    @Override
    public void setTags(String... tags) {
        if (!isInit) {
            LogUtil.print("PeldeVo not init.");
            return;
        }
        if (tags == null || tags.length < 1) {
            return;
        }

        Message msg = Message.obtain();
        msg.what = DataProceeTag.SET_TAGS;
        // The varargs array itself becomes the message object and is also handed to both helpers.
        msg.obj = tags;
        mDataProcessHandler.sendMessage(msg);

        try {
            if (mAdjustReflectUtil != null) {
                mAdjustReflectUtil.setTags(tags);
            }
        } catch (Exception e) {
        }
        try {
            if (mAppflyerReflectUtil != null) {
                mAppflyerReflectUtil.setTags(tags);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void setOnlineTimeParams(Map<String, String> params) {
        // mSharedPreferencesHelper is created only in init, so params set before init are dropped.
        // Null or empty params leave the stored value untouched.
        if (!isInit) {
            LogUtil.print("PeldeVo not init.");
            return;
        }
        if (params == null || params.isEmpty()) {
            return;
        }

        // The previous map is stored as JSON text, with "" as the default when no value has been
        // saved yet.
        String oldParams = (String) mSharedPreferencesHelper.getSharedPreference(SPONLINETIMEPARAMSNAME, "");
        Map<String, String> oldMap = null;

        LogUtil.print("oldParams =>" + oldParams);
        try {
            if (!TextUtils.isEmpty(oldParams)) {
                // A parse failure is only printed and oldMap stays null, so it is replaced by an
                // empty map and the earlier stored values are lost when the merge is saved.
                oldMap = (Map<String, String>) JSONUtil.json2Object(oldParams, HashMap.class);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        if (oldMap == null) {
            oldMap = new HashMap<String, String>();
        }

        // New values win on shared keys; for example stored {"a":"1","b":"2"} merged with
        // {"b":"3"} becomes {"a":"1","b":"3"}.
        oldMap.putAll(params);
        JSONObject newParams = new JSONObject(oldMap);

        LogUtil.print("newParams =>" + newParams.toString());

        // The whole merged map is written back under SPONLINETIMEPARAMSNAME, replacing the
        // previous entry.
        mSharedPreferencesHelper.put(SPONLINETIMEPARAMSNAME, newParams);
    }

    @Override
    public void setOnAttributeListener(FTAttributionListener mListener) {
        // The listener is stored even before init, but the two helpers are assigned only in init.
        // A listener set earlier is therefore not passed to Adjust or AppsFlyer.
        mFTAttributionListener = mListener;

        try {
            if (mAdjustReflectUtil != null) {
                mAdjustReflectUtil.setOnAttributeListener(mListener);
            }
        } catch (Exception e) {
        }
        try {
            if (mAppflyerReflectUtil != null) {
                mAppflyerReflectUtil.setOnAttributeListener(mListener);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Like the listener setter, it has no init check; the helpers receive the callback only if
     * init has already assigned them.
     */
    @Override
    public void setHttpCallback(FTHttpCallBack callback) {
        PELDEVOLogical.callback = callback;

        try {
            if (mAdjustReflectUtil != null) {
                mAdjustReflectUtil.setHttpCallback(callback);
            }
        } catch (Exception e) {
        }
        try {
            if (mAppflyerReflectUtil != null) {
                mAppflyerReflectUtil.setHttpCallback(callback);
            }
        } catch (Exception e) {
        }
    }

    /**
     * synchronized here locks the singleton instance, not the class lock that the static init
     * holds; the lifecycle message carries no object, only its tag.
     */
    @Override
    public synchronized void onResume() {
        if (!isInit) {
            LogUtil.print("PeldeVo not init.");
            return;
        }
        Message msg = Message.obtain();
        msg.what = DataProceeTag.LIFECYCLE_ONRESUME;
        mDataProcessHandler.sendMessage(msg);

        try {
            if (mAdjustReflectUtil != null) {
                mAdjustReflectUtil.onResume();
            }
        } catch (Exception e) {
        }
        try {
            if (mAppflyerReflectUtil != null) {
                mAppflyerReflectUtil.onResume();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Mirrors onResume with the LIFECYCLE_ONPAUSE tag, under the same instance lock.
     */
    @Override
    public synchronized void onPause() {
        if (!isInit) {
            LogUtil.print("PeldeVo not init.");
            return;
        }
        Message msg = Message.obtain();
        msg.what = DataProceeTag.LIFECYCLE_ONPAUSE;
        mDataProcessHandler.sendMessage(msg);

        try {
            if (mAdjustReflectUtil != null) {
                mAdjustReflectUtil.onPause();
            }
        } catch (Exception e) {
        }
        try {
            if (mAppflyerReflectUtil != null) {
                mAppflyerReflectUtil.onPause();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Uses the same key set as adClickEvent below; only the message tag and the helper method
     * differ.
     */
    @Override
    public void adDisplayEvent(String ad_app, String ad_media_source, String ad_campaign, String ad_channel, String ad, Map<String, String> params) {
        if (!isInit) {
            LogUtil.print("PeldeVo not init.");
            return;
        }
        Map<String, Object> rootParams = new HashMap<String, Object>();
        rootParams.put("ad_app", ad_app);
        rootParams.put("ad_media_source", ad_media_source);
        rootParams.put("ad_campaign", ad_campaign);
        rootParams.put("ad_channel", ad_channel);
        rootParams.put("ad", ad);
        rootParams.put("customparams", params);

        Message msg = Message.obtain();
        msg.what = DataProceeTag.AD_DISPLAY;
        msg.obj = rootParams;
        mDataProcessHandler.sendMessage(msg);

        try {
            if (mAdjustReflectUtil != null) {
                mAdjustReflectUtil.adDisplayEvent(ad_app, ad_media_source, ad_campaign, ad_channel, ad, params);
            }
        } catch (Exception e) {
        }
        try {
            if (mAppflyerReflectUtil != null) {
                mAppflyerReflectUtil.adDisplayEvent(ad_app, ad_media_source, ad_campaign, ad_channel, ad, params);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Same payload layout as adDisplayEvent, tagged AD_CLICK.
     */
    @Override
    public void adClickEvent(String ad_app, String ad_media_source, String ad_campaign, String ad_channel, String ad, Map<String, String> params) {
        if (!isInit) {
            LogUtil.print("PeldeVo not init.");
            return;
        }
        Map<String, Object> rootParams = new HashMap<String, Object>();
        rootParams.put("ad_app", ad_app);
        rootParams.put("ad_media_source", ad_media_source);
        rootParams.put("ad_campaign", ad_campaign);
        rootParams.put("ad_channel", ad_channel);
        rootParams.put("ad", ad);
        rootParams.put("customparams", params);

        Message msg = Message.obtain();
        msg.what = DataProceeTag.AD_CLICK;
        msg.obj = rootParams;
        mDataProcessHandler.sendMessage(msg);

        try {
            if (mAdjustReflectUtil != null) {
                mAdjustReflectUtil.adClickEvent(ad_app, ad_media_source, ad_campaign, ad_channel, ad, params);
            }
        } catch (Exception e) {
        }
        try {
            if (mAppflyerReflectUtil != null) {
                mAppflyerReflectUtil.adClickEvent(ad_app, ad_media_source, ad_campaign, ad_channel, ad, params);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Packs the loading result and custom params; the isSuccess value is boxed to Boolean.
     */
    @Override
    public void trackEventLoading(boolean isSuccess, Map<String, String> customParams) {
        if (!isInit) {
            LogUtil.print("PeldeVo not init.");
            return;
        }
        Map<String, Object> rootParams = new HashMap<String, Object>();
        rootParams.put("isSuccess", isSuccess);
        rootParams.put("customparams", customParams);
        Message msg = Message.obtain();
        msg.what = DataProceeTag.TRACKLOADING;
        msg.obj = rootParams;
        mDataProcessHandler.sendMessage(msg);

        try {
            if (mAdjustReflectUtil != null) {
                mAdjustReflectUtil.trackEventLoading(isSuccess, customParams);
            }
        } catch (Exception e) {
        }
        try {
            if (mAppflyerReflectUtil != null) {
                mAppflyerReflectUtil.trackEventLoading(isSuccess, customParams);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Same field layout as the login event minus channel and name, tagged TRACKLEVELIN.
     */
    @Override
    public void trackLevelIn(String level, String way, long intime, long outtime, Map<String, String> customParams) {
        if (!isInit) {
            LogUtil.print("PeldeVo not init.");
            return;
        }
        Map<String, Object> rootParams = new HashMap<String, Object>();
        rootParams.put("level", level);
        rootParams.put("way", way);
        rootParams.put("intime", intime);
        rootParams.put("outtime", outtime);
        rootParams.put("customparams", customParams);
        Message msg = Message.obtain();
        msg.what = DataProceeTag.TRACKLEVELIN;
        msg.obj = rootParams;
        mDataProcessHandler.sendMessage(msg);

        try {
            if (mAdjustReflectUtil != null) {
                mAdjustReflectUtil.trackLevelIn(level, way, intime, outtime, customParams);
            }
        } catch (Exception e) {
        }
        try {
            if (mAppflyerReflectUtil != null) {
                mAppflyerReflectUtil.trackLevelIn(level, way, intime, outtime, customParams);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Records the level outcome, the level and custom params under TRACKLEVELDONE.
     */
    @Override
    public void trackLevelDone(boolean isSuccess, String level, Map<String, String> customParams) {
        if (!isInit) {
            LogUtil.print("PeldeVo not init.");
            return;
        }
        Map<String, Object> rootParams = new HashMap<String, Object>();
        rootParams.put("isSuccess", isSuccess);
        rootParams.put("level", level);
        rootParams.put("customparams", customParams);
        Message msg = Message.obtain();
        msg.what = DataProceeTag.TRACKLEVELDONE;
        msg.obj = rootParams;
        mDataProcessHandler.sendMessage(msg);

        try {
            if (mAdjustReflectUtil != null) {
                mAdjustReflectUtil.trackLevelDone(isSuccess, level, customParams);
            }
        } catch (Exception e) {
        }
        try {
            if (mAppflyerReflectUtil != null) {
                mAppflyerReflectUtil.trackLevelDone(isSuccess, level, customParams);
            }
        } catch (Exception e) {
        }
    }

    /**
     * propnum and costcoin are boxed Integers; the message is tagged TRACKPROPPURCHASE.
     */
    @Override
    public void trackPropPurchase(String propid, String propname, int propnum, String coinid, String coinname, int costcoin, Map<String, String> customParams) {
        if (!isInit) {
            LogUtil.print("PeldeVo not init.");
            return;
        }
        Map<String, Object> rootParams = new HashMap<String, Object>();
        rootParams.put("propid", propid);
        rootParams.put("propname", propname);
        rootParams.put("propnum", propnum);
        rootParams.put("coinid", coinid);
        rootParams.put("coinname", coinname);
        rootParams.put("costcoin", costcoin);
        rootParams.put("customparams", customParams);
        Message msg = Message.obtain();
        msg.what = DataProceeTag.TRACKPROPPURCHASE;
        msg.obj = rootParams;
        mDataProcessHandler.sendMessage(msg);

        try {
            if (mAdjustReflectUtil != null) {
                mAdjustReflectUtil.trackPropPurchase(propid, propname, propnum, coinid, coinname, costcoin, customParams);
            }
        } catch (Exception e) {
        }
        try {
            if (mAppflyerReflectUtil != null) {
                mAppflyerReflectUtil.trackPropPurchase(propid, propname, propnum, coinid, coinname, costcoin, customParams);
            }
        } catch (Exception e) {
        }
    }

    /**
     * The use event carries a subset of the prop purchase keys, without the coin fields.
     */
    @Override
    public void trackPropUse(String propid, String propname, int propnum, Map<String, String> customParams) {
        if (!isInit) {
            LogUtil.print("PeldeVo not init.");
            return;
        }
        Map<String, Object> rootParams = new HashMap<String, Object>();
        rootParams.put("propid", propid);
        rootParams.put("propname", propname);
        rootParams.put("propnum", propnum);
        rootParams.put("customparams", customParams);
        Message msg = Message.obtain();
        msg.what = DataProceeTag.TRACKPROPUSE;
        msg.obj = rootParams;
        mDataProcessHandler.sendMessage(msg);

        try {
            if (mAdjustReflectUtil != null) {
                mAdjustReflectUtil.trackPropUse(propid, propname, propnum, customParams);
            }
        } catch (Exception e) {
        }
        try {
            if (mAppflyerReflectUtil != null) {
                mAppflyerReflectUtil.trackPropUse(propid, propname, propnum, customParams);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Accepts custom params as JSON text, for example {"k":"v"} becomes a map with k mapped to v.
     * Empty or null text sends an empty map. A parse error logs the message and still sends the
     * event with an empty map, and the Map overload performs the init check.
     */
    public void logEventLogin(String loginChannel, String name, String way, long intime, long outtime, String mapParamsstr) {
        try {
            if (!TextUtils.isEmpty(mapParamsstr)) {
                HashMap<String, String> params = (HashMap<String, String>) JSONUtil.json2Object(mapParamsstr, HashMap.class);

                logEventLogin(loginChannel, name, way, intime, outtime, params);
            } else {
                logEventLogin(loginChannel, name, way, intime, outtime, new HashMap<String, String>());
            }
        } catch (Exception e) {
            LogUtil.print("检查传参格式是否有误！\n" + e.getMessage());
            logEventLogin(loginChannel, name, way, intime, outtime, new HashMap<String, String>());
        }
    }

    /**
     * Same parse-then-delegate pattern for registration, falling back to an empty map on empty or
     * bad JSON.
     */
    public void logEventRegist(String registChannel, String name, String mapParamsstr) {
        try {
            if (!TextUtils.isEmpty(mapParamsstr)) {
                HashMap<String, String> params = (HashMap<String, String>) JSONUtil.json2Object(mapParamsstr, HashMap.class);

                logEventRegist(registChannel, name, params);
            } else {
                logEventRegist(registChannel, name, new HashMap<String, String>());
            }
        } catch (Exception e) {
            LogUtil.print("检查传参格式是否有误！\n" + e.getMessage());
            logEventRegist(registChannel, name, new HashMap<String, String>());
        }
    }

    /**
     * Same pattern for purchases; the numeric arguments pass through unchanged and only the
     * trailing JSON text is parsed.
     */
    public void logEventPurchase(String channel, String itemid, String itemName, int usdPrice, int price, String currency, String mapParamsstr) {
        try {
            if (!TextUtils.isEmpty(mapParamsstr)) {
                HashMap<String, String> params = (HashMap<String, String>) JSONUtil.json2Object(mapParamsstr, HashMap.class);

                logEventPurchase(channel, itemid, itemName, usdPrice, price, currency, params);
            } else {
                logEventPurchase(channel, itemid, itemName, usdPrice, price, currency, new HashMap<String, String>());
            }
        } catch (Exception e) {
            LogUtil.print("检查传参格式是否有误！\n" + e.getMessage());
            logEventPurchase(channel, itemid, itemName, usdPrice, price, currency, new HashMap<String, String>());
        }
    }

    /**
     * Same pattern for the tutorial event.
     */
    public void logEventCompletedTutorial(boolean isSuccess, String mapParamsstr) {
        try {
            if (!TextUtils.isEmpty(mapParamsstr)) {
                HashMap<String, String> params = (HashMap<String, String>) JSONUtil.json2Object(mapParamsstr, HashMap.class);

                logEventCompletedTutorial(isSuccess, params);
            } else {
                logEventCompletedTutorial(isSuccess, new HashMap<String, String>());
            }
        } catch (Exception e) {
            LogUtil.print("检查传参格式是否有误！\n" + e.getMessage());
            logEventCompletedTutorial(isSuccess, new HashMap<String, String>());
        }
    }

    /**
     * Same pattern; the parsed map ends up under the "params" key in the Map overload.
     */
    public void logCustomEvent(String eventName, String eventId, String mapParamsstr) {
        try {
            if (!TextUtils.isEmpty(mapParamsstr)) {
                HashMap<String, String> params = (HashMap<String, String>) JSONUtil.json2Object(mapParamsstr, HashMap.class);

                logCustomEvent(eventName, eventId, params);
            } else {
                logCustomEvent(eventName, eventId, new HashMap<String, String>());
            }
        } catch (Exception e) {
            LogUtil.print("检查传参格式是否有误！\n" + e.getMessage());
            logCustomEvent(eventName, eventId, new HashMap<String, String>());
        }
    }

    /**
     * An empty or unparsable string yields an empty map, which the Map overload ignores, so the
     * stored online-time params stay as they were.
     */
    public void setOnlineTimeParams(String mapParamsstr) {
        try {
            if (!TextUtils.isEmpty(mapParamsstr)) {
                HashMap<String, String> params = (HashMap<String, String>) JSONUtil.json2Object(mapParamsstr, HashMap.class);

                setOnlineTimeParams(params);
            } else {
                setOnlineTimeParams(new HashMap<String, String>());
            }
        } catch (Exception e) {
            LogUtil.print("检查传参格式是否有误！\n" + e.getMessage());
            setOnlineTimeParams(new HashMap<String, String>());
        }
    }

    /**
     * Unlike the other overloads, a parse error here is only printed and no ad event is sent at
     * all.
     */
    public void adDisplayEvent(String ad_app, String ad_media_source, String ad_campaign, String ad_channel, String ad, String mapParamsstr) {
        try {
            if (!TextUtils.isEmpty(mapParamsstr)) {
                HashMap<String, String> params = (HashMap<String, String>) JSONUtil.json2Object(mapParamsstr, HashMap.class);

                adDisplayEvent(ad_app, ad_media_source, ad_campaign, ad_channel, ad, params);
            } else {
                adDisplayEvent(ad_app, ad_media_source, ad_campaign, ad_channel, ad, new HashMap<String, String>());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as adDisplayEvent's string form: bad JSON drops the click event rather than sending it
     * with empty params.
     */
    public void adClickEvent(String ad_app, String ad_media_source, String ad_campaign, String ad_channel, String ad, String mapParamsstr) {
        try {
            if (!TextUtils.isEmpty(mapParamsstr)) {
                HashMap<String, String> params = (HashMap<String, String>) JSONUtil.json2Object(mapParamsstr, HashMap.class);

                adClickEvent(ad_app, ad_media_source, ad_campaign, ad_channel, ad, params);
            } else {
                adClickEvent(ad_app, ad_media_source, ad_campaign, ad_channel, ad, new HashMap<String, String>());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * This overload checks isInit itself, so JSON is not parsed when init has not run; the Map
     * overload then checks again.
     */
    public void trackEventLoading(boolean isSuccess, String mapParamsstr) {
        if (!isInit) {
            LogUtil.print("PeldeVo not init.");
            return;
        }
        try {
            if (!TextUtils.isEmpty(mapParamsstr)) {
                HashMap<String, String> params = (HashMap<String, String>) JSONUtil.json2Object(mapParamsstr, HashMap.class);

                trackEventLoading(isSuccess, params);
            } else {
                trackEventLoading(isSuccess, new HashMap<String, String>());
            }
        } catch (Exception e) {
            LogUtil.print("检查传参格式是否有误！\n" + e.getMessage());
            trackEventLoading(isSuccess, new HashMap<String, String>());
        }
    }

    /**
     * Checks init before parsing, then delegates with the parsed map or an empty one on empty or
     * bad JSON.
     */
    public void trackLevelIn(String level, String way, long intime, long outtime, String mapParamsstr) {
        if (!isInit) {
            LogUtil.print("PeldeVo not init.");
            return;
        }
        try {
            if (!TextUtils.isEmpty(mapParamsstr)) {
                HashMap<String, String> params = (HashMap<String, String>) JSONUtil.json2Object(mapParamsstr, HashMap.class);

                trackLevelIn(level, way, intime, outtime, params);
            } else {
                trackLevelIn(level, way, intime, outtime, new HashMap<String, String>());
            }
        } catch (Exception e) {
            LogUtil.print("检查传参格式是否有误！\n" + e.getMessage());
            trackLevelIn(level, way, intime, outtime, new HashMap<String, String>());
        }
    }

    /**
     * Same guarded parse-then-delegate pattern for level completion.
     */
    public void trackLevelDone(boolean isSuccess, String level, String mapParamsstr) {
        if (!isInit) {
            LogUtil.print("PeldeVo not init.");
            return;
        }
        try {
            if (!TextUtils.isEmpty(mapParamsstr)) {
                HashMap<String, String> params = (HashMap<String, String>) JSONUtil.json2Object(mapParamsstr, HashMap.class);

                trackLevelDone(isSuccess, level, params);
            } else {
                trackLevelDone(isSuccess, level, new HashMap<String, String>());
            }
        } catch (Exception e) {
            LogUtil.print("检查传参格式是否有误！\n" + e.getMessage());
            trackLevelDone(isSuccess, level, new HashMap<String, String>());
        }
    }

    /**
     * Same guarded pattern; only the trailing JSON text is parsed, the prop and coin arguments
     * pass through unchanged.
     */
    public void trackPropPurchase(String propid, String propname, int propnum, String coinid, String coinname, int costcoin, String mapParamsstr) {
        if (!isInit) {
            LogUtil.print("PeldeVo not init.");
            return;
        }
        try {
            if (!TextUtils.isEmpty(mapParamsstr)) {
                HashMap<String, String> params = (HashMap<String, String>) JSONUtil.json2Object(mapParamsstr, HashMap.class);

                trackPropPurchase(propid, propname, propnum, coinid, coinname, costcoin, params);
            } else {
                trackPropPurchase(propid, propname, propnum, coinid, coinname, costcoin, new HashMap<String, String>());
            }
        } catch (Exception e) {
            LogUtil.print("检查传参格式是否有误！\n" + e.getMessage());
            trackPropPurchase(propid, propname, propnum, coinid, coinname, costcoin, new HashMap<String, String>());
        }
    }

    /**
     * Same guarded pattern for prop use.
     */
    public void trackPropUse(String propid, String propname, int propnum, String mapParamsstr) {
        if (!isInit) {
            LogUtil.print("PeldeVo not init.");
            return;
        }
        try {
            if (!TextUtils.isEmpty(mapParamsstr)) {
                HashMap<String, String> params = (HashMap<String, String>) JSONUtil.json2Object(mapParamsstr, HashMap.class);

                trackPropUse(propid, propname, propnum, params);
            } else {
                trackPropUse(propid, propname, propnum, new HashMap<String, String>());
            }
        } catch (Exception e) {
            LogUtil.print("检查传参格式是否有误！\n" + e.getMessage());
            trackPropUse(propid, propname, propnum, new HashMap<String, String>());
        }
    }

    /**
     * These getters return whatever the latest init stored, or null if init has not reached that
     * point.
     */
    public static String getSignWay() {
        return signWay;
    }

    public static String getAppId() {
        return appId;
    }

    public static String getAppKey() {
        return appKey;
    }

}
