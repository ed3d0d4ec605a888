// Stand-in for the publisher's Facebook wrapper: no network, each call is logged. feed and
// request answer at once with s_FeedResult and s_RequestResult.
package com.enjoygame.sdk.third.fbv4;

import android.util.Log;

import java.util.Map;

/**
 * Both result fields are public and mutable, so a caller may set them before feed or request;
 * invite only logs.
 */
public class Fb {

    private static final String TAG = "Fb";
    private static Fb s_Instance;
    public static int s_FeedResult = 0;
    public static int s_RequestResult = 1;

    public interface FeedCallback {
        void onFeedResult(int result);
    }

    public interface InviteCallback {
        void onInviteResut(int result);
    }

    public static Fb getInstance() {
        if (s_Instance == null) {
            s_Instance = new Fb();
        }
        return s_Instance;
    }

    public void logPurchase(float money) {
        Log.i(TAG, "logPurchase " + money);
    }

    public void feed(Map<String, String> info, FeedCallback callback) {
        Log.i(TAG, "feed " + info);
        callback.onFeedResult(s_FeedResult);
    }

    public void invite(String appLinkUrl, String previewImageUrl) {
        Log.i(TAG, "invite " + appLinkUrl + " " + previewImageUrl);
    }

    public void request(String message, InviteCallback callback) {
        Log.i(TAG, "request " + message);
        callback.onInviteResut(s_RequestResult);
    }
}
