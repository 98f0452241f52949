/*
 * Forwards each install-referrer broadcast it receives to the AppsFlyer and then the Adjust
 * referrer receiver, creating each by reflection so either SDK may be absent from the app.
 */
package com.peldevo.www.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.peldevo.www.utils.LogUtil;

public class FTDReferrerReceiver extends BroadcastReceiver {
    private static String TAG = "FTDReferrerReceiver";
    private String[] classStrs = new String[] {"com.appsflyer.SingleInstallBroadcastReceiver",
            "com.adjust.sdk.AdjustReferrerReceiver"};
    @Override
    public void onReceive(Context context, Intent intent) {
        for (String classstr : classStrs) {
            BroadcastReceiver Receiver;
            // Throwable is caught for each class, so a missing SDK or a failing receiver is only
            // logged and the next receiver is still tried.
            try {
                Class<?> Class_Receiver = Class.forName(classstr);
                Receiver = (BroadcastReceiver) Class_Receiver.newInstance();
                Receiver.onReceive(context,intent);
            } catch (Throwable e) {
                LogUtil.e("INSTALL_REFERRER Receiver Error : "+ classstr + "\n" + e.getMessage());
                e.printStackTrace();
            }
        }
    }
}
