/*
 * Connects a Unity game to the EGSDK account and payment SDK and to several tracking and social
 * SDKs, through one lazily created instance that extends BaseSDKManager. BaseSDKManager supplies
 * m_Activity and m_Handler. onCreate picks a channel number from an asset file, initialises EGSDK,
 * registers the login callback and sends install and app-open reports before it sets the init
 * flag. The login callback stores the uid, account name and token, which StartPay and the getters
 * read back. Many game-facing calls post their SDK work to m_Handler, and results go back to Unity
 * as UnitySendMessage calls to the SDKHandler object.
 */
package com.zenvorio.game;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.adbert.AdbertTrace;
import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerInAppPurchaseValidatorListener;
import com.appsflyer.AppsFlyerLib;
import com.enjoygame.sdk.api.EGSDK;
import com.enjoygame.sdk.third.fbv4.Fb;
import com.google.ads.conversiontracking.AdWordsConversionReporter;
import com.google.ads.conversiontracking.AdWordsRemarketingReporter;
import com.unity3d.player.UnityPlayer;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SDKManager extends BaseSDKManager {

    private static final String LOG_TAG = "SDKManager";
    // 是否需要显示启动大图
    public static final boolean NEED_SHOW_SPLASH_IMAGE = false;
    // AppsFlyer 参数
    private static final String m_DevKey_AppFlyers = "YOUR_APPSFLYER_DEV_KEY";
    // Enjoy 参数
    private static final String m_APPId_Enjoy = "YOUR_ENJOY_APP_ID";
    private static final String m_AppKey_Enjoy = "YOUR_ENJOY_APP_KEY";
    // 正常满包渠道号
    private static final String m_PlatformFullPackage = "106";
    // 默认小包渠道号
    private static final String m_PlatformSmallPackage = "104";
    // ADBERT 参数
    private static final String m_GameId_Adbert = "YOUR_ADBERT_GAME_ID";
    private static final String m_ApplyId_Adbert = "YOUR_ADBERT_APPLY_ID";
    // KuAD 参数
    private static final String m_AppID_KuAD = "YOUR_KUAD_APP_ID";
    private static final String m_ApiKey_KuAD = "YOUR_KUAD_API_KEY";

    /**
     * Becomes true only as the last step of onCreate, and IsInit reports it.
     */
    private boolean m_HasInit = false;
    /**
     * Set true by a success callback and false by callback code 3. StartPay refuses to run while
     * it is false. A success that arrives while it is already true is reported to Unity as a
     * logout instead of a login.
     */
    private boolean m_IsLogin = false;

    private String m_Uid;
    private String m_UserName;
    private String m_Token;

    private static SDKManager s_Instance;

    /**
     * Creates the shared instance on the first call and returns that same object on every later
     * call.
     */
    public static SDKManager Instance() {
        if (s_Instance == null) {
            s_Instance = new SDKManager();
        }
        return s_Instance;
    }

    // 初始化 KuAD
    private void initKuAd() {
    }
    /**
     * The app id is set before startTracking, so tracking starts with it. The registered listeners
     * only log conversion failures, attribution failures and validation failures, plus the
     * conversion data itself. Open-attribution data and successful validations are dropped.
     */
    private void initAppFly(){
        AppsFlyerLib.getInstance().setAppId("YOUR_APPSFLYER_APP_ID");
        AppsFlyerLib.getInstance().startTracking(m_Activity.getApplication(), m_DevKey_AppFlyers);
        AppsFlyerLib.getInstance().registerConversionListener(m_Activity, new AppsFlyerConversionListener() {
            @Override
            public void onInstallConversionDataLoaded(Map<String, String> conversionData) {
                Log.i("AppsFlyerUnity", "getting conversion data: " + conversionData.toString());
            }

            @Override
            public void onInstallConversionFailure(String errorMessage) {
                Log.i("AppsFlyerUnity", "error getting conversion data: " + errorMessage);
            }

            @Override
            public void onAppOpenAttribution(Map<String, String> attributionData) {
            }

            @Override
            public void onAttributionFailure(String errorMessage) {
                Log.e("AppsFlyerUnity", "onAttributionFailure:" + errorMessage);
            }
        });
        AppsFlyerLib.getInstance().registerValidatorListener(m_Activity, new AppsFlyerInAppPurchaseValidatorListener() {

            @Override
            public void onValidateInApp() {
            }

            @Override
            public void onValidateInAppFailure(String error) {
                Log.i("AppsFlyerUnity", "onValidateInAppFailure called " + error);
            }

        });
    }

    /**
     * Returns the asset's lines joined with no line breaks, or "-1" if opening or reading fails.
     */
    public String getFromAssets(String fileName) {
        // Starts empty, so an empty asset returns "", which String2Int turns into -1.
        String result = "";
        try (InputStreamReader inputReader = new InputStreamReader(m_Activity.getResources().getAssets().open(
                    fileName));
            BufferedReader bufReader = new BufferedReader(inputReader)) {
            String line = "";
            while ((line = bufReader.readLine()) != null) {
                // Line breaks are dropped, so a file holding "1" and "2" on separate lines reads
                // as "12".
                result += line;
            }
        } catch (Exception e) {
            e.printStackTrace();
            // This sentinel parses to -1 in String2Int, so an asset that is missing or unreadable
            // selects the small-package channel.
            result = "-1";
        }
        return result;
    }

    /**
     * Returns -1 whenever parseInt throws: for null, "", "abc", " 3" with its space, or numbers
     * outside the int range. For example, "3" gives 3 and "x" gives -1.
     */
    private int String2Int(String value) {
        int result = -1;
        try {
            result = Integer.parseInt(value);
        } catch (Exception e) {

        }
        return result;
    }

    @Override
    public void onCreate(Bundle bundle) {
        // 读取配置文件,计算渠道号
        String platformChannel = m_PlatformSmallPackage;
        // Only a positive value picks the full-package channel. "5" gives 5 and the full channel.
        // "0", "-2", non-numeric text and a failed read all keep the small-package channel.
        int dataVer = String2Int(getFromAssets("dataVersion.txt"));
        if (dataVer > 0)
            platformChannel = m_PlatformFullPackage;
        // EnjoyGame
        EGSDK.getInstance().init(m_Activity, m_APPId_Enjoy, m_AppKey_Enjoy, platformChannel, bundle);
        // init receives the keys and the chosen channel first, and only then is the SDK's own
        // onCreate forwarded the same saved state.
        EGSDK.getInstance().onCreate(bundle);
        // 注册各个回调
        registerSDKCallback();
        // 以下为第三方SDK的初始化
        // Adbert
        AdbertTrace.send(m_Activity, m_GameId_Adbert, m_ApplyId_Adbert);
        // KuAD
        initKuAd();
        // AppFly
        initAppFly();
        // GoogleAd
        AdWordsConversionReporter.reportWithConversionId(m_Activity.getApplicationContext(),
                "YOUR_ADWORDS_CONVERSION_ID",
                "YOUR_ADWORDS_CONVERSION_LABEL", "0.00", false);
        // Sends the app-open remarketing event through the same helper that game event 64 uses. If
        // any call above throws, m_HasInit is never set, and IsInit keeps returning false.
        RemarkReport("openlineage");

        // 第三方SDK的初始化结束
        m_HasInit = true;
    }

    /**
     * Each lifecycle override below forwards directly to the matching EGSDK method, so the SDK
     * sees the same activity events as the game. onDestroy maps to EGSDK.destroy.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        EGSDK.getInstance().onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        EGSDK.getInstance().onSaveInstanceState(outState);
    }

    @Override
    public void onPause() {
        EGSDK.getInstance().onPause();
    }

    @Override
    public void onResume() {
        EGSDK.getInstance().onResume();
    }

    @Override
    public void onStop() {
        EGSDK.getInstance().onStop();
    }

    @Override
    public void onStart() {
        EGSDK.getInstance().onStart();
    }

    @Override
    public void onDestroy() {
        EGSDK.getInstance().destroy();
    }

    /**
     * Runs from onCreate right after EGSDK init, so every result of a later login or account
     * switch reaches handleLoginResult.
     */
    protected void registerSDKCallback() {
        EGSDK.getInstance().setLoginCallback(new EGSDK.LoginCallback() {

            @Override
            public void onLoginResult(int code, EGSDK.UserInfo ui) {
                handleLoginResult(code, ui);
            }
        });
    }

    /**
     * The four bind handlers only log a fixed text. They ignore code and msg and send nothing to
     * Unity.
     */
    public void handlePhoneBindSuccess(int code, String msg) {
        Log.i(LOG_TAG, "Phone Bind Success");
    }

    public void handlePhoneBindFailed(int code, String msg) {
        Log.i(LOG_TAG, "Phone Bind Failed");
    }

    public void handleEmailBindSuccess(int code, String msg) {
        Log.i(LOG_TAG, "Email Bind Success");
    }

    public void handleEmailBindFailed(int code, String msg) {
        Log.i(LOG_TAG, "Email Bind Failed");
    }

    /**
     * Code 0 stores the user's data and tells Unity either OnSDKLoginResult "0" or, when a user
     * was already logged in, OnSDKLogout "0". Codes 1 and 2 report "1" without changing state.
     * Code 3 clears the uid and the flag and sends OnSDKLogout "0". Any other code is only logged.
     */
    public void handleLoginResult(int code, EGSDK.UserInfo ui) {
        switch (code) {
            case 0: // 登录成功
                Log.i(LOG_TAG, "CODE_USER_LOGIN_SUCCESS:");
                // 判断是重新登录还是第一次登录
                boolean isRelogin = m_IsLogin;
                // A success code expects a non-null ui, because its fields are read directly.
                m_Uid = ui.uid;
                m_UserName = ui.account;
                m_Token = ui.token;
                m_IsLogin = true;

                if (isRelogin) {
                    // 重新登录
                    UnityPlayer.UnitySendMessage("SDKHandler", "OnSDKLogout", "0");
                } else {
                    // 第一次登录
                    UnityPlayer.UnitySendMessage("SDKHandler", "OnSDKLoginResult", "0");
                }
                break;
            case 1:
            case 2:
                UnityPlayer.UnitySendMessage("SDKHandler", "OnSDKLoginResult", "1");
                break;
            case 3:
                // Only the uid and the flag are cleared here, so GetSID returns null afterwards
                // while GetUserName and GetToken still return the previous user's values.
                m_Uid = null;
                m_IsLogin = false;
                // 注销
                UnityPlayer.UnitySendMessage("SDKHandler", "OnSDKLogout", "0");
                break;
            default:
                Log.e(LOG_TAG, "CODE_USER_LOGIN_SUCCESS:");
                break;
        }
    }

    public void onInitSuccess() {
        // 通知unity初始化成功！
        UnityPlayer.UnitySendMessage("SDKHandler", "OnSDKInitResult", "0");
    }

    @Override
    public void GameOver() {
        Log.i(LOG_TAG, "## OnGameOver");
    }

    /**
     * The three arguments are ignored and success is reported at once; the EGSDK init, using this
     * class's own keys, already happens in onCreate.
     */
    @Override
    public void InitSDK(String gameId, String gameKey, String channelId) {
        Log.i(LOG_TAG, "## InitSDK");
        onInitSuccess();
    }

    @Override
    public void Login() {
        // Unity is told "0" for SetSupport3rdAchievement before the login is posted. The login
        // outcome arrives later through handleLoginResult.
        UnityPlayer.UnitySendMessage("SDKHandler", "SetSupport3rdAchievement", "0");
        m_Handler.post(new Runnable() {

            @Override
            public void run() {
                EGSDK.getInstance().login();
            }
        });

    }

    @Override
    public void Logout() {
        // Local login state is not cleared here. m_IsLogin and m_Uid change only when the login
        // callback reports a result.
        m_Handler.post(new Runnable() {
            @Override
            public void run() {
                EGSDK.getInstance().switchAccount();
            }
        });
    }

    @Override
    public boolean IsLogin() {
        return m_IsLogin;
    }

    @Override
    public boolean IsInit() {
        return m_HasInit;
    }

    @Override
    public void SetLogLevel(int level) {
    }

    @Override
    public void SetOrientation(int orientation) {

    }

    /**
     * Returns the EGSDK uid, which is null before the first successful login and after a code 3
     * callback.
     */
    @Override
    public String GetSID() {
        return m_Uid;
    }

    @Override
    public String GetUserName() {
        return m_UserName;
    }

    @Override
    public String GetToken() {
        return m_Token;
    }

    public void OpenUCenter() {
        m_Handler.post(new Runnable() {
            @Override
            public void run() {
                EGSDK.getInstance().openUCenter();
            }
        });
    }

    /**
     * The base class handles the event first. Here 4 opens the user centre, 16 treats userData as
     * an achievement id, 32 shows achievements and 64 treats userData as the remarketing
     * action_type. Any other value does nothing here.
     */
    @Override
    public void OnGameEvent(int eventType, String userData) {
        super.OnGameEvent(eventType, userData);
        switch (eventType) {
            case 4:
                OpenUCenter();
                break;
            case 16:
                ArchieveAchievement(userData);
                break;
            case 32:
                OpenAchieveView();
                break;
            case 64:
                RemarkReport(userData);
            default:
                break;
        }

    }

    /**
     * Sends a one-entry map with action_type as the only remarketing value.
     */
    private void RemarkReport(String action_type){
        Map<String, Object> conversionValues = new HashMap<String, Object>();
        conversionValues.put("action_type", action_type);
        AdWordsRemarketingReporter.reportWithConversionId(m_Activity.getApplicationContext(),
                "YOUR_ADWORDS_CONVERSION_ID", conversionValues);
    }

    /**
     * eventJson must be a JSON object. Its top-level keys are copied as-is into the event values.
     * If the input is malformed, the stack trace is printed and no event is sent.
     */
    public void CollectionData(final String eventName, final String eventJson) {
        // Parsing happens inside the posted runnable, so the caller returns at once and bad JSON
        // is only logged later. Values keep their JSON types: {"lv":5,"o":{}} gives an Integer 5
        // and a JSONObject.
        m_Handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject json = new JSONObject(eventJson);
                    Iterator<String> it = json.keys();
                    Map<String, Object> map = new HashMap<String, Object>();
                    while (it.hasNext()) {
                        String name = it.next();
                        map.put(name, json.get(name));
                    }
                    AppsFlyerLib.getInstance().trackEvent(m_Activity, eventName, map);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void RecordRechargeSuccess(float money) {
        // money is taken in hundredths: 499 becomes 4.99, sent as af_revenue in USD, as the logged
        // purchase amount and as the price string "4.99".
        final float finalMoney = money / 100.0f;
        m_Handler.post(new Runnable() {
            @Override
            public void run() {
                // AppsFlyer, Fb, GoogleAd
                Map<String, Object> eventValue = new HashMap<String, Object>();
                eventValue.put("af_revenue", finalMoney);
                eventValue.put("af_currency", "USD");
                AppsFlyerLib.getInstance().trackEvent(m_Activity, "af_purchase", eventValue);
                Fb.getInstance().logPurchase(finalMoney);
                Map<String, Object> purchaseValue = new HashMap<String, Object>();
                purchaseValue.put("action_type", "purchaselineage");
                purchaseValue.put("price", String.valueOf(finalMoney));
                AdWordsRemarketingReporter.reportWithConversionId(m_Activity.getApplicationContext(),
                        "YOUR_ADWORDS_CONVERSION_ID", purchaseValue);
            }
        });
    }

    /**
     * Every field is read with getString or getInt, which throw on a missing key. A missing
     * userBalance, vip, level, userPartyName or charName therefore aborts the payment even though
     * those values are never forwarded.
     */
    @Override
    public void StartPay(String payJsonData) {
        if (!m_IsLogin) {
            Log.e(LOG_TAG, "Pay Error Before Login");
            return;
        }
        try {
            JSONObject payParam = new JSONObject(payJsonData);
            final String orderId = payParam.getString("orderId"); // 订单编号
            final String productId = payParam.getString("productId"); // 商品编号
            final String productName = payParam.getString("productName"); // 商品名称
            final int money = payParam.getInt("money");
            final String userBalance = Integer.toString(payParam.getInt("userBalance"));// 用户游戏币余额
            final String vip = Integer.toString(payParam.getInt("vip"));
            final String level = Integer.toString(payParam.getInt("level"));
            final String userPartyName = payParam.getString("userPartyName");
            final String charName = payParam.getString("charName");
            final String charId = payParam.getString("charId");
            final String serverIndex = payParam.getString("serverIndex");
            String extraDataJson = payParam.getString("extraData");
            // extraData is parsed a second time as JSON and must contain notifyUrl.
            JSONObject extraData = new JSONObject(extraDataJson);
            final String notifyUrl = extraData.getString("notifyUrl");
            // Game fields are renamed to EGSDK keys: productId goes to goodsId and orderId to
            // pay_description. money is passed unscaled, so 499 gives the price "499", unlike the
            // division in RecordRechargeSuccess.
            final Map<String, String> payMap = new HashMap<String, String>();
            payMap.put("goodsId", productId);
            payMap.put("pay_description", orderId);
            payMap.put("price", Integer.toString(money));
            payMap.put("notify_cp_url", notifyUrl);
            payMap.put("role_id", charId);
            payMap.put("server_id", serverIndex);
            payMap.put("goodsName", productName);
            // Parsing runs on the caller's thread; only the pay call is posted. Its result code is
            // only logged and never sent to Unity.
            m_Handler.post(new Runnable() {
                @Override
                public void run() {
                    EGSDK.getInstance().pay(payMap, new EGSDK.PayCallback() {
                        @Override
                        public void onPayResult(int code) {
                            Log.i(LOG_TAG, "Receive Pay Callback : " + code);
                        }
                    });
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
            Log.i(LOG_TAG, "doSdkPay Parse payJsonData failed " + payJsonData);
        }
    }

    /**
     * Unlike StartPay, there is no login check, and parsing happens on the handler. Uid is
     * whatever m_Uid holds when the runnable runs, and extraData is forwarded as the raw string.
     * The pay result is ignored.
     */
    @Override
    public void Start3rdPay(final String payJsonData) {
        m_Handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject payParam = new JSONObject(payJsonData);
                    String productName = payParam.getString("productName");
                    String roleId = payParam.getString("charId");
                    String extraData = payParam.getString("extraData");
                    Map<String, String> payMap = new HashMap<String, String>();
                    payMap.put("ProductName", productName);
                    payMap.put("Uid", m_Uid);
                    payMap.put("ExtraData", extraData);
                    payMap.put("RoleId", roleId);
                    EGSDK.getInstance().pay(payMap, new EGSDK.PayCallback() {
                        @Override
                        public void onPayResult(int code) {
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.i(LOG_TAG, "doSdkPay Parse payJsonData failed " + payJsonData);
                }
            }
        });
    }

    /**
     * Unity receives "0" only when the feed result is 0; any other result gives "1".
     */
    public void Share2Facebook(String title, String desc, String appLinkUrl, String previewImageUrl) {
        final Map<String, String> info = new HashMap<String, String>();
        info.put("Title", title);
        info.put("Desc", desc);
        info.put("Url", appLinkUrl);
        info.put("ImageUrl", previewImageUrl);
        m_Handler.post(new Runnable() {

            @Override
            public void run() {
                Fb.getInstance().feed(info, new Fb.FeedCallback() {
                    @Override
                    public void onFeedResult(int result) {
                        if (result == 0) {
                            UnityPlayer.UnitySendMessage("SDKHandler", "OnShare2SocialPlatformResult", "0");
                        } else {
                            UnityPlayer.UnitySendMessage("SDKHandler", "OnShare2SocialPlatformResult", "1");
                        }
                    }
                });
            }
        });
    }

    /**
     * "0" is reported at once, before the posted page-open runs and whether or not any activity
     * can show the URL.
     */
    public void Follow2SocialPlatform(String userId) {
        Jump2SocialPage(userId);
        UnityPlayer.UnitySendMessage("SDKHandler", "OnFollow2SocialPlatformResult", "0");
    }

    /**
     * This overload sends no result back to Unity.
     */
    public void InviteSocialFriend(final String weComeVKUrl, final String imageUrl) {
        m_Handler.post(new Runnable() {
            @Override
            public void run() {
                Fb.getInstance().invite(weComeVKUrl, imageUrl);
            }
        });
    }

    /**
     * Here a result above 0 counts as success ("0"), and 0 or below gives "1"; this is the
     * opposite of the feed callback, where 0 means success.
     */
    public void InviteSocialFriend(final String data) {
        m_Handler.post(new Runnable() {
            @Override
            public void run() {
                Fb.getInstance().request(data, new Fb.InviteCallback() {
                    @Override
                    public void onInviteResut(int result) {
                        if (result > 0) {
                            UnityPlayer.UnitySendMessage("SDKHandler", "OnInviteSocialFriendResult", "0");
                        } else {
                            UnityPlayer.UnitySendMessage("SDKHandler", "OnInviteSocialFriendResult", "1");
                        }
                    }
                });
            }
        });

    }

    /**
     * Tries the market: scheme first, and on ActivityNotFoundException opens the web store page
     * for the same package. That second startActivity is not wrapped in a try.
     */
    public void AppraiseGame() {
        m_Handler.post(new Runnable() {

            @Override
            public void run() {
                String pkgName = m_Activity.getPackageName();
                try {
                    m_Activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkgName)));
                } catch (ActivityNotFoundException e) {
                    Log.e(LOG_TAG, "## Not Find Market Activity, Open Browser Instead...");
                    m_Activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + pkgName)));
                }
            }
        });
    }

    /**
     * Opens any URI with ACTION_VIEW. When no activity can handle it, the failure is only logged.
     */
    public void Jump2SocialPage(final String url) {
        m_Handler.post(new Runnable() {
            @Override
            public void run() {
                Uri uri = Uri.parse(url);
                Intent it = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    m_Activity.startActivity(it);
                } catch (ActivityNotFoundException e) {
                    Log.e(LOG_TAG, "## Activity Not Find...");
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Posted like the other EGSDK calls, and the achievement id from game event 16 is passed
     * through unchanged.
     */
    public void ArchieveAchievement(final String achievementId) {
        m_Handler.post(new Runnable() {
            @Override
            public void run() {
                EGSDK.getInstance().achievementUnlock(achievementId);
            }
        });
    }

    public void OpenAchieveView() {
        m_Handler.post(new Runnable() {
            @Override
            public void run() {
                EGSDK.getInstance().doShowAchievements();
            }
        });
    }
}
