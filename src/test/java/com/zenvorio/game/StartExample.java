package com.zenvorio.game;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The start: Android (Robolectric) launches StartActivity and follows the intent it starts into
 * BaseGameActivity; then the calls that the game's C# scripts make reach SDKManager, and the log
 * shows what Unity and the outside SDKs receive. Not a test: it asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    @Test
    public void start() {
        ShadowLog.stream = System.out;
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        Intent game = shadowOf(start).getNextStartedActivity();
        Robolectric.buildActivity(BaseGameActivity.class, game).setup();

        SDKManager sdk = SDKManager.Instance();
        sdk.InitSDK("gameId", "gameKey", "channelId");
        sdk.Login();
        shadowOf(Looper.getMainLooper()).idle();
        sdk.StartPay("{\"orderId\":\"order-1\",\"productId\":\"gems_100\",\"productName\":\"100 Gems\","
                + "\"money\":499,\"userBalance\":0,\"vip\":0,\"level\":1,\"userPartyName\":\"\","
                + "\"charName\":\"Hero\",\"charId\":\"role-1\",\"serverIndex\":\"1\","
                + "\"extraData\":\"{\\\"notifyUrl\\\":\\\"https://game.example/notify\\\"}\"}");
        shadowOf(Looper.getMainLooper()).idle();
        sdk.RecordRechargeSuccess(499);
        shadowOf(Looper.getMainLooper()).idle();
        sdk.Share2Facebook("Zenvorio", "Come and play", "https://game.example", "https://game.example/icon.png");
        shadowOf(Looper.getMainLooper()).idle();
        sdk.OnGameEvent(64, "levelup");
        shadowOf(Looper.getMainLooper()).idle();
    }
}
