/*
 * Supplies the headers for signed requests from a lazily created singleton. getInstance creates
 * the instance once and fills two static maps from the app context: headers carries the user
 * agent, app id and version, and toSignMap holds the app id, version and app key. Each getHeader
 * call stamps a fresh time into both maps. It then joins values from toSignMap in the order given
 * by PELDEVOLogical.getSignWay and stores the MD5 of that string as the sign header.
 */
package com.peldevo.www.http;

import com.peldevo.www.http.base.IFTHttpHeader;
import com.peldevo.www.logical.PELDEVOLogical;
import com.peldevo.www.utils.MD5Util;
import com.peldevo.www.utils.Util;

import java.util.HashMap;
import java.util.Map;

public class HttpServiceHeader implements IFTHttpHeader {
    private static Map<String, String> headers = new HashMap<String, String>();
    private static HashMap<String, String> toSignMap = new HashMap<String, String>();
    /**
     * Assigned before init runs, so if init throws partway the maps keep whatever was put so far
     * and init is not tried again.
     */
    private static HttpServiceHeader mHttpServiceHeader;

    private HttpServiceHeader() {
    }

    public static synchronized HttpServiceHeader getInstance() {
        if (mHttpServiceHeader == null) {
            mHttpServiceHeader = new HttpServiceHeader();
            init();
        }
        return mHttpServiceHeader;
    }

    private static synchronized void init() {
        try {
            String ver = Util.getVersionName(PELDEVOLogical.appContext);
            String appid = PELDEVOLogical.getAppId();
            toSignMap.put("appid", appid);
            toSignMap.put("ver", ver);
            toSignMap.put("security", PELDEVOLogical.getAppKey());
            headers.put("user-agent", "android");
            headers.put("appid", appid);
            headers.put("ver", ver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each character of signWay picks the value whose key starts with that letter. With keys
     * appid, ver, security and time, a signWay of "tsav" yields time+security+appid+ver, and a
     * character matching no key adds nothing.
     */
    private String getSignStrBySignWay(String signWay, HashMap<String, String> toSignMap) {
        StringBuilder sb = new StringBuilder();
        try {
            byte[] signWayBit = signWay.toLowerCase().getBytes();
            for (byte b : signWayBit) {
                for (Map.Entry<String, String> entry : toSignMap.entrySet()) {
                    if (entry.getKey().toLowerCase().getBytes()[0] == b) {
                        sb.append(entry.getValue());
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sb.toString();
    }

    @Override
    public synchronized Map<String, String> getHeader() {
        // Built from the current epoch seconds and FTDHttpAgency.timeDif, and put in both maps so
        // the signed time and the sent time are the same.
        String time = System.currentTimeMillis() / 1000 + FTDHttpAgency.timeDif + "";
        toSignMap.put("time", time);
        headers.put("time", time);
        headers.put("sign", MD5Util.toMD5(getSignStrBySignWay(PELDEVOLogical.getSignWay(), toSignMap)));
        // Returns the shared static map itself, so the next call overwrites the time and sign a
        // caller is holding.
        return headers;
    }

}
