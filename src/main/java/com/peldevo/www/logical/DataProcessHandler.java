/*
 * Runs analytics work on the looper it is given: each Message is routed by its what code, its obj
 * payload is unpacked, and the values go to one FTDHttpAgency or FTDDBUtil call. Nothing runs
 * until PELDEVOLogical.isInit is true; earlier messages are logged and dropped, not kept for
 * later. The lifecycle cases share state through PELDEVOLogical.mSharedPreferencesHelper. Resume
 * stores currentInTime and reads appOuttime; pause reads currentInTime and stores appOuttime. An
 * out event therefore reports the start time of the most recent resume. All times are whole
 * seconds shifted by FTDHttpAgency.timeDif.
 */
package com.peldevo.www.logical;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.peldevo.www.db.FTDDBUtil;
import com.peldevo.www.http.FTDHttpAgency;
import com.peldevo.www.utils.LogUtil;

import java.util.Map;

import org.json.JSONObject;

/**
 * 数据处理Handler
 */
public class DataProcessHandler extends Handler {
    private final static String TAG = "DataProcessHandler";

    /**
     * Messages are handled on the thread behind this looper, so a background looper keeps the
     * network and database calls off the posting thread.
     */
    public DataProcessHandler(Looper looper) {
        super(looper);
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        // Checked for every message, INIT_MSG included, so the flag must already be true when init
        // is posted or init itself is discarded.
        if (!PELDEVOLogical.isInit) {
            LogUtil.print("PeldeVo not init.");
            return;
        }
        // Every DataProceeTag code has a case here; any other what value matches none and does
        // nothing.
        switch (msg.what) {
            case DataProceeTag.INIT_MSG:
                // Init is queued like any other message, so messages posted later to the same
                // handler are handled after it.
                FTDHttpAgency.getInstance().init();
                break;

            case DataProceeTag.SENDAGENTATTRIBUTE_MSG:
                try {
                    // Payload must be a JSONObject holding a channel string; a wrong type or a
                    // missing key throws, the catch below swallows it, and nothing is sent.
                    JSONObject data = (JSONObject) msg.obj;
                    String channel = data.getString("channel");
                    // A non-empty stored value under sendagentattribute plus the channel means the
                    // channel was already reported; for channel ab the key is
                    // sendagentattributeab. This handler reads that key but never writes it.
                    if (!TextUtils.isEmpty(PELDEVOLogical.mSharedPreferencesHelper
                            .getSharedPreference("sendagentattribute" + channel, "").toString())) {
                        LogUtil.i(TAG, "Attribution already exists, no need to report attribution.");
                        return;
                    }
                    FTDHttpAgency.getInstance().sendAttributeData(channel, data);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case DataProceeTag.LIFECYCLE_ONRESUME:
                LogUtil.i(TAG, "LIFECYCLE_ONRESUME FTDHttpAgency.timeDif = " + FTDHttpAgency.timeDif);
                // Integer division drops the milliseconds: a clock of 90500 ms gives 90 seconds,
                // and with timeDif 3 the result is 93.
                long nowTime = System.currentTimeMillis() / 1000 + FTDHttpAgency.timeDif;
                // Stored before the 30-second check, so every resume, reported or not, sets the
                // start time that the next pause reads.
                PELDEVOLogical.mSharedPreferencesHelper.put("currentInTime", nowTime);
                long appOuttime = 0;
                try {
                    // The stored value must be a Long or the cast throws; the 0L default lets a
                    // first resume with no recorded out time pass the check.
                    appOuttime = (Long) PELDEVOLogical.mSharedPreferencesHelper.getSharedPreference("appOuttime",
                            0L);

                    // A return within 30 seconds of the last pause counts as the same session. Out
                    // at 1000 and resume at 1025 gives 25, so nothing is sent. Resume at 1030
                    // gives 30, so appIntime is updated and an in event is sent.
                    if ((nowTime - appOuttime) >= 30) {
                        PELDEVOLogical.mSharedPreferencesHelper.put("appIntime", nowTime);
                        FTDHttpAgency.getInstance().lifecycle("in", nowTime, 0);
                    } else {
                        LogUtil.i(TAG, "(nowTime - appOuttime) < 30, no in");
                        return;
                    }

                } catch (Exception e) {
                    // If reading or casting appOuttime fails, the in event is still sent, without
                    // the 30-second check and without updating appIntime.
                    e.printStackTrace();
                    FTDHttpAgency.getInstance().lifecycle("in", nowTime, 0);
                }

                break;

            case DataProceeTag.LIFECYCLE_ONPAUSE:

                long currentInTime = 0;
                // Uses the same timeDif-adjusted seconds as resume, so the next resume can compare
                // the two values directly.
                long outtime = System.currentTimeMillis() / 1000 + FTDHttpAgency.timeDif;

                try {
                    // Defaults to 0 when no resume was recorded, and the out event then reports a
                    // start time of 0.
                    currentInTime = (Long) PELDEVOLogical.mSharedPreferencesHelper.getSharedPreference("currentInTime",
                            0L);
                    PELDEVOLogical.mSharedPreferencesHelper.put("appOuttime", outtime);
                    FTDHttpAgency.getInstance().lifecycle("out", currentInTime, outtime);

                } catch (Exception e) {
                    // The out event is still sent on failure; if the read threw, currentInTime
                    // stays 0 and appOuttime is not updated.
                    e.printStackTrace();
                    FTDHttpAgency.getInstance().lifecycle("out", currentInTime, outtime);
                }

                break;

            case DataProceeTag.SET_TAGS:

                // Payload must be a String array, which goes only to the local database; no
                // network call is made.
                String[] tags = (String[]) msg.obj;
                FTDDBUtil.getInstance().insertTags(tags);

                break;

            case DataProceeTag.LOGEVENT_LOGIN_MSG:

                // Login payload is a Map in which intime and outtime must be present Longs,
                // because unboxing a missing value throws; a missing string or customparams key is
                // passed on as null.
                Map<String, Object> loginRootParams = (Map<String, Object>) msg.obj;
                String loginChannel = (String) loginRootParams.get("channel");
                String loginname = (String) loginRootParams.get("name");
                String way = (String) loginRootParams.get("way");
                long intime = (Long) loginRootParams.get("intime");
                long loginOutTime = (Long) loginRootParams.get("outtime");
                Map<String, String> loginCustomParams = (Map<String, String>) loginRootParams.get("customparams");

                FTDHttpAgency.getInstance()
                        .logEventLogin(loginChannel, loginname, way, intime, loginOutTime, loginCustomParams);

                break;

            case DataProceeTag.LOGEVENT_REGIST_MSG:

                // Register payload carries channel, name and customparams; each passes straight
                // through, and absent keys arrive as null.
                Map<String, Object> registParams = (Map<String, Object>) msg.obj;
                String registChannel = (String) registParams.get("channel");
                String registname = (String) registParams.get("name");
                Map<String, String> registCustomParams = (Map<String, String>) registParams.get("customparams");

                FTDHttpAgency.getInstance().logEventRegist(registChannel, registname, registCustomParams);

                break;
            case DataProceeTag.LOGEVENT_PURCHASE_MSG:

                Map<String, Object> params = (Map<String, Object>) msg.obj;

                // usdPrice and price must be stored as Integer objects; a Long or Double under
                // either key fails the cast.
                FTDHttpAgency.getInstance().logEventPurchase((String) params.get("channel"),
                        (String) params.get("itemid"), (String) params.get("itemname"),
                        (Integer) params.get("usdPrice"), (Integer) params.get("price"),
                        (String) params.get("currency"), (Map<String, String>) params.get("customparams"));

                break;
            case DataProceeTag.LOGEVENT_TUTORIAL_MSG:
                Map<String, Object> tutorialParams = (Map<String, Object>) msg.obj;
                // isSuccess must be present as a Boolean, since unboxing a missing value into the
                // primitive throws.
                boolean isSuccess = (Boolean) tutorialParams.get("isSuccess");
                Map<String, String> tutorialCustomParams = (Map<String, String>) tutorialParams.get("customparams");

                FTDHttpAgency.getInstance().logEventCompletedTutorial(isSuccess, tutorialCustomParams);
                break;
            case DataProceeTag.LOGEVENT_CUSTOM_MSG:
                Map<String, Object> customRootParams = (Map<String, Object>) msg.obj;

                // Custom events read their extra map from the params key, not from customparams as
                // the other cases do.
                String eventName = (String) customRootParams.get("eventName");
                String eventId = (String) customRootParams.get("eventId");
                Map<String, String> customEventParams = (Map<String, String>) customRootParams.get("params");
                FTDHttpAgency.getInstance().logCustomEvent(eventName, eventId, customEventParams);
                break;

            case DataProceeTag.AD_DISPLAY:
                // Display and click payloads use the same six keys and differ only in which agency
                // method receives them.
                Map<String, Object> adDisplayRootParams = (Map<String, Object>) msg.obj;
                String ad_app = (String) adDisplayRootParams.get("ad_app");
                String ad_media_source = (String) adDisplayRootParams.get("ad_media_source");
                String ad_campaign = (String) adDisplayRootParams.get("ad_campaign");
                String ad_channel = (String) adDisplayRootParams.get("ad_channel");
                String ad = (String) adDisplayRootParams.get("ad");
                Map<String, String> adDisplayCustomParams = (Map<String, String>) adDisplayRootParams.get(
                        "customparams");
                FTDHttpAgency.getInstance().adDisplayEvent(ad_app, ad_media_source, ad_campaign, ad_channel, ad,
                        adDisplayCustomParams);
                break;
            case DataProceeTag.AD_CLICK:
                Map<String, Object> adClickRootParams = (Map<String, Object>) msg.obj;
                String cad_app = (String) adClickRootParams.get("ad_app");
                String cad_media_source = (String) adClickRootParams.get("ad_media_source");
                String cad_campaign = (String) adClickRootParams.get("ad_campaign");
                String cad_channel = (String) adClickRootParams.get("ad_channel");
                String cad = (String) adClickRootParams.get("ad");
                Map<String, String> adClickCustomParams = (Map<String, String>) adClickRootParams.get("customparams");
                FTDHttpAgency.getInstance().adClickEvent(cad_app, cad_media_source, cad_campaign, cad_channel, cad,
                        adClickCustomParams);
                break;
            case DataProceeTag.TRACKLOADING:
                Map<String, Object> trackLoadingParams = (Map<String, Object>) msg.obj;
                // Same rule as the tutorial case: isSuccess must be a present Boolean before it is
                // unboxed.
                boolean loadIsSuccess = (Boolean) trackLoadingParams.get("isSuccess");
                Map<String, String> trackLoadingCusParams = (Map<String, String>) trackLoadingParams.get("customparams");
                FTDHttpAgency.getInstance().trackEventLoading(loadIsSuccess, trackLoadingCusParams);
                break;
            case DataProceeTag.TRACKLEVELIN:
                Map<String, Object> trackInRootParams = (Map<String, Object>) msg.obj;
                String level = (String) trackInRootParams.get("level");
                String levelway = (String) trackInRootParams.get("way");
                // Level-in reuses the login key names way, intime and outtime, and both times must
                // be present Longs.
                long levelintime = (Long) trackInRootParams.get("intime");
                long levelouttime = (Long) trackInRootParams.get("outtime");
                Map<String, String> levelinCustomParams = (Map<String, String>) trackInRootParams.get("customparams");
                FTDHttpAgency.getInstance()
                        .trackLevelIn(level, levelway, levelintime, levelouttime, levelinCustomParams);
                break;
            case DataProceeTag.TRACKLEVELDONE:
                Map<String, Object> trackDoneRootParams = (Map<String, Object>) msg.obj;
                // isSuccess is unboxed here as well, so a missing value throws before
                // trackLevelDone is called.
                boolean issuccess = (Boolean) trackDoneRootParams.get("isSuccess");
                String doneLevel = (String) trackDoneRootParams.get("level");
                Map<String, String> levelDoneCustomParams = (Map<String, String>) trackDoneRootParams.get("customparams");
                FTDHttpAgency.getInstance().trackLevelDone(issuccess, doneLevel, levelDoneCustomParams);
                break;
            case DataProceeTag.TRACKPROPPURCHASE:
                Map<String, Object> trackPropPurchaseRootParams = (Map<String, Object>) msg.obj;
                String propid = (String) trackPropPurchaseRootParams.get("propid");
                String propname = (String) trackPropPurchaseRootParams.get("propname");
                // propnum and costcoin must be present Integers; both are unboxed to int before
                // the call.
                int propnum = (Integer) trackPropPurchaseRootParams.get("propnum");
                String coinid = (String) trackPropPurchaseRootParams.get("coinid");
                String coinname = (String) trackPropPurchaseRootParams.get("coinname");
                int costcoin = (Integer) trackPropPurchaseRootParams.get("costcoin");
                Map<String, String> trackPropPurchaseCustomParams = (Map<String, String>) trackPropPurchaseRootParams.get(
                        "customparams");
                FTDHttpAgency.getInstance()
                        .trackPropPurchase(propid, propname, propnum, coinid, coinname, costcoin,
                                trackPropPurchaseCustomParams);
                break;
            case DataProceeTag.TRACKPROPUSE:
                Map<String, Object> trackPropUseRootParams = (Map<String, Object>) msg.obj;
                String trackPropUsepropid = (String) trackPropUseRootParams.get("propid");
                String trackPropUsepropname = (String) trackPropUseRootParams.get("propname");
                // Prop use carries no coin fields, only the id, name, count and custom map, and
                // the count must be a present Integer.
                int trackPropUsepropnum = (Integer) trackPropUseRootParams.get("propnum");
                Map<String, String> trackPropUseCustomParams = (Map<String, String>) trackPropUseRootParams.get(
                        "customparams");
                FTDHttpAgency.getInstance()
                        .trackPropUse(trackPropUsepropid, trackPropUsepropname, trackPropUsepropnum,
                                trackPropUseCustomParams);
                break;
        }
    }
}
