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
     * 设置参数
     *
     * @param key
     * @param json 数据体
     */
    void sendAttributeData(String key, JSONObject json);

    /**
     * @param channel 渠道
     * @param userId  用户
     * @param serverId
     * @param rtime
     * @param ctime
     * @param evt_params 自定义参数
     */
    void logEventLogin(String channel, String userId, String serverId, long rtime, long ctime, final Map<String, String> evt_params);

    /**
     * 注册事件
     *
     * @param channel    渠道
     * @param userId     用户
     * @param evt_params 自定义参数
     */
    void logEventRegist(String channel, String userId, final Map<String, String> evt_params);

    /**
     * 购买事件
     *
     * @param orderId    订单号
     * @param currency   货币
     * @param productId  产品ID
     * @param price      价格
     * @param money      实付金额
     * @param currencyT  货币类型
     * @param evt_params 自定义参数
     */
    void logEventPurchase(String orderId, String currency, String productId, int price, int money, String currencyT, final Map<String, String> evt_params);

    /**
     * 教程完成
     *
     * @param isCustom   是否自定义教程
     * @param evt_params 自定义参数
     */
    void logEventCompletedTutorial(boolean isCustom, final Map<String, String> evt_params);

    /**
     * 上报自定义事件
     *
     * @param event_name
     * @param event_value
     * @param evt_params  自定义参数
     */
    void logCustomEvent(String event_name, String event_value, final Map<String, String> evt_params);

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
     * @param source     广告来源 ，imp,clk
     * @param adType     Banner,Insert,RV,Native
     * @param adNetwork  Adjust 广告平台名称
     * @param adUnitID   广告位ID
     * @param event_name 事件名称
     * @param evt_params 自定义参数
     */
    void adDisplayEvent(String source, String adType, String adNetwork, String adUnitID, String event_name, Map<String, String> evt_params);

    /**
     * 广告点击事件上报
     *
     * @param source     广告来源 ，imp,clk
     * @param adType     Banner,Insert,RV,Native
     * @param adNetwork  Adjust 广告平台名称
     * @param adUnitID   广告位ID
     * @param event_name 事件名称
     * @param evt_params 自定义参数
     */
    void adClickEvent(String source, String adType, String adNetwork, String adUnitID, String event_name, Map<String, String> evt_params);


    /**
     * 关卡参与
     *
     * @param adType   广告来源 ，imp,clk
     * @param adName   广告名称
     * @param stime    开始游戏时间
     * @param ltime    游戏时长
     * @param customEv 附加信息
     */
    void trackLevelIn(String adType, String adName, long stime, long ltime, Map<String, String> customEv);


    /**
     * 关卡完成
     *
     * @param succ     是否成功
     * @param adType   广告来源 ，imp,clk
     * @param customEv 附加信息
     */
    void trackLevelDone(boolean succ, String adType, Map<String, String> customEv);

    /**
     * 道具购买
     *
     * @param propId   道具ID
     * @param propName 道具名称
     * @param price    道具价格
     * @param curType  货币类型
     * @param amount   数量
     * @param flag     是否成功
     * @param customEv
     */
    void trackPropPurchase(String propId, String propName, int price, String curType, String amount, int flag, Map<String, String> customEv);

    /**
     * 道具使用
     *
     * @param propId   道具ID
     * @param propName 道具名称
     * @param from     道具来源
     * @param customEv 附加信息
     */
    void trackPropUse(String propId, String propName, int from, Map<String, String> customEv);

    /**
     * 加载页面
     *
     * @param succ     是否成功
     * @param customEv 附加信息
     */
    void trackEventLoading(boolean succ, Map<String, String> customEv);


}
