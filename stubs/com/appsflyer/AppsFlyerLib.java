// Stand-in for the AppsFlyer tracking SDK: no network, each call is logged.
package com.appsflyer;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import java.util.Map;

/**
 * Each method only logs; unlike the real SDK, nothing is sent and a registered conversion listener
 * is never called back.
 */
public class AppsFlyerLib {

    private static final String TAG = "AppsFlyerLib";
    private static AppsFlyerLib s_Instance;

    public static AppsFlyerLib getInstance() {
        if (s_Instance == null) {
            s_Instance = new AppsFlyerLib();
        }
        return s_Instance;
    }

    public void setAppId(String appId) {
        Log.i(TAG, "setAppId " + appId);
    }

    public void startTracking(Application application, String devKey) {
        Log.i(TAG, "startTracking " + devKey);
    }

    public void registerConversionListener(Context context, AppsFlyerConversionListener listener) {
        Log.i(TAG, "registerConversionListener");
    }

    public void registerValidatorListener(Context context, AppsFlyerInAppPurchaseValidatorListener listener) {
        Log.i(TAG, "registerValidatorListener");
    }

    public void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
        Log.i(TAG, "trackEvent " + eventName + " " + eventValues);
    }
}
