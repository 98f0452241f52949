/*
 * Wraps one HttpsURLConnection per request. The factory opens it as a POST with input, output and
 * redirects enabled, and the chained setters apply headers, timeouts and method. One of the public
 * request overloads then encodes the body as form data or JSON. The shared private request records
 * the request, sends the body, reads status and body, and hands an FTRequest/FTResponse pair to an
 * aspect callback and a caller callback, reporting any exception as code -101. An instance serves
 * a single request, since the connection is disconnected at the end.
 */
package com.peldevo.www.http.base;

import android.util.Log;

import com.peldevo.www.utils.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;

public class FTHttpConnection {
    /**
     * When true, the aspect callback is told 502 for a completed request whatever the server
     * returned, while the caller callback still gets the real code.
     */
    public static boolean debugMiss = false;
    private HttpsURLConnection urlConn;
    public static FTHttpConnection getConnection(String url) {
        return new FTHttpConnection(url,null);
    }

    public static FTHttpConnection getConnection(String url,String tag) {
        return new FTHttpConnection(url,tag);
    }

    private String TAG = "FThttpConnection";
    /**
     * A failure to open or configure the connection is only printed, leaving urlConn null or
     * partly set up.
     */
    private FTHttpConnection(String baseUrl, String tag) {
        this.tag = tag;
        try {
            URL url = new URL(baseUrl);
            // 使用HttpsURLConnection打开连接
            urlConn = (HttpsURLConnection) url.openConnection();
            // 因为这个是post请求,设立需要设置为true
            urlConn.setDoOutput(true);
            urlConn.setDoInput(true);
            // Post 请求不能使用缓存
            urlConn.setUseCaches(false);
            // 设置以POST方式
            urlConn.setRequestMethod("POST");
            urlConn.setInstanceFollowRedirects(true);
            LogUtil.print("send data to : " + urlConn);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handed back unchanged in every callback so responses can be told apart; null when built
     * through the one-argument getConnection.
     */
    private String tag;

    public void request(HashMap<String, String> paramsMap, FTHttpCallBack mFTHttpCallBack, FTHttpCallBack mAspectResponse) {
        try {
            StringBuilder tempParams = new StringBuilder();
            int pos = 0;
            for (String key : paramsMap.keySet()) {
                if (pos > 0) {
                    tempParams.append("&");
                }
                // Only values are URL-encoded and keys go in raw, so {q: "a b"} becomes q=a+b,
                // with pairs in HashMap order. A null value throws here, the exception is only
                // printed, and neither callback is called.
                tempParams.append(String.format("%s=%s", key, URLEncoder.encode(paramsMap.get(key), "utf-8")));
                pos++;
            }
            String params = tempParams.toString();
            // 要上传的参数
            byte[] postData = params.getBytes("utf-8");// 将参数转为二进制数据
            // 设置请求的头
            urlConn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            request(postData, mFTHttpCallBack, mAspectResponse);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void request(JSONObject paramsJson, FTHttpCallBack mFTHttpCallBack, FTHttpCallBack mAspectResponse) {
        // The body is logged before sending; a null paramsJson throws here, outside the try.
        LogUtil.print(paramsJson.toString());
        try {
            // 要上传的参数
            byte[] postData = paramsJson.toString().getBytes("utf-8");// 将参数转为二进制数据
            // 设置请求的头
            urlConn.setRequestProperty("Content-Type", "application/json");
            request(postData, mFTHttpCallBack, mAspectResponse);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void request(byte[] postData, FTHttpCallBack mFTHttpCallBack, FTHttpCallBack mAspectResponse) {
        Map<String, List<String>> responseHeaders = null;
        FTRequest mFTRequest = null;
        try {
            // Request headers are copied before connect because the connection refuses to return
            // them once connected.
            Map<String, List<String>> headers = collectionsMap2HashMap(urlConn.getRequestProperties());
            mFTRequest = new FTRequest(headers, new String(postData));
            urlConn.connect();
            // 获取输出流
            DataOutputStream dos = new DataOutputStream(urlConn.getOutputStream());
            dos.write(postData);
            dos.flush();
            dos.close();
            int code = urlConn.getResponseCode();
            String result = "";
            // Only 200 reads the body; any other code, other 2xx included, gets the fixed text
            // "post failed" and the server's error body is not read.
            if (code == 200) {
                result = streamToString(urlConn.getInputStream());
            } else {
                result = "post failed";
            }
            responseHeaders = collectionsMap2HashMap(urlConn.getHeaderFields());
            FTResponse mResponse = new FTResponse(code, responseHeaders, result);
            // On success the aspect callback runs before the caller callback.
            if (mAspectResponse != null) {
                if (debugMiss) {
                    mAspectResponse.onResponse(502, mFTRequest, mResponse,tag);
                } else {
                    mAspectResponse.onResponse(urlConn.getResponseCode(), mFTRequest, mResponse,tag);
                }
            }
            if (mFTHttpCallBack != null) {
                mFTHttpCallBack.onResponse(urlConn.getResponseCode(), mFTRequest, mResponse,tag);
            }
            urlConn.disconnect();
        } catch (Exception e) {
            FTResponse mResponse = new FTResponse(-101, responseHeaders, e.getMessage());
            LogUtil.print(e.getMessage());
            if (mFTHttpCallBack != null) {
                mFTHttpCallBack.onResponse(-101, mFTRequest, mResponse,tag);
            }
            if (mAspectResponse != null) {
                mAspectResponse.onResponse(-101, mFTRequest, mResponse,tag);
            }
            return;
        } finally {
            urlConn.disconnect();
        }
    }

    /**
     * Must run before request, since request properties cannot be changed after connect.
     */
    public FTHttpConnection setHttpHeader(Map<String, String> httpHeader) {
        for (Map.Entry<String, String> e : httpHeader.entrySet()) {
            urlConn.setRequestProperty(e.getKey(), e.getValue());
        }
        return this;
    }

    /**
     * A value of 0, which FTRetrofit leaves when unset, means no connect timeout.
     */
    public FTHttpConnection setConnectTimeoutMills(int timeoutMills) {
        this.urlConn.setConnectTimeout(timeoutMills);
        return this;
    }

    public FTHttpConnection setReadTimeoutMills(int timeoutMills) {
        this.urlConn.setReadTimeout(timeoutMills);
        return this;
    }

    public FTHttpConnection setTryCount(int tryCount) {
        return this;
    }

    public FTHttpConnection setLogParams(boolean isLog, String logTag) {
        return this;
    }

    /**
     * An invalid method or a null type is only printed, and the method stays POST from the
     * constructor.
     */
    public FTHttpConnection setHttpType(HTTPType type) {
        try {
            urlConn.setRequestMethod(type.getValue());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return this;
    }

    /**
     * Decodes with the platform default charset and closes the stream. Throws if reading fails, so
     * request reports -101 rather than a 200 with no body.
     */
    public String streamToString(InputStream is) {
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // 定义一个缓冲区
            byte[] buffer = new byte[1024];
            int len = 0;
            // Reads 1024-byte chunks until read returns -1 at end of stream.
            while ((len = is.read(buffer)) != -1) { // 如果网络流还有数据，就继续读
                baos.write(buffer, 0, len);
            }
            // 关流 释放资源
            baos.close();
            is.close();
            // 把缓冲区的数据转换为字符串
            byte[] byteArray = baos.toByteArray();
            return new String(byteArray);

        } catch (Exception e) {
            Log.e(TAG, e.toString());
            throw new RuntimeException(e);
        }
    }

    /**
     * getHeaderFields uses a null key for the status line; it is stored under the string "null" so
     * the copy has no null key. The value lists are reused, not copied.
     */
    private Map<String, List<String>> collectionsMap2HashMap(Map<String, List<String>> clMap) {
        Map<String, List<String>> hsMap = new HashMap<String, List<String>>();
        for (Map.Entry<String, List<String>> entry : clMap.entrySet()) {
            if (entry.getKey() == null) {
                hsMap.put("null", entry.getValue());
            } else {
                hsMap.put(entry.getKey(), entry.getValue());
            }
        }
        return hsMap;
    }
}
