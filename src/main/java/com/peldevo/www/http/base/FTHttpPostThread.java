/*
 * Runnable that performs one JSON POST on a worker thread using the settings of an FTRetrofit. run
 * opens a new FTHttpConnection, applies timeouts, headers and method from the FTRetrofit, and
 * sends paramsJson, with results going to the caller and aspect callbacks.
 */
package com.peldevo.www.http.base;

import org.json.JSONObject;

/**
 * 在线程里进行Strem操作
 */
public class FTHttpPostThread implements Runnable {
    private FTRetrofit mFTRetrofit;
    private JSONObject paramsJson;
    private FTHttpCallBack mFTHttpCallBack;
    private FTHttpCallBack mAspectResponse;

    public FTHttpPostThread(FTRetrofit mFTRetrofit, JSONObject paramsJson, FTHttpCallBack mFTHttpCallBack, FTHttpCallBack mAspectResponse,String tag) {
        this.mFTRetrofit = mFTRetrofit;
        this.paramsJson = paramsJson;
        this.mFTHttpCallBack = mFTHttpCallBack;
        this.mAspectResponse = mAspectResponse;
        this.tag = tag;
    }

    /**
     * Reads the aspect callback from the FTRetrofit at construction, so a later setmAspectResponse
     * on it does not reach this task.
     */
    public FTHttpPostThread(FTRetrofit mFTRetrofit, JSONObject paramsJson, FTHttpCallBack mFTHttpCallBack, String tag) {
        this.mFTRetrofit = mFTRetrofit;
        this.paramsJson = paramsJson;
        this.mFTHttpCallBack = mFTHttpCallBack;
        this.mAspectResponse = mFTRetrofit.getmAspectResponse();
        this.tag = tag;
    }

    @Override
    public void run() {
        // getHeader runs here on the worker thread, so a signed header's time is taken when the
        // task starts, not when it was queued. The FTRetrofit needs a header provider from
        // addHttpHeader. Headers are applied before request because they cannot change after
        // connect.
        FTHttpConnection.getConnection(mFTRetrofit.getBaseUrl(),tag)
                .setConnectTimeoutMills(mFTRetrofit.getConTimeoutMills())
                .setHttpHeader(mFTRetrofit.getHttpHeader().getHeader())
                .setReadTimeoutMills(mFTRetrofit.getReadTimeoutMills())
                .setHttpType(mFTRetrofit.getHttpType())
                .setLogParams(mFTRetrofit.isLog(), mFTRetrofit.getLogTag())
                .setTryCount(mFTRetrofit.getTryCount())
                .request(paramsJson, mFTHttpCallBack,mAspectResponse);
    }

    public FTRetrofit getmFTRetrofit() {
        return mFTRetrofit;
    }

    public void setmFTRetrofit(FTRetrofit mFTRetrofit) {
        this.mFTRetrofit = mFTRetrofit;
    }

    public JSONObject getParamsJson() {
        return paramsJson;
    }

    public void setParamsJson(JSONObject paramsJson) {
        this.paramsJson = paramsJson;
    }

    public FTHttpCallBack getmFTHttpCallBack() {
        return mFTHttpCallBack;
    }

    public void setmFTHttpCallBack(FTHttpCallBack mFTHttpCallBack) {
        this.mFTHttpCallBack = mFTHttpCallBack;
    }

    public FTHttpCallBack getmAspectResponse() {
        return mAspectResponse;
    }

    public void setmAspectResponse(FTHttpCallBack mAspectResponse) {
        this.mAspectResponse = mAspectResponse;
    }

    /**
     * Passed to the connection and handed back in each callback.
     */
    private String tag;

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }
}
