/*
 * Robolectric tests that launch StartActivity, follow the intent it starts into BaseGameActivity,
 * and then drive SDKManager the way the C# scripts would. They check the results only through
 * ShadowLog, by the tags the stub SDKs write (EGSDK, Fb, AppsFlyerLib, the AdWords reporters,
 * UnityPlayer). Before each test the SDKManager singleton and the Fb stub's answers are reset.
 * Work that SDKManager posts to the main looper only shows in the log after idle() drains it.
 */
package com.zenvorio.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.Window;
import android.view.WindowManager;

import com.enjoygame.sdk.third.fbv4.Fb;

import java.io.File;
import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class GameTest {

    /**
     * The order text StartPay parses. extraData is itself a JSON string holding notifyUrl, which
     * the pay test expects as notify_cp_url, and money 499 is expected to reach EGSDK unchanged as
     * price=499, unlike recharge, which converts it.
     */
    private static final String PAY_JSON = "{\"orderId\":\"o1\",\"productId\":\"p1\",\"productName\":\"Gems\","
            + "\"money\":499,\"userBalance\":10,\"vip\":1,\"level\":3,\"userPartyName\":\"g\",\"charName\":\"c\","
            + "\"charId\":\"r1\",\"serverIndex\":\"s1\",\"extraData\":\"{\\\"notifyUrl\\\":\\\"http://n\\\"}\"}";

    private ActivityController<StartActivity> m_Start;
    private ActivityController<BaseGameActivity> m_Game;
    /**
     * Filled by startGame only after the game activity is set up, so it is the instance that the
     * activity configured.
     */
    private SDKManager m_SDK;

    /**
     * Static state can outlive a test, so the singleton is cleared by reflection; each test then
     * gets a new SDKManager, created during its own launch, instead of inheriting login or init
     * state.
     */
    @Before
    public void reset() throws Exception {
        Field instance = SDKManager.class.getDeclaredField("s_Instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // Restores the Fb stub's defaults (feed answers 0, request answers 1), because the share
        // and invite tests change them.
        Fb.s_FeedResult = 0;
        Fb.s_RequestResult = 1;
    }

    /** Android starts the launcher, which starts the game activity by the intent it hands on. */
    private void startGame() {
        // setup() takes StartActivity through create, start and resume; the intent it starts is
        // then used to build BaseGameActivity, whose onCreate hands itself to SDKManager.
        m_Start = Robolectric.buildActivity(StartActivity.class).setup();
        Intent intent = shadowOf(m_Start.get()).getNextStartedActivity();
        m_Game = Robolectric.buildActivity(BaseGameActivity.class, intent).setup();
        m_SDK = SDKManager.Instance();
    }

    /** Starts the game and clears the start-up log, so a test sees only what its own calls log. */
    private void launch() {
        startGame();
        ShadowLog.clear();
    }

    private static void idle() {
        // Runs every task posted to the main looper. This is needed because SDKManager posts much
        // of its work through m_Handler.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Each message is followed by a newline, so whole sequences can be compared exactly. For
     * example, the messages "a" and "b" give "a\nb\n", and a tag with no logs gives "".
     */
    private static String log(String tag) {
        StringBuilder result = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            result.append(item.msg).append('\n');
        }
        return result.toString();
    }

    private static String unity() {
        return log("UnityPlayer");
    }

    /**
     * The login result reaches Unity from a posted task, so idle() is needed before IsLogin or the
     * session getters reflect it.
     */
    private void login() {
        m_SDK.Login();
        idle();
    }

    @Test
    public void launchStartsGameActivity() {
        startGame();
        StartActivity start = m_Start.get();
        assertTrue(start.getWindow().hasFeature(Window.FEATURE_NO_TITLE));
        // The flag is a bit in a mask, so it is tested with & rather than equality.
        assertTrue((start.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        Intent intent = m_Game.get().getIntent();
        assertEquals("com.zenvorio.game.BaseGameActivity", intent.getComponent().getClassName());
        // Masking the intent's flags with these three, and comparing the result, requires all
        // three to be set while tolerating any other flags.
        int flags = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
                | Intent.FLAG_ACTIVITY_NO_ANIMATION;
        assertEquals(flags, intent.getFlags() & flags);
        // IsInit is already true after start-up alone, without any call to InitSDK.
        assertTrue(m_SDK.IsInit());
    }

    @Test
    public void startUpInitsSDKsWithSmallPackageChannel() {
        startGame();
        // The expected init line carries fixed placeholder id and key and channel 104, not values
        // from InitSDK, which this test never calls.
        assertTrue(log("EGSDK").contains("init YOUR_ENJOY_APP_ID YOUR_ENJOY_APP_KEY 104\n"));
        assertTrue(log("EGSDK").contains("setLoginCallback"));
        assertTrue(log("AdbertTrace").contains("send"));
        assertTrue(log("AppsFlyerLib").contains("startTracking YOUR_APPSFLYER_DEV_KEY"));
        assertTrue(log("AdWordsConversionReporter").contains("report YOUR_ADWORDS_CONVERSION_ID"));
        assertTrue(log("AdWordsRemarketingReporter").contains("action_type=openlineage"));
    }

    /**
     * The first launch deletes a stale Assembly-CSharp.dll from the files folder and stores
     * version 1 under zenvorio_start_version. The second launch finds that version and leaves a
     * new dll in place.
     */
    @Test
    public void upgradeDeletesOldDllAndStoresVersion() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File dll = new File(context.getFilesDir(), "Assembly-CSharp.dll");
        assertTrue(dll.createNewFile());
        launch();
        assertFalse(dll.exists());
        // getInt defaults to 0, so a missing key would read as 0 and fail the check against 1.
        int stored = context.getSharedPreferences("Zenvorio", 0).getInt("zenvorio_start_version", 0);
        assertEquals(1, stored);

        assertTrue(dll.createNewFile());
        launch();
        assertTrue(dll.exists());
    }

    /**
     * Pausing and resuming StartActivity after launch starts the game again if zenvorio_restart is
     * true and the activity keeps running. If the flag is false, nothing is started and the
     * activity finishes.
     */
    @Test
    public void laterResumeRestartsGameOnlyWithRestartFlag() {
        launch();
        Context context = RuntimeEnvironment.getApplication();
        context.getSharedPreferences("Zenvorio", 0).edit().putBoolean("zenvorio_restart", true).commit();
        m_Start.pause().resume();
        Intent intent = shadowOf(m_Start.get()).getNextStartedActivity();
        assertEquals("com.zenvorio.game.BaseGameActivity", intent.getComponent().getClassName());
        assertFalse(m_Start.get().isFinishing());

        context.getSharedPreferences("Zenvorio", 0).edit().putBoolean("zenvorio_restart", false).commit();
        m_Start.pause().resume();
        assertNull(shadowOf(m_Start.get()).getNextStartedActivity());
        assertTrue(m_Start.get().isFinishing());
    }

    @Test
    public void gameActivityLifecycleReachesEGSDK() {
        launch();
        // restart() drives onRestart and onStart. The expected log shows onStart and no onRestart,
        // because BaseGameActivity forwards no onRestart. onCreate is absent because launch()
        // cleared the start-up log.
        m_Game.pause().stop().saveInstanceState(new Bundle()).restart().resume();
        m_Game.get().onActivityResult(7, 8, null);
        m_Game.pause().stop().destroy();
        assertEquals("onPause\nonStop\nonSaveInstanceState\nonStart\nonResume\nonActivityResult 7 8\n"
                + "onPause\nonStop\ndestroy\n", log("EGSDK"));
    }

    @Test
    public void initSDKAnswersUnity() {
        launch();
        m_SDK.InitSDK("id", "key", "channel");
        // The answer arrives without idle(), so InitSDK is expected to reply to Unity at once.
        assertEquals("SDKHandler OnSDKInitResult 0\n", unity());
        assertTrue(m_SDK.IsInit());
    }

    @Test
    public void loginStoresSessionAndTellsUnity() {
        launch();
        m_SDK.Login();
        // SetSupport3rdAchievement is sent at once, while OnSDKLoginResult only appears after
        // idle().
        assertEquals("SDKHandler SetSupport3rdAchievement 0\n", unity());
        idle();
        assertTrue(unity().endsWith("SDKHandler OnSDKLoginResult 0\n"));
        assertTrue(m_SDK.IsLogin());
        assertNotNull(m_SDK.GetSID());
        assertNotNull(m_SDK.GetUserName());
        assertNotNull(m_SDK.GetToken());
    }

    @Test
    public void loginCodesOtherThanFirstSuccess() {
        launch();
        // handleLoginResult is called directly, bypassing the EGSDK stub, with a null user.
        m_SDK.handleLoginResult(1, null);
        m_SDK.handleLoginResult(2, null);
        // Codes 1 and 2 both map to Unity result 1. Code 5 sends nothing, so the count stays at 2.
        assertEquals("SDKHandler OnSDKLoginResult 1\nSDKHandler OnSDKLoginResult 1\n", unity());
        assertFalse(m_SDK.IsLogin());
        m_SDK.handleLoginResult(5, null);
        assertEquals(2, ShadowLog.getLogsForTag("UnityPlayer").size());

        login();
        String firstSid = m_SDK.GetSID();
        ShadowLog.clear();
        // Signing in while already signed in is expected to end with OnSDKLogout 0 and to leave a
        // new session. The stub gives each login a fresh random uid, so the SID must differ.
        login();
        assertTrue(unity().endsWith("SDKHandler OnSDKLogout 0\n"));
        assertTrue(m_SDK.IsLogin());
        assertFalse(firstSid.equals(m_SDK.GetSID()));
    }

    @Test
    public void logoutClearsSession() {
        launch();
        login();
        ShadowLog.clear();
        // Logout goes to the stub's switchAccount, which reports code 3 with a null user. This is
        // expected to reach Unity as OnSDKLogout 0 and to clear the SID.
        m_SDK.Logout();
        idle();
        assertTrue(log("EGSDK").contains("switchAccount"));
        assertEquals("SDKHandler OnSDKLogout 0\n", unity());
        assertFalse(m_SDK.IsLogin());
        assertNull(m_SDK.GetSID());
    }

    @Test
    public void payReachesEGSDKOnlyAfterLoginWithValidJson() {
        launch();
        // Before login, StartPay must not reach EGSDK at all. Matching "pay" in the EGSDK log
        // catches any pay line.
        m_SDK.StartPay(PAY_JSON);
        idle();
        assertFalse(log("EGSDK").contains("pay"));

        login();
        // Truncated JSON must also be dropped without a pay call.
        m_SDK.StartPay("{\"orderId\":");
        idle();
        assertFalse(log("EGSDK").contains("pay"));
        m_SDK.StartPay(PAY_JSON);
        idle();
        String pay = log("EGSDK");
        // The expected mapping is productId to goodsId, orderId to pay_description, money to
        // price, extraData's notifyUrl to notify_cp_url, charId to role_id, serverIndex to
        // server_id and productName to goodsName.
        for (String field : new String[] {"goodsId=p1", "pay_description=o1", "price=499",
                "notify_cp_url=http://n", "role_id=r1", "server_id=s1", "goodsName=Gems"}) {
            assertTrue(field, pay.contains(field));
        }
        // The stub's pay always answers 1, which SDKManager is expected to log.
        assertTrue(log("SDKManager").contains("Receive Pay Callback : 1"));
    }

    @Test
    public void thirdPartyPayReachesEGSDK() {
        launch();
        login();
        m_SDK.Start3rdPay("{\"productName\":\"Gems\",\"charId\":\"r1\",\"extraData\":\"x\"}");
        idle();
        String pay = log("EGSDK");
        // Uid must equal the SID of the current session, so this only holds after login().
        for (String field : new String[] {"ProductName=Gems", "Uid=" + m_SDK.GetSID(), "ExtraData=x", "RoleId=r1"}) {
            assertTrue(field, pay.contains(field));
        }
    }

    @Test
    public void rechargeIsReportedInDollars() {
        launch();
        // The amount is given as 499 and must be reported as 4.99 (499 / 100) to AppsFlyer, Fb and
        // AdWords, with the currency USD.
        m_SDK.RecordRechargeSuccess(499);
        idle();
        String event = log("AppsFlyerLib");
        assertTrue(event.startsWith("trackEvent af_purchase "));
        assertTrue(event.contains("af_revenue=4.99") && event.contains("af_currency=USD"));
        assertEquals("logPurchase 4.99\n", log("Fb"));
        String report = log("AdWordsRemarketingReporter");
        assertTrue(report.contains("action_type=purchaselineage") && report.contains("price=4.99"));
    }

    @Test
    public void collectionDataTracksTopLevelKeys() {
        launch();
        // Each top-level key becomes an event value, and the nested object keeps its JSON text
        // (map={"id":2}). Text that is not JSON tracks nothing, so "broken" never appears.
        m_SDK.CollectionData("level_up", "{\"level\":5,\"map\":{\"id\":2}}");
        m_SDK.CollectionData("broken", "not json");
        idle();
        String event = log("AppsFlyerLib");
        assertTrue(event.startsWith("trackEvent level_up "));
        assertTrue(event.contains("level=5") && event.contains("map={\"id\":2}"));
        assertFalse(event.contains("broken"));
    }

    @Test
    public void gameEventsReachTheirSDKs() {
        launch();
        // The expected routing is 4 to openUCenter, 16 to achievementUnlock with the data, 32 to
        // doShowAchievements and 64 to AdWords with the data as action_type. Type 8 reaches no
        // SDK.
        m_SDK.OnGameEvent(4, "");
        m_SDK.OnGameEvent(16, "ach1");
        m_SDK.OnGameEvent(32, "");
        m_SDK.OnGameEvent(64, "buy");
        m_SDK.OnGameEvent(8, "other");
        idle();
        assertEquals("openUCenter\nachievementUnlock ach1\ndoShowAchievements\n", log("EGSDK"));
        assertTrue(log("AdWordsRemarketingReporter").contains("action_type=buy"));
        // All five events log under BaseSDKManager, so the base OnGameEvent is expected to run for
        // every type, routed or not.
        assertEquals(5, ShadowLog.getLogsForTag("BaseSDKManager").size());
        assertTrue(log("BaseSDKManager").contains("## OnGameEvent 8 other"));
    }

    @Test
    public void shareTellsUnityTheFeedResult() {
        launch();
        m_SDK.Share2Facebook("T", "D", "http://u", "http://i");
        idle();
        String feed = log("Fb");
        assertTrue(feed.contains("Title=T") && feed.contains("Desc=D") && feed.contains("Url=http://u")
                && feed.contains("ImageUrl=http://i"));
        // The Fb stub hands back s_FeedResult unchanged, so the feed results 0 and then 1 should
        // reach Unity as the same values, in order.
        Fb.s_FeedResult = 1;
        m_SDK.Share2Facebook("T", "D", "http://u", "http://i");
        idle();
        assertEquals("SDKHandler OnShare2SocialPlatformResult 0\nSDKHandler OnShare2SocialPlatformResult 1\n", unity());
    }

    @Test
    public void inviteTellsUnityTheRequestResult() {
        launch();
        m_SDK.InviteSocialFriend("hi");
        idle();
        // Request result 1, the default, is expected to reach Unity as 0, and result 0 as 1. The
        // two-argument call goes to the stub's invite, which has no callback, so it adds no Unity
        // line.
        Fb.s_RequestResult = 0;
        m_SDK.InviteSocialFriend("hi");
        m_SDK.InviteSocialFriend("http://u", "http://i");
        idle();
        assertEquals("SDKHandler OnInviteSocialFriendResult 0\nSDKHandler OnInviteSocialFriendResult 1\n", unity());
        assertTrue(log("Fb").endsWith("invite http://u http://i\n"));
    }

    @Test
    public void followOpensSocialPage() {
        launch();
        m_SDK.Follow2SocialPlatform("https://social/zenvorio");
        idle();
        Intent intent = shadowOf(m_Game.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://social/zenvorio", intent.getDataString());
        assertEquals("SDKHandler OnFollow2SocialPlatformResult 0\n", unity());

        // With checkActivities(true), Robolectric throws ActivityNotFoundException when no
        // activity resolves the intent, which drives Jump2SocialPage into its not-found log.
        shadowOf(m_Game.get().getApplication()).checkActivities(true);
        m_SDK.Jump2SocialPage("https://social/zenvorio");
        idle();
        assertTrue(log("SDKManager").contains("## Activity Not Find..."));
    }

    @Test
    public void appraiseOpensMarketOrStorePage() {
        launch();
        // With activity checks off, any intent counts as started, so the first choice, the
        // market-scheme URL, is opened.
        m_SDK.AppraiseGame();
        idle();
        assertEquals("market://details?id=com.zenvorio.game",
                shadowOf(m_Game.get()).getNextStartedActivity().getDataString());

        String store = "https://play.google.com/store/apps/details?id=com.zenvorio.game";
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new android.content.pm.ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        // Only the https store URL gets a resolver. Once checks are on, the market intent fails
        // and the store page is expected as the fallback.
        shadowOf(m_Game.get().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(store)), browser);
        shadowOf(m_Game.get().getApplication()).checkActivities(true);
        m_SDK.AppraiseGame();
        idle();
        assertEquals(store, shadowOf(m_Game.get()).getNextStartedActivity().getDataString());
    }

    @Test
    public void achievementsAndUserCentreReachEGSDK() {
        launch();
        m_SDK.ArchieveAchievement("ach1");
        m_SDK.OpenAchieveView();
        m_SDK.OpenUCenter();
        idle();
        // The direct calls must reach EGSDK in the order they are made, as the same three calls
        // that game events 16, 32 and 4 produce.
        assertEquals("achievementUnlock ach1\ndoShowAchievements\nopenUCenter\n", log("EGSDK"));
    }

    @Test
    public void gameOverIsLoggedAndSettingsDoNothing() {
        launch();
        m_SDK.GameOver();
        m_SDK.SetLogLevel(3);
        m_SDK.SetOrientation(1);
        idle();
        // GameOver logs one line, and SetLogLevel and SetOrientation log nothing under any tag, so
        // exactly one log entry remains.
        assertEquals(1, ShadowLog.getLogs().size());
        assertEquals("## OnGameOver\n", log("SDKManager"));
    }
}
