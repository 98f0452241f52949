package com.peldevo.www.api;

import com.peldevo.www.http.base.FTHttpCallBack;

import java.util.Map;

import org.json.JSONObject;

/**
 * Event-reporting API. Callers obtain it through PELDEVO.getApi(), which forwards each call to
 * PELDEVOLogical. Most methods take an extra map of custom key/value parameters sent along with the
 * event.
 */
public interface IFTDSdkApi {

    /**
     * 上报归因数据
     *
     * @param channel        归因渠道
     * @param conversionData 数据体
     */
    void sendAttributeData(String channel, JSONObject conversionData);

    /**
     * @param loginChannel 渠道
     * @param name         用户
     * @param way          登录方式
     * @param intime       进入时间
     * @param outtime      退出时间
     * @param customParams 自定义参数
     */
    void logEventLogin(String loginChannel, String name, String way, long intime, long outtime, final Map<String, String> customParams);

    /**
     * 注册事件
     *
     * @param registChannel 渠道
     * @param name          用户
     * @param customParams  自定义参数
     */
    void logEventRegist(String registChannel, String name, final Map<String, String> customParams);

    /**
     * 购买事件
     *
     * @param channel  渠道
     * @param itemid   商品ID
     * @param itemName 商品名称
     * @param usdPrice 美元价格(美分)
     * @param price    价格
     * @param currency 货币类型
     * @param params   自定义参数
     */
    void logEventPurchase(String channel, String itemid, String itemName, int usdPrice, int price, String currency, final Map<String, String> params);

    /**
     * 教程完成
     *
     * @param isSuccess    是否成功
     * @param customParams 自定义参数
     */
    void logEventCompletedTutorial(boolean isSuccess, final Map<String, String> customParams);

    /**
     * 上报自定义事件
     *
     * @param eventName 事件名称
     * @param eventId   事件ID
     * @param params    自定义参数
     */
    void logCustomEvent(String eventName, String eventId, final Map<String, String> params);

    /**
     * 设置标签(必须同srv服务器上报的TAG 一致)
     *
     * @param tags
     */
    void setTags(String... tags);

    /**
     * 设置在线时长参数
     *
     * @param params
     */
    void setOnlineTimeParams(Map<String, String> params);

    /**
     * 设置归因监听
     *
     * @param listener
     */
    void setOnAttributeListener(FTAttributionListener listener);

    /**
     * 设置上报请求的回调
     *
     * @param callback
     */
    void setHttpCallback(FTHttpCallBack callback);

    /**
     * onResume 上报
     *
     */
    void onResume();

    /**
     * onPause 上报
     *
     */
    void onPause();

    /**
     * 广告播放事件上报
     *
     * @param ad_app          广告所属应用
     * @param ad_media_source 广告媒体来源
     * @param ad_campaign     广告活动
     * @param ad_channel      广告渠道
     * @param ad              广告
     * @param params          自定义参数
     */
    void adDisplayEvent(String ad_app, String ad_media_source, String ad_campaign, String ad_channel, String ad, Map<String, String> params);

    /**
     * 广告点击事件上报
     *
     * @param ad_app          广告所属应用
     * @param ad_media_source 广告媒体来源
     * @param ad_campaign     广告活动
     * @param ad_channel      广告渠道
     * @param ad              广告
     * @param params          自定义参数
     */
    void adClickEvent(String ad_app, String ad_media_source, String ad_campaign, String ad_channel, String ad, Map<String, String> params);


    /**
     * 关卡参与
     *
     * @param level        关卡
     * @param way          进入方式
     * @param intime       进入时间
     * @param outtime      退出时间
     * @param customParams 附加信息
     */
    void trackLevelIn(String level, String way, long intime, long outtime, Map<String, String> customParams);


    /**
     * 关卡完成
     *
     * @param isSuccess    是否成功
     * @param level        关卡
     * @param customParams 附加信息
     */
    void trackLevelDone(boolean isSuccess, String level, Map<String, String> customParams);

    /**
     * 道具购买
     *
     * @param propid       道具ID
     * @param propname     道具名称
     * @param propnum      道具数量
     * @param coinid       货币ID
     * @param coinname     货币名称
     * @param costcoin     花费货币数
     * @param customParams 附加信息
     */
    void trackPropPurchase(String propid, String propname, int propnum, String coinid, String coinname, int costcoin, Map<String, String> customParams);

    /**
     * 道具使用
     *
     * @param propid       道具ID
     * @param propname     道具名称
     * @param propnum      道具数量
     * @param customParams 附加信息
     */
    void trackPropUse(String propid, String propname, int propnum, Map<String, String> customParams);

    /**
     * 加载页面
     *
     * @param isSuccess    是否成功
     * @param customParams 附加信息
     */
    void trackEventLoading(boolean isSuccess, Map<String, String> customParams);


}
