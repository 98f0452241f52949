/*
 * Android Application that starts the SDK when the process is created and reports foreground and
 * background changes to it. Setup reads the app id, key and sign method from manifest meta-data,
 * optionally builds an attribution listener by class name, and initializes PELDEVOLogical. A
 * static isBackground flag, shared by all callbacks, turns the first activity resume after a
 * background period into one onResume report. A UI-hidden trim-memory signal or a screen-off
 * broadcast sets the flag back and sends onPause. Both reports are skipped until PELDEVOLogical
 * says it is initialized.
 */
package com.peldevo.www.application;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;

import com.peldevo.www.PELDEVO;
import com.peldevo.www.api.FTAttributionListener;
import com.peldevo.www.logical.PELDEVOLogical;
import com.peldevo.www.utils.LogUtil;
import com.peldevo.www.utils.Util;

public class FTDApplication extends Application {

    private static FTDApplication mFTDApplication;
    private static String TAG = "FTDApplication";
    /**
     * Starts true so the very first resumed activity counts as entering the foreground.
     */
    private static  boolean isBackground = true;
    static BroadcastReceiver mScreenTurningOffReceiver;

    public static FTDApplication getInstance() {
        if (mFTDApplication == null) mFTDApplication = new FTDApplication();
        return mFTDApplication;
    }

    /**
     * The system creates this Application. Storing it here lets getInstance return that same
     * object instead of building a new one.
     */
    public FTDApplication() {
        mFTDApplication = this;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);

    }

    @Override
    public void onCreate() {
        super.onCreate();
        ftdOnCreate(this);
    }

    //监听整个应用程序
    private void listenForForeground(final Application application) {
        application.registerActivityLifecycleCallbacks(
                new ActivityLifecycleCallbacks() {
                    @Override public void onActivityCreated(Activity activity, Bundle bundle) {

                    }
                    @Override public void onActivityStarted(Activity activity) {

                    }

                    @Override public void onActivityResumed(Activity activity) {
                        LogUtil.i(TAG, "onActivityResumed");
                        // Only a background-to-foreground change reports onResume; resuming more
                        // activities while already in the foreground does nothing.
                        if (isBackground) {
                            isBackground = false;
                            LogUtil.i(TAG, "应用进入前台");
                            notifyForeground(application);
                        }
                    }

                    @Override public void onActivityPaused(Activity activity) {

                    }

                    @Override public void onActivityStopped(Activity activity) {

                    }

                    @Override public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

                    }

                    @Override public void onActivityDestroyed(Activity activity) {

                    }
                });
    }

    private static void listenForScreenTurningOff(final Application application) {
        IntentFilter screenStateFilter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        // The receiver is created once and reused, so unregisterReceiver in notifyBackground is
        // handed the same object that was registered.
        if (mScreenTurningOffReceiver == null)
        mScreenTurningOffReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                isBackground = true;
                LogUtil.i(TAG, "屏幕关闭");
                notifyBackground(application);
            }
        };
        application.registerReceiver(mScreenTurningOffReceiver, screenStateFilter);
    }


    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        ftdOnTrimMemory(level, this);
    }

    private static void notifyForeground(Application application) {

        if (!PELDEVOLogical.isInit) {
            LogUtil.print("PeldeVo not init.");
            return;
        }
        // The screen-off receiver is registered each time the app comes to the foreground and
        // unregistered on the way back, so a screen-off is reported only while in the foreground.
        listenForScreenTurningOff(application);
        PELDEVO.getApi().onResume();
    }

    private static void notifyBackground(Application context) {
        if (!PELDEVOLogical.isInit) {
            LogUtil.print("PeldeVo not init.");
            return;
        }
        // Both the screen-off broadcast and the UI-hidden trim signal lead here. When the receiver
        // is already unregistered, Android throws IllegalArgumentException, which this catch
        // absorbs so onPause is still sent.
        try {
            context.unregisterReceiver(mScreenTurningOffReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        PELDEVO.getApi().onPause();
    }

    public boolean isBackground() {
        return isBackground;
    }

    private void ftdInit(Application application) {

        LogUtil.i(TAG, "attachBaseContext");
        String appId = Util.getAppStringMetaData(application, "PeldeVo_appId");
        String appKey = Util.getAppStringMetaData(application, "PeldeVo_appKey");
        String signWay = Util.getAppStringMetaData(application, "PeldeVo_signWay");

        // Any missing key stops setup here. Then neither the attribution listener nor
        // PELDEVOLogical.init runs, and later foreground and background reports are skipped as not
        // initialized.
        if (TextUtils.isEmpty(appId)) {
            LogUtil.printe("PeldeVo appId is null,Please verify that the PeldeVo_appId meta-data is configured correctly on your AndroidManifest.xml.");
            return;
        }
        if (TextUtils.isEmpty(appKey)) {
            LogUtil.printe("PeldeVo appId is null,Please verify that the PeldeVo_appKey meta-data is configured correctly on your AndroidManifest.xml.");
            return;
        }
        if (TextUtils.isEmpty(signWay)) {
            LogUtil.printe("PeldeVo appId is null,Please verify that the PeldeVo_signWay meta-data is configured correctly on your AndroidManifest.xml.");
            return;
        }

        String attrlistenerClass = Util.getAppStringMetaData(application, "FTAttributionListener");
        if (!TextUtils.isEmpty(attrlistenerClass)) {
            // The meta-data value is a class name, created through its no-argument constructor.
            // Any failure, including a class that does not implement FTAttributionListener, is
            // logged, and initialization continues without a listener.
            try {
                PELDEVOLogical.mFTAttributionListener = (FTAttributionListener) Class.forName(attrlistenerClass).newInstance();
            } catch (Throwable e) {
                LogUtil.e("FTAttributionListener Error : " + attrlistenerClass);
                e.printStackTrace();
            }
        }
        PELDEVOLogical.init(application, appId, appKey, signWay);
    }

    /**
     * 初始化SDK，并开始监听应用进入前台
     *
     * @param application
     */
    public void ftdOnCreate(Application application) {
        LogUtil.i(TAG, "onCreate");
        ftdInit(application);
        listenForForeground(application);
    }

    /**
     * 界面隐藏时标记应用进入后台并上报
     *
     * @param level
     * @param application
     */
    public void ftdOnTrimMemory(int level, Application application) {
        // TRIM_MEMORY_UI_HIDDEN arrives when the app's whole UI leaves the screen, so it serves as
        // the background signal; other trim levels are ignored.
        if (level == TRIM_MEMORY_UI_HIDDEN) {
            isBackground = true;
            LogUtil.i(TAG, "应用进入后台");
            notifyBackground(application);
        }
    }

}
