package com.peldevo.www.http.base;

/**
 * code is the HTTP status, or -101 when the request threw.
 */
public interface FTHttpCallBack {
    /**
     * http 回调
     * @param code http状态码(-101<基础库错误:无网络连接或未知异常>)
     */
    void onResponse(int code, FTRequest mFTRequest, FTResponse mFTResponse, String tag);
}
