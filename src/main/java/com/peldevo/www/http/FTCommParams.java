/*
 * Assembles the common parameters that FTDHttpAgency registers with FTRetrofit through the
 * IFTHttpCommParams interface. On the first getInstance call, initCommParams reads app, OS, locale
 * and identifier values into static fields and copies them into the shared commPram map. After
 * that, each getParams call updates the per-request keys in commPram and returns a new map holding
 * a copy. FTDHttpAgency can store an advertising id through setAdid, and getParams sends it from
 * the next call on.
 */
package com.peldevo.www.http;

import android.os.Build;

import com.peldevo.www.db.FTDDBUtil;
import com.peldevo.www.http.base.IFTHttpCommParams;
import com.peldevo.www.logical.PELDEVOLogical;
import com.peldevo.www.utils.NetStateUtil;
import com.peldevo.www.utils.Util;

import java.util.HashMap;
import java.util.Map;

/**
 * Supplies the "device" block added to every request. The fixed fields are read once, on the first
 * getInstance call; timestamp, gps_adid, tags and unitysdkver are refreshed on each request.
 */
public class FTCommParams implements IFTHttpCommParams {

    private static FTCommParams mFTCommParams;
    private static String appName;
    private static String versionName;
    private static String versionCode;
    private static String osVersion;
    private static String deviceModel;
    /**
     * Written by setAdid and by the ad-id callback in initCommParams. getParams reads it on every
     * call, so an id that arrives after initialization still reaches later requests.
     */
    private static String gps_adid;
    private static String androidId;
    private static String sysLanguage;
    private static String devicecountry;
    private static String timeZoneID;
    private static String uuid;
    private static String packageName;

    /**
     * Shared by all requests. getParams overwrites four keys in place and wraps a copy of this
     * map, so each request keeps the values it was built with.
     */
    private static Map<String, String> commPram = new HashMap<>();


    private FTCommParams() {

    }

    /**
     * 获取单例，首次调用时初始化公共参数
     *
     * @return
     */
    public static synchronized FTCommParams getInstance() {

        // initCommParams reads PELDEVOLogical.appContext, so that context must be set before the
        // first call.
        if (mFTCommParams == null) {
            mFTCommParams = new FTCommParams();
            initCommParams();
        }
        return mFTCommParams;
    }

    /**
     * 获取请求的公共参数
     *
     * @return
     */
    @Override
    public synchronized Map<String, Object> getParams() {


        // Whole seconds since the epoch plus timeDif, the server clock offset that
        // FTDHttpAgency.checkTimeDif accumulates. For example, local time 1000 s with timeDif 3
        // gives "1003".
        commPram.put("timestamp", System.currentTimeMillis() / 1000 + FTDHttpAgency.timeDif + "");
        // Appending "" means a null ad id is sent as the text "null" rather than as a null value.
        commPram.put("gps_adid", gps_adid + "");
        commPram.put("tags", FTDDBUtil.getInstance().selectTags().toString());
        commPram.put("unitysdkver", PELDEVOLogical.getUnitySDKVer());

        Map<String, Object> commPramsMap = new HashMap<>();
        commPramsMap.put("device", new HashMap<>(commPram));

        return commPramsMap;
    }

    /**
     * Runs only from getInstance while the class lock is held. It fills the static fields and
     * seeds commPram with fourteen keys.
     */
    private static void initCommParams() {


        appName = Util.getAppName(PELDEVOLogical.appContext);
        versionName = Util.getVersionName(PELDEVOLogical.appContext);
        versionCode = Util.getVersionCode(PELDEVOLogical.appContext);
        osVersion = Build.VERSION.RELEASE;
        deviceModel = Build.MODEL;
        uuid = Util.getUniquePsuedoID();

        // The put of "gps_adid" below stores whatever gps_adid holds at that moment. Because
        // getParams overwrites that key on every call, a result that this callback delivers later
        // is still sent.
        Util.getGoogleAdid(PELDEVOLogical.appContext, new Util.GetGoogleAdidCallBack() {
            @Override
            public void onResult(String googleAdid) {
                gps_adid = googleAdid;
            }
        });
        androidId = Util.getAndroidId(PELDEVOLogical.appContext);
        sysLanguage = Util.getLocalLanguage();
        devicecountry = Util.getLocalCountry();
        timeZoneID = Util.getTimeZoneID();
        packageName = PELDEVOLogical.appContext.getPackageName();

        try {
            commPram.put("appname", appName);
            commPram.put("appver", versionName);
            commPram.put("appvercode", versionCode);
            commPram.put("sysver", osVersion);
            commPram.put("devicemodel", deviceModel);
            commPram.put("gps_adid", gps_adid);
            commPram.put("androidid", androidId);
            commPram.put("syslanguage", sysLanguage);
            commPram.put("devicecountry", devicecountry);
            commPram.put("timezone", timeZoneID);
            commPram.put("userid", uuid);
            // The network type is sampled only here, so "netstatus" keeps its value from
            // initialization instead of being refreshed per request.
            commPram.put("netstatus", NetStateUtil.getNetWorkConnectionType(PELDEVOLogical.appContext) + "");
            commPram.put("packagename", packageName);
            // Drops the first character of the literal, so the version is sent without its leading
            // "V".
            commPram.put("sdkver", "V2.1.0".substring(1, "V2.1.0".length()));


        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * FTDHttpAgency calls this with an id it looked up itself, and the next getParams call sends
     * it.
     */
    public static void setAdid(String adid) {
        gps_adid = adid;
    }

    public static String getAdid() {
        return gps_adid;
    }
}
