/*
 * Declares every call the game makes into native code: SDK setup, sign-in state and session
 * values, pay and recharge reporting, and the activity lifecycle hooks. Each call is abstract
 * except SetActivity and OnGameEvent. A subclass reaches the Activity through m_Activity, which
 * stays null until SetActivity runs, and uses m_Handler to get off the caller's thread.
 */
package com.zenvorio.game;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * The bridge that the game's C# scripts call. The game activity hands it its Activity before
 * onCreate; work that must run on the main thread is posted to m_Handler.
 */
public abstract class BaseSDKManager {

    private static final String LOG_TAG = "BaseSDKManager";

    protected Activity m_Activity;
    /**
     * The Handler is bound to the main looper when the manager is constructed, so a posted
     * Runnable runs on the UI thread whichever thread the calling script used.
     */
    protected Handler m_Handler = new Handler(Looper.getMainLooper());

    public void SetActivity(Activity activity) {
        m_Activity = activity;
    }

    public abstract void onCreate(Bundle bundle);

    public abstract void onActivityResult(int requestCode, int resultCode, Intent intent);

    public abstract void onSaveInstanceState(Bundle outState);

    public abstract void onPause();

    public abstract void onResume();

    public abstract void onStop();

    public abstract void onStart();

    public abstract void onDestroy();

    public abstract void GameOver();

    public abstract void InitSDK(String gameId, String gameKey, String channelId);

    public abstract void Login();

    public abstract void Logout();

    public abstract boolean IsLogin();

    public abstract boolean IsInit();

    public abstract void SetLogLevel(int level);

    public abstract void SetOrientation(int orientation);

    public abstract String GetSID();

    public abstract String GetUserName();

    public abstract String GetToken();

    /**
     * By default this only logs under the tag BaseSDKManager. For example, OnGameEvent(8, "other")
     * logs "## OnGameEvent 8 other". A subclass that overrides it decides whether this line still
     * runs.
     */
    public void OnGameEvent(int eventType, String userData) {
        Log.i(LOG_TAG, "## OnGameEvent " + eventType + " " + userData);
    }

    public abstract void RecordRechargeSuccess(float money);

    public abstract void StartPay(String payJsonData);

    public abstract void Start3rdPay(String payJsonData);
}
