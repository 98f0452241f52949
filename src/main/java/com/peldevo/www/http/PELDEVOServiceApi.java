/*
 * Declares the event requests the HTTP layer can send. FTDHttpAgency calls these methods on the
 * object that FTRetrofit.creatService returns. Each parameter has an @HttpKeyName naming the body
 * key its value is sent under. Every method takes "action" first, and FTDHttpAgency fills it with
 * a fixed constant such as "trackregist". The methods return void, and FTDHttpAgency sees each
 * outcome in the response hook it sets on FTRetrofit.
 */
package com.peldevo.www.http;

import com.peldevo.www.http.base.annotation.HttpKeyName;

import java.util.Map;

import org.json.JSONObject;

/**
 * 项目网络业务统一接口类
 */
public interface PELDEVOServiceApi {

    /**
     * intime and outtime arrive already converted to strings. params is null when no online-time
     * parameters were saved or the saved text did not parse.
     */
    void lifecycle(@HttpKeyName("action") String action, @HttpKeyName("way") String way, @HttpKeyName("intime") String intimestr, @HttpKeyName("outtime") String outimestr,@HttpKeyName("params") JSONObject params);

    /**
     * FTDHttpAgency later reads the attributiondata JSON back from the body and uses its "channel"
     * field to mark the attribution as delivered.
     */
    void sendAgenAttribute(@HttpKeyName("action") String action, @HttpKeyName("channel") String channel, @HttpKeyName("attributiondata") JSONObject attributiondata);

    void logEventLogin(@HttpKeyName("action") String action, @HttpKeyName("channel") String loginChannel, @HttpKeyName("name") String name, @HttpKeyName("way") String way, @HttpKeyName("intime") String intime, @HttpKeyName("outtime") String outtime, @HttpKeyName("params") Map<String, String> customParams);

    void logEventRegist(@HttpKeyName("action") String action, @HttpKeyName("channel") String channel, @HttpKeyName("name") String name, @HttpKeyName("params") Map<String, String> customParams);

    /**
     * usdprice and price go into the body as int values, unlike the string-typed counts in the
     * prop methods.
     */
    void logEventPurchase(@HttpKeyName("action") String action, @HttpKeyName("channel") String channel, @HttpKeyName("itemid") String itemid, @HttpKeyName("itemname") String itemname, @HttpKeyName("usdprice") int usdprice,@HttpKeyName("price") int price, @HttpKeyName("currency") String currency, @HttpKeyName("params") Map<String, String> customParams);

    void logEventCompletedTutorial(@HttpKeyName("action") String action, @HttpKeyName("issuccess") boolean issuccess, @HttpKeyName("params") Map<String, String> customParams);

    void logCustomEvent(@HttpKeyName("action") String action, @HttpKeyName("name") String name, @HttpKeyName("id") String customEventID, @HttpKeyName("params") Map<String, String> customParams);

    void adDisplay(@HttpKeyName("action") String action, @HttpKeyName("ad_app") String ad_app, @HttpKeyName("ad_media_source") String ad_media_source, @HttpKeyName("ad_campaign") String ad_campaign, @HttpKeyName("ad_channel") String ad_channel, @HttpKeyName("ad") String ad, @HttpKeyName("params") Map<String, String> customParams);

    /**
     * impression_timestamp is the seconds value stored when the ad was displayed, or "0" when none
     * was stored for that key.
     */
    void adClick(@HttpKeyName("action") String action, @HttpKeyName("ad_app") String ad_app, @HttpKeyName("ad_media_source") String ad_media_source, @HttpKeyName("ad_campaign") String ad_campaign, @HttpKeyName("ad_channel") String ad_channel, @HttpKeyName("ad") String ad, @HttpKeyName("impression_timestamp") String impression_timestamp, @HttpKeyName("params") Map<String, String> customParams);

    void trackloading(@HttpKeyName("action") String action, @HttpKeyName("issuccess") boolean issuccess, @HttpKeyName("params") Map<String, String> customParams);

    void tracklevelin(@HttpKeyName("action") String action, @HttpKeyName("level") String level, @HttpKeyName("way") String way, @HttpKeyName("intime") String intime, @HttpKeyName("outtime") String outtime, @HttpKeyName("params") Map<String, String> customParams);

    void trackleveldone(@HttpKeyName("action") String action, @HttpKeyName("issuccess") boolean issuccess, @HttpKeyName("level") String level, @HttpKeyName("params") Map<String, String> customParams);

    /**
     * propnum and costcoin are declared as String, so FTDHttpAgency converts its int arguments
     * before it calls this method.
     */
    void trackPropPurchase(@HttpKeyName("action") String action, @HttpKeyName("propid") String propid, @HttpKeyName("propname") String propname, @HttpKeyName("propnum") String propnum, @HttpKeyName("coinid") String coinid, @HttpKeyName("coinname") String coinname, @HttpKeyName("costcoin") String costcoin, @HttpKeyName("params") Map<String, String> customParams);

    void trackpropuse(@HttpKeyName("action") String action, @HttpKeyName("propid") String propid, @HttpKeyName("propname") String propname, @HttpKeyName("propnum") String propnum, @HttpKeyName("params") Map<String, String> customParams);
}
