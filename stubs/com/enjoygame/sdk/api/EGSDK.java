// Stand-in for the publisher's sign-in and pay SDK: no network, each call is logged. login()
// signs in a fresh guest, switchAccount() signs out, and pay() always answers unpaid.
package com.enjoygame.sdk.api;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import java.util.Map;
import java.util.UUID;

/**
 * login and switchAccount answer on the caller's thread through the callback kept by
 * setLoginCallback, so that must be set first or they throw NullPointerException; pay calls its
 * callback before returning.
 */
public class EGSDK {

    private static final String TAG = "EGSDK";
    private static EGSDK s_Instance;
    private LoginCallback m_LoginCallback;

    public interface LoginCallback {
        void onLoginResult(int code, UserInfo ui);
    }

    public interface PayCallback {
        void onPayResult(int code);
    }

    public static class UserInfo {
        public String uid;
        public String account;
        public String token;
    }

    public static EGSDK getInstance() {
        if (s_Instance == null) {
            s_Instance = new EGSDK();
        }
        return s_Instance;
    }

    public void init(Activity activity, String appId, String appKey, String channel, Bundle bundle) {
        Log.i(TAG, "init " + appId + " " + appKey + " " + channel);
    }

    public void onCreate(Bundle bundle) {
        Log.i(TAG, "onCreate");
    }

    public void setLoginCallback(LoginCallback callback) {
        Log.i(TAG, "setLoginCallback");
        m_LoginCallback = callback;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        Log.i(TAG, "onActivityResult " + requestCode + " " + resultCode);
    }

    public void onSaveInstanceState(Bundle outState) {
        Log.i(TAG, "onSaveInstanceState");
    }

    public void onPause() {
        Log.i(TAG, "onPause");
    }

    public void onResume() {
        Log.i(TAG, "onResume");
    }

    public void onStop() {
        Log.i(TAG, "onStop");
    }

    public void onStart() {
        Log.i(TAG, "onStart");
    }

    public void destroy() {
        Log.i(TAG, "destroy");
    }

    public void login() {
        UserInfo ui = new UserInfo();
        ui.uid = UUID.randomUUID().toString();
        ui.account = "guest-" + ui.uid.substring(0, 8);
        ui.token = UUID.randomUUID().toString();
        Log.i(TAG, "login " + ui.uid);
        m_LoginCallback.onLoginResult(0, ui);
    }

    public void switchAccount() {
        Log.i(TAG, "switchAccount");
        m_LoginCallback.onLoginResult(3, null);
    }

    public void openUCenter() {
        Log.i(TAG, "openUCenter");
    }

    public void pay(Map<String, String> payInfo, PayCallback callback) {
        Log.i(TAG, "pay " + payInfo);
        callback.onPayResult(1);
    }

    public void achievementUnlock(String achievementId) {
        Log.i(TAG, "achievementUnlock " + achievementId);
    }

    public void doShowAchievements() {
        Log.i(TAG, "doShowAchievements");
    }
}
