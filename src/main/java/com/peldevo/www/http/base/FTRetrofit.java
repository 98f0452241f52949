/*
 * Collects the settings for one endpoint through chained setters: base URL, timeouts, method,
 * header provider, common params and an aspect callback. creatService turns a service interface
 * into a dynamic proxy handled by FTServiceInvocation with this object. Each queued call's worker
 * task reads these settings back through the getters when it runs.
 */
package com.peldevo.www.http.base;

import com.peldevo.www.utils.LogUtil;

import java.net.HttpURLConnection;

public class FTRetrofit {
    private String baseUrl;
    /**
     * Timeouts left unset stay 0, which the connection treats as no timeout.
     */
    private int conTimeoutMills;
    private int readTimeoutMills;
    private int tryCount;
    private boolean isLog;
    private String logTag;
    /**
     * If left null, setting the method on the connection fails quietly and the request stays POST.
     */
    private HTTPType httpType;
    private IFTHttpHeader httpHeader;
    /**
     * Must be set before any proxied method is called, since each call reads
     * getCommParams().getParams().
     */
    private IFTHttpCommParams commParams;
    private FTHttpCallBack mAspectResponse;
    private String TAG = "FTRetrofit";
    private HttpURLConnection urlConn;

    private FTRetrofit(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    /**
     * Each call creates an independent instance with default settings.
     */
    public static FTRetrofit getConnection(String url) {
        return new FTRetrofit(url);
    }

    public FTRetrofit setConnectTimeoutMills(int timeoutMills) {
        this.conTimeoutMills = timeoutMills;
        return this;
    }

    public FTRetrofit setReadTimeoutMills(int timeoutMills) {
        this.readTimeoutMills = timeoutMills;
        return this;
    }

    public FTRetrofit setTryCount(int tryCount) {
        this.tryCount = tryCount;
        return this;
    }

    public FTRetrofit setLogParams(boolean isLog, String logTag) {
        this.isLog = isLog;
        this.logTag = logTag;
        return this;
    }

    public FTRetrofit setHttpType(HTTPType httpType) {
        this.httpType = httpType;
        return this;
    }

    public FTRetrofit addHttpHeader(IFTHttpHeader httpHeader) {
        this.httpHeader = httpHeader;
        return this;
    }

    public IFTHttpHeader getHttpHeader() {
        return httpHeader;
    }

    public FTHttpCallBack getmAspectResponse() {
        return mAspectResponse;
    }

    public FTRetrofit setmAspectResponse(FTHttpCallBack mAspectResponse) {
        this.mAspectResponse = mAspectResponse;
        return this;
    }

    /**
     * Returns null after logging when the class is not an interface, because a dynamic proxy can
     * only implement interfaces.
     */
    public <T> T creatService(Class<T> mServiceApi) {
        if (!mServiceApi.isInterface()) {
            LogUtil.i(TAG, "service api必须是接口文件");
            return null;
        }
        return (T) FTServiceInvocation.newInstance(new Class[]{mServiceApi}, this);
    }

    public FTRetrofit addCommonparams(IFTHttpCommParams commParams) {
        this.commParams = commParams;
        return this;
    }

    public HttpURLConnection getUrlConn() {
        return urlConn;
    }

    public IFTHttpCommParams getCommParams() {
        return commParams;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public int getConTimeoutMills() {
        return conTimeoutMills;
    }

    public int getReadTimeoutMills() {
        return readTimeoutMills;
    }

    public int getTryCount() {
        return tryCount;
    }

    public boolean isLog() {
        return isLog;
    }

    public String getLogTag() {
        return logTag;
    }

    public HTTPType getHttpType() {
        return httpType;
    }

}
