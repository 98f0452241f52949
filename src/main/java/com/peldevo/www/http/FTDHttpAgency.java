/*
 * Sends analytics events to a collection server and keeps failed sends in a local database so they
 * can be resent. getInstance builds the singleton only after SDK init. It picks a test or
 * production host from AdEventConfig's debug flag, configures FTRetrofit with headers,
 * FTCommParams' device block, POST and a response hook, and then gets a PELDEVOServiceApi object
 * from creatService. Each IFTDSdkApi method passes a fixed action constant and its arguments to
 * that object. The hook adjusts timeDif, stores failed bodies, records delivered attribution per
 * channel, and on each success calls checkMiss2Send to resend stored rows. The static lifecycle
 * method uses api too, so getInstance must have succeeded first.
 */
package com.peldevo.www.http;

import android.text.TextUtils;
import android.util.Log;

import com.peldevo.www.api.FTAttributionListener;
import com.peldevo.www.api.IFTDSdkApi;
import com.peldevo.www.db.FTDDBDataModel;
import com.peldevo.www.db.FTDDBUtil;
import com.peldevo.www.http.base.FTHttpCallBack;
import com.peldevo.www.http.base.FTHttpPostThread;
import com.peldevo.www.http.base.FTRequest;
import com.peldevo.www.http.base.FTResponse;
import com.peldevo.www.http.base.FTRetrofit;
import com.peldevo.www.http.base.FTThreadPoolUtils;
import com.peldevo.www.http.base.HTTPType;
import com.peldevo.www.logical.PELDEVOLogical;
import com.peldevo.www.model.AdEventConfig;
import com.peldevo.www.utils.LogUtil;
import com.peldevo.www.utils.Util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONException;
import org.json.JSONObject;

public class FTDHttpAgency implements IFTDSdkApi {

    private final static String TAG = "FTDHttpAgency";
    /**
     * Also the prefix of the preferences key that marks a channel's attribution as delivered. The
     * key is "sendagentattribute" plus the channel, and the value stored under it is the
     * attribution JSON.
     */
    public final static String SENDAGENTATTRIBUTE = "sendagentattribute";
    /**
     * Each action constant is sent in the body under the "action" key. The response hook and
     * checkMiss2Send read "action" back to recognise attribution requests.
     */
    private final static String GETONLINETIME = "getonlinetime";
    private final static String TRACKLOGIN = "tracklogin";
    private final static String TRACKREGIST = "trackregist";
    private final static String TRACKREVENUE = "trackrevenue";
    private final static String TRACKTUTORIAL = "tracktutorial";
    private final static String CUSTOMEVENT = "customevent";
    private final static String ADIMPRESSION = "adimpression";
    private final static String ADCLICK = "adclick";
    private final static String TRACKLEVELIN = "tracklevelin";
    private final static String TRACKLEVELDONE = "trackleveldone";
    private final static String TRACKPURCHASE = "trackpurchase";
    private final static String TRACKPROPUSE = "trackpropuse";
    private final static String TRACKLOADING = "trackloading";

    /**
     * Seconds to add to local time to match the server clock. FTCommParams adds it to "timestamp",
     * and checkTimeDif adds each measured gap to it.
     */
    public static long timeDif = 0;

    private static FTDHttpAgency mFTDHttpAgency;
    /**
     * Assigned only in getInstance. The event methods and lifecycle call methods on it, so they
     * need getInstance to have returned non-null first.
     */
    private static PELDEVOServiceApi api;
    private static FTRetrofit mFTRetrofit;

    private FTDHttpAgency() {

    }

    /**
     * 获取单例并创建网络服务，SDK未初始化时返回null
     *
     */
    public synchronized static FTDHttpAgency getInstance( ) {

        // Before SDK init this returns null and leaves the singleton unset, so a later call tries
        // to build it again.
        if (!PELDEVOLogical.isInit) {
            LogUtil.print("PeldeVo not init.");
            return null;
        }
        if (mFTDHttpAgency == null) {
            String httpUrl = "https://c.analytics.example";
            try {
                // The debug flag in the event configuration switches every request to the test
                // collection host.
                if (AdEventConfig.getInstance(PELDEVOLogical.appContext).getFTD().isDebug()) {//DebugAdEvent
                    httpUrl = "https://collectiontest.analytics.example";
                }
                // Every request made through this connection gets the shared header object, the
                // "device" block from FTCommParams and the POST method. Its result passes through
                // the hook below before it reaches the app callback.
                mFTRetrofit = FTRetrofit.getConnection(httpUrl)
                        .setConnectTimeoutMills(10 * 1000)
                        .setReadTimeoutMills(10 * 1000)
                        .addHttpHeader(HttpServiceHeader.getInstance())//添加静态请求头
                        .setHttpType(HTTPType.POST)//设置请求方式
                        .addCommonparams(FTCommParams.getInstance())//添加静态公共请求参数
                        .setmAspectResponse(new FTHttpCallBack() {

                            @Override
                            public void onResponse(int code, FTRequest request, FTResponse response, String tag) {

                                LogUtil.i("FTServiceInvocation", PELDEVOLogical.getAppId()+"  "+PELDEVOLogical.getSignWay()+" request : " + request);
                                LogUtil.i("ZKServiceInvocation", PELDEVOLogical.getAppId()+"  "+PELDEVOLogical.getSignWay()+" response : " + response);
                                // checkTimeDif runs on every response, failed or not, so timeDif
                                // keeps adjusting even when a send fails.
                                boolean needTry = checkTimeDif(request, response);
                                if (code != 200) {
                                    //发送不成功需要在try一次
                                    if (needTry) {
                                        try {
                                            FTThreadPoolUtils.execute(new FTHttpPostThread(mFTRetrofit, new JSONObject(request.getBody()), null, null));
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        return;
                                    } else {
                                        Log.i(TAG, "send fail.");
                                        try {
                                            JSONObject requestBody = new JSONObject(request.getBody());
                                            // The stored body carries datastate "1", so a later
                                            // resend from the database sends that flag along with
                                            // the original fields. If the body does not parse as
                                            // JSON, it is stored without the flag.
                                            requestBody.put("datastate", "1");
                                            request.setBody(requestBody.toString());//存入缓存之前标记为1
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        // Headers are stored as their toString text next to the
                                        // body, but checkMiss2Send resends only the body.
                                        FTDDBUtil.getInstance().insertData(request.getHeaders().toString(), request.getBody());//发送不成功时，入库
                                    }
                                } else {
                                    try {
                                        Log.i(TAG, "send success.");
                                        JSONObject requestBodyJson = new JSONObject(request.getBody());
                                        // getString throws if "action" is missing. The catch below
                                        // then also skips checkMiss2Send for this response.
                                        String action = requestBodyJson.getString("action");
                                        if (SENDAGENTATTRIBUTE.equals(action)) {//归因上报成功则不再上报
                                            String attr = requestBodyJson.getString("attributiondata");
                                            String channel = new JSONObject(attr).getString("channel");
                                            // For example, channel "x" is stored under the key
                                            // "sendagentattributex". checkMiss2Send treats any
                                            // non-empty value under that key as already reported.
                                            PELDEVOLogical.mSharedPreferencesHelper.put(SENDAGENTATTRIBUTE + channel, attr);
                                        }
                                        // Every successful response starts a drain of the stored
                                        // backlog, at most five rows per call. This runs on the
                                        // thread that invoked the hook and can hold it while
                                        // waiting for the lock and for the resend callbacks.
                                        checkMiss2Send();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                                //通知展示层http处理结果
                                if (PELDEVOLogical.callback != null) {
                                    PELDEVOLogical.callback.onResponse(code, request, response, tag);
                                }
                            }
                        });
                api = mFTRetrofit.creatService(PELDEVOServiceApi.class);
                mFTDHttpAgency = new FTDHttpAgency();
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return mFTDHttpAgency;
    }

    /**
     * Shared by init and lifecycle. An empty lookup result raises it to 1, after which neither
     * method starts another lookup while the ad id is still empty.
     */
    private static int getAdidCount = 0;

    /**
     * Asks for the advertising id only when FTCommParams has none and no earlier lookup came back
     * empty. A non-empty result goes to setAdid, so later getParams calls send it.
     */
    public static void init() {

        if (TextUtils.isEmpty(FTCommParams.getAdid()) && getAdidCount < 1) {
            Util.getGoogleAdid(PELDEVOLogical.appContext, new Util.GetGoogleAdidCallBack() {
                @Override
                public void onResult(String googleAdid) {
                    if (TextUtils.isEmpty(googleAdid)) {
                        getAdidCount++;
                        init();//重试一次
                    } else {
                        FTCommParams.setAdid(googleAdid);
                    }
                }
            });
        }
    }

    /**
     * Reports an online-time span under the action "getonlinetime" and attaches the JSON saved
     * under SPONLINETIMEPARAMSNAME. An empty or unparsable saved value sends params as null. While
     * the ad id is unknown, the send waits for the lookup so that the request can carry the id.
     */
    public static void lifecycle(String lifecycleName, long intime, long outtime) {
        String onlineTimeParams = (String) PELDEVOLogical.mSharedPreferencesHelper.getSharedPreference(PELDEVOLogical.SPONLINETIMEPARAMSNAME, "");

        JSONObject paramsJSON = null;
        try {
            if (!TextUtils.isEmpty(onlineTimeParams)) {
                paramsJSON = new JSONObject(onlineTimeParams);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(FTCommParams.getAdid()) && getAdidCount < 1) {
            JSONObject finalParamsJSON = paramsJSON;
            Util.getGoogleAdid(PELDEVOLogical.appContext, new Util.GetGoogleAdidCallBack() {
                @Override
                public void onResult(String googleAdid) {
                    if (TextUtils.isEmpty(googleAdid)) {
                        getAdidCount++;
                        // With the counter now at 1, the re-entry skips the lookup and sends the
                        // event through the else branch without an ad id.
                        lifecycle(lifecycleName, intime, outtime);//重试一次
                    } else {
                        FTCommParams.setAdid(googleAdid);
                        api.lifecycle(GETONLINETIME, lifecycleName, intime + "", outtime + "", finalParamsJSON);
                    }
                }
            });
        } else {
            api.lifecycle(GETONLINETIME, lifecycleName, intime + "", outtime + "", paramsJSON);
        }
    }

    @Override
    public void sendAttributeData(String channel, JSONObject conversionData) {
        api.sendAgenAttribute(SENDAGENTATTRIBUTE, channel, conversionData);
    }

    @Override
    public void logEventLogin(String loginChannel, String name, String way, long intime, long outtime, Map<String, String> customParams) {
        api.logEventLogin(TRACKLOGIN, loginChannel, name, way, intime + "", outtime + "", customParams);
    }

    @Override
    public void logEventRegist(String registChannel, String name, Map<String, String> customParams) {
        api.logEventRegist(TRACKREGIST, registChannel, name, customParams);
    }

    @Override
    public void logEventPurchase(String channel, String itemid, String itemName, int usdPrice, int price, String currency, Map<String, String> customParams) {
        api.logEventPurchase(TRACKREVENUE, channel, itemid, itemName, usdPrice, price, currency, customParams);
    }

    @Override
    public void logEventCompletedTutorial(boolean isSuccess, Map<String, String> params) {
        api.logEventCompletedTutorial(TRACKTUTORIAL, isSuccess, params);
    }

    @Override
    public void logCustomEvent(String eventName, String eventId, Map<String, String> params) {
        api.logCustomEvent(CUSTOMEVENT, eventName, eventId, params);
    }

    @Override
    public void setTags(String... tags) {

    }

    @Override
    public void setOnlineTimeParams(Map<String, String> onlineTimeParams) {

    }

    @Override
    public void setOnAttributeListener(FTAttributionListener mListener) {

    }

    @Override
    public void setHttpCallback(FTHttpCallBack callback) {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void adDisplayEvent(String ad_app, String ad_media_source, String ad_campaign, String ad_channel, String ad, Map<String, String> params) {

        // The key is the five ad fields joined with no separator. adClickEvent rebuilds the same
        // key to find this impression time, which is local seconds not shifted by timeDif.
        String spKey = ad_app + ad_media_source + ad_campaign + ad_channel + ad;
        PELDEVOLogical.mSharedPreferencesHelper.put(spKey, System.currentTimeMillis() / 1000 + "");
        api.adDisplay(ADIMPRESSION, ad_app, ad_media_source, ad_campaign, ad_channel, ad, params);
    }

    @Override
    public void adClickEvent(String ad_app, String ad_media_source, String ad_campaign, String ad_channel, String ad, Map<String, String> params) {
        String spKey = ad_app + ad_media_source + ad_campaign + ad_channel + ad;
        // Falls back to "0" when no impression was stored for this combination of fields.
        String impression_timestamp = (String) PELDEVOLogical.mSharedPreferencesHelper.getSharedPreference(spKey, "0");
        api.adClick(ADCLICK, ad_app, ad_media_source, ad_campaign, ad_channel, ad, impression_timestamp, params);
    }

    @Override
    public void trackLevelIn(String level, String way, long intime, long outtime, Map<String, String> customParams) {
        api.tracklevelin(TRACKLEVELIN, level, way, intime + "", outtime + "", customParams);
    }

    @Override
    public void trackLevelDone(boolean isSuccess, String level, Map<String, String> customParams) {
        api.trackleveldone(TRACKLEVELDONE, isSuccess, level, customParams);
    }

    @Override
    public void trackPropPurchase(String propid, String propname, int propnum, String coinid, String coinname, int costcoin, Map<String, String> customParams) {
        // The int counts are turned into strings because the interface declares propnum and
        // costcoin as String.
        api.trackPropPurchase(TRACKPURCHASE, propid, propname, propnum + "", coinid, coinname, costcoin + "", customParams);
    }

    @Override
    public void trackPropUse(String propid, String propname, int propnum, Map<String, String> customParams) {
        api.trackpropuse(TRACKPROPUSE, propid, propname, propnum + "", customParams);
    }

    @Override
    public void trackEventLoading(boolean isSuccess, Map<String, String> customParams) {
        api.trackloading(TRACKLOADING, isSuccess, customParams);
    }

    /**
     * Lets one thread at a time drain the backlog.
     */
    private static Lock lock = new ReentrantLock();//获取可重入锁
    /**
     * The resend callbacks clear this flag on pool threads to tell the thread waiting in
     * checkMiss2Send that it may release lock. volatile makes the change visible to that polling
     * thread.
     */
    private static volatile boolean isLock = false;

    /**
     * Resends up to five rows stored after failed sends. A thread that cannot get lock within 2 s
     * returns at once. Attribution rows whose channel is already recorded are deleted without
     * being sent. The other rows are posted on the pool with the row id as tag. A 200 deletes the
     * row and, once missDatas is empty, clears isLock. A non-200 or an exception clears isLock at
     * once. The lock holder polls isLock every 500 ms and unlocks when it drops.
     */
    private static void checkMiss2Send() {
        try {
            if (lock.tryLock(2, TimeUnit.SECONDS)) {
                //如果能在规定时间内获取锁，则执行业务代码
            } else {
                //如果超过规定时间未获取到锁，则直接返回
                return;
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // Set before any send, so the wait loop below keeps lock until a callback or the
        // empty-list branch clears the flag.
        isLock = true;
        // The synchronized wrapper makes each remove and size call on the list atomic, whether it
        // comes from this loop or from a callback.
        final List<FTDDBDataModel> missDatas = Collections.synchronizedList(FTDDBUtil.getInstance().selectDataLimit(5));//查询没发出去的数据，最多5条
        if (missDatas != null && missDatas.size() > 0) {
            // The loop walks a copy, since the resend callbacks remove rows from missDatas on pool
            // threads while it runs.
            Iterator<FTDDBDataModel> iterator = new ArrayList<>(missDatas).iterator();
            while (iterator.hasNext()) {
                final FTDDBDataModel data = iterator.next();
                try {
                    JSONObject requestBodyJson = new JSONObject(data.getBody());
                    String action = requestBodyJson.getString("action");
                    if (SENDAGENTATTRIBUTE.equals(action)) {
                        String attr = requestBodyJson.getString("attributiondata");
                        String channel = new JSONObject(attr).getString("channel");
                        // A non-empty stored value for this channel means an earlier attribution
                        // send succeeded, so the row is dropped instead of being sent again.
                        if (!TextUtils.isEmpty(PELDEVOLogical.mSharedPreferencesHelper.getSharedPreference(SENDAGENTATTRIBUTE + channel, "").toString())) {//归因上报成功则不再上报
                            LogUtil.i(TAG, "Attribution already exists, no need to report attribution.");//已存在归因不需再上报归因
                            Log.i("checkMiss2Send", "The--" + data.getId() + "--send success，delete  [ThreadName=" + Thread.currentThread().getName() + "]");
                            FTDDBUtil.getInstance().deleteById(data.getId());//删除已处理的缓存数据
                            missDatas.remove(data);
                            if (missDatas.size() == 0) {//最后一条直接释放锁
                                isLock = false;
                            }
                            continue;
                        }
                    }
                    // The row id travels as the tag, and the callback parses it back with
                    // Integer.valueOf to delete the same row. For example, row 7 is sent with tag
                    // "7".
                    FTThreadPoolUtils.execute(new FTHttpPostThread(mFTRetrofit, new JSONObject(data.getBody()), new FTHttpCallBack() {
                        @Override
                        public void onResponse(int code, FTRequest request, FTResponse response, String tag) {
                            if (code == 200) {//认为成功了，删除这行
                                Log.i("checkMiss2Send", "The--" + tag + "--send success，delete  [ThreadName=" + Thread.currentThread().getName() + "]");
                                try {//本次尝试发送成功，归因需记录已上报
                                    JSONObject requestBodyJson = new JSONObject(request.getBody());
                                    String action = requestBodyJson.getString("action");
                                    if (SENDAGENTATTRIBUTE.equals(action)) {//归因上报成功则不再上报
                                        String attr = requestBodyJson.getString("attributiondata");
                                        String channel = new JSONObject(attr).getString("channel");
                                        PELDEVOLogical.mSharedPreferencesHelper.put(SENDAGENTATTRIBUTE + channel, attr);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                FTDDBUtil.getInstance().deleteById(Integer.valueOf(tag));//删除已发送的缓存数据
                                missDatas.remove(data);
                                if (missDatas.size() == 0) {//最后一条直接释放锁
                                    isLock = false;
                                }
                            } else {
                                //打断发送
                                isLock = false;
                            }
                        }
                    }, null, data.getId() + ""));
                } catch (Exception e) {
                    e.printStackTrace();
                    //打断发送
                    isLock = false;
                }
            }
        } else {
            //数据库中没有待发数据
            isLock = false;
        }
        // The thread stays in this loop until a callback or an earlier branch clears isLock, and
        // then it unlocks.
        while (true) {
            try {
                if (isLock) {//等待异步回调解锁
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } else {//释放锁
                    // ReentrantLock.unlock throws IllegalMonitorStateException when this thread
                    // does not hold lock. The catch below logs that and leaves the loop.
                    lock.unlock();
                    LogUtil.i("checkMiss2Send", "Release lock [ThreadName=" + Thread.currentThread().getName() + "]");
                    break;
                }
            } catch (Exception e) {
                LogUtil.i("checkMiss2Send", "Release lock [ThreadName=" + Thread.currentThread().getName() + "]" + e.getMessage());
                break;
            }
        }
    }


    /**
     * Compares the request's "time" header (seconds, already shifted by timeDif) with the
     * response's Date header. For example, 1000 against a Date worth 1003 s gives 3, which is added
     * to timeDif. It saves timeDif under "timeDif" and always returns false.
     */
    public static boolean checkTimeDif(FTRequest request, FTResponse mResponse) {

        Long requestTime;
        if (request != null && request.getHeaders() != null && !request.getHeaders().isEmpty() && request.getHeaders().containsKey("time")) {
            // Takes the first value of the "time" header list as whole seconds.
            requestTime = Long.valueOf(request.getHeaders().get("time").get(0));
        } else {
            requestTime = System.currentTimeMillis() / 1000 + FTDHttpAgency.timeDif;
        }
        Long responseTime;
        if (mResponse != null && mResponse.getHeaders() != null && !mResponse.getHeaders().isEmpty() && mResponse.getHeaders().containsKey("Date")) {
            // Date is parsed by Util.date2mills and cut to seconds. With no Date header,
            // responseTime equals requestTime, so the gap is 0 and timeDif stays the same.
            responseTime = Util.date2mills(mResponse.getHeaders().get("Date").get(0)) / 1000;
        } else {
            responseTime = requestTime;
        }
        LogUtil.i("AspectResponse", "requestTime=" + requestTime);
        LogUtil.i("AspectResponse", "responseTime=" + responseTime);
        LogUtil.i("AspectResponse", "responseTime -requestTime =" + (responseTime - requestTime));
        long nowTimeDif = responseTime - requestTime;
        FTDHttpAgency.timeDif += nowTimeDif;
        if (PELDEVOLogical.mSharedPreferencesHelper != null) {
            PELDEVOLogical.mSharedPreferencesHelper.put("timeDif", FTDHttpAgency.timeDif);
        }
        return false;//不根据时间差重试
    }
}
