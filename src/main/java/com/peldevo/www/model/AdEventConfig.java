/*
 * Loads adeventconfig.json from the app's assets once and keeps the result as a process-wide
 * singleton, with Gson filling the FTD, Adjust and Appsflyer holders from JSON keys matching their
 * field names. A failed read or parse is logged and replaced by a default instance. Each section
 * getter creates an empty holder on first use, so calls can be chained without null checks, though
 * strings inside a holder can still be null.
 */
package com.peldevo.www.model;

import android.content.Context;

import com.peldevo.www.utils.JSONUtil;
import com.peldevo.www.utils.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * Settings for the SDK and the third-party SDKs, read once from the asset adeventconfig.json. A
 * missing file or section reads as empty values, never null.
 */
public class AdEventConfig {
    private static final String FILE_NAME = "adeventconfig.json";
    private static AdEventConfig mAdEventConfig;

    private FTD FTD;
    private Adjust adjust;
    private Appsflyer appsflyer;

    /**
     * Synchronized so racing first callers read the asset only once; the context is used only on
     * that first call.
     */
    public static synchronized AdEventConfig getInstance(Context context) {
        if (mAdEventConfig == null) {
            try {
                InputStream is = context.getAssets().open(FILE_NAME);
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                int len;
                // read returns -1 at end of stream, so the 1024-byte buffer copies an asset of any
                // size.
                while ((len = is.read(buffer)) != -1) {
                    baos.write(buffer, 0, len);
                }
                is.close();
                mAdEventConfig = JSONUtil.json2Object(baos.toString("utf-8"), AdEventConfig.class);
            } catch (Exception e) {
                LogUtil.e("AdEventConfig: " + FILE_NAME + " not read", e);
            }
            // Covers both a thrown exception and a parse that yields null; storing the default
            // means a bad asset is not read again.
            if (mAdEventConfig == null) {
                mAdEventConfig = new AdEventConfig();
            }
        }
        return mAdEventConfig;
    }

    public FTD getFTD() {
        // The assignment inside the expression keeps the new holder, so later calls return the
        // same object.
        return FTD == null ? FTD = new FTD() : FTD;
    }

    public Adjust getAdjust() {
        return adjust == null ? adjust = new Adjust() : adjust;
    }

    public Appsflyer getAppsflyer() {
        return appsflyer == null ? appsflyer = new Appsflyer() : appsflyer;
    }

    public static class FTD {
        private boolean debug;

        public boolean isDebug() {
            return debug;
        }
    }

    public static class Adjust {
        private String appToken;
        private boolean debug;
        private String loginToken;
        private String registToken;
        private String revenueToken;

        public String getAppToken() {
            return appToken;
        }

        public boolean isDebug() {
            return debug;
        }

        public String getLoginToken() {
            return loginToken;
        }

        public String getRegistToken() {
            return registToken;
        }

        public String getRevenueToken() {
            return revenueToken;
        }
    }

    public static class Appsflyer {
        private String afDevkey;

        public String getAfDevkey() {
            return afDevkey;
        }
    }
}
