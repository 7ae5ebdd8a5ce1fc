/*
 * Robolectric tests for payments, Weibo login and WeChat sharing started from a running game.
 * Results are checked through the request fields that IAPCenter keeps, the nativePostNotification
 * log lines, toasts, the stored Weibo token and the intent sent to WeChat.
 */
package com.fenlaria.gameclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;

import com.fenlaria.sns.AccessTokenKeeper;
import com.fenlaria.ttsgs.uc.R;
import com.iap.IAPCenter;
import com.login.Logger;
import com.platform.PlatformManager;
import com.sina.weibo.sdk.exception.WeiboException;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.stream.Collectors;

/** Payments, Weibo and WeChat, from a started game. */
public class PaySnsTest extends GameTestBase {

    /**
     * Log lines for notifications posted to native code under one name, e.g. iap_done_callback
     * matches lines starting "nativePostNotification iap_done_callback".
     */
    private static List<String> posted(String name) {
        return log(Cocos2dxHelper.TAG).stream().filter(msg -> msg.startsWith("nativePostNotification " + name))
                .collect(Collectors.toList());
    }

    @Test
    public void payChannelsReachTheirHandlerWithTheRequest() {
        startGame();
        GameActivity.performPay("player1", 6, 60, 1, 2);
        // The looper is idled so the posted pay request runs before IAPCenter's fields are read.
        ShadowLooper.idleMainLooper();
        assertEquals("player1", IAPCenter.sUsername);
        assertEquals("uc", IAPCenter.sRegistCID);
        GameActivity.performPay("player2", 30, 300, 3, 2);
        ShadowLooper.idleMainLooper();
        // Money is kept as a float, so 30 compares with a zero delta.
        assertEquals(30f, IAPCenter.sMoney, 0f);
        // The longer form also carries card number, password and more numbers; the server id read
        // back is 4.
        GameActivity.performPay("player3", 50, 500, 2, 4, "card-no", "card-pass", 101, 50);
        ShadowLooper.idleMainLooper();
        assertEquals("card-no", IAPCenter.sCardNo);
        assertEquals(4, IAPCenter.sServerID);
    }

    @Test
    public void unionPayResultPostsOnlyASuccess() {
        GameActivity game = startGame();
        for (String result : new String[] {"success", "fail", "cancel"}) {
            // Request code 10 with three results; only success may post the done callback, giving
            // exactly one line.
            game.onActivityResult(10, 0, new Intent().putExtra("pay_result", result));
        }
        assertEquals(1, posted("iap_done_callback").size());
    }

    @Test
    public void platformPayIsLeftUnpaid() {
        startGame();
        GameActivity.performPlatformPay("player1", 6, 60, 2);
        // Platform pay only logs its user, amount and channel as unpaid, and no done callback is
        // posted.
        assertEquals("performPay player1 6 uc: unpaid", log(PlatformManager.TAG).get(0));
        assertEquals(0, posted("iap_done_callback").size());
    }

    @Test
    public void weiboLoginSavesTheTokenAndLogoutClearsIt() throws Exception {
        GameActivity game = startGame();
        GameActivity.loginSinaWeboJNI();
        ShadowLooper.idleMainLooper();
        assertTrue(GameActivity.isSinaWeboLoginedJNI());
        assertEquals(game.getString(R.string.login_success), ShadowToast.getTextOfLatestToast());
        // The login callback carries JSON after the first '{', whose uid must match the token just
        // stored.
        String msg = posted("sina_weibo_loginback").get(0);
        JSONObject json = new JSONObject(msg.substring(msg.indexOf('{')));
        assertEquals(1, json.getInt("type"));
        assertEquals(AccessTokenKeeper.readAccessToken(game).getUid(), json.getString("uid"));

        // Logging out must leave the stored token no longer counted as logged in.
        GameActivity.loginOutSinaWeboJNI();
        assertFalse(GameActivity.isSinaWeboLoginedJNI());
    }

    @Test
    public void weiboFailuresSaveNothingAndPostLoginFailed() {
        GameActivity game = startGame();
        Bundle invalid = new Bundle();
        // A bundle with only an error code is rejected: the toast ends with the code and no token
        // counts as logged in.
        invalid.putString("code", "21327");
        game.new AuthListener().onComplete(invalid);
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith("21327"));
        assertFalse(GameActivity.isSinaWeboLoginedJNI());

        game.new AuthListener().onCancel();
        game.new AuthListener().onWeiboException(new WeiboException("denied"));
        ShadowLooper.idleMainLooper();
        // The rejected bundle, the cancel and the exception each post login_failed, three in
        // total.
        assertEquals(3, posted("sina_weibo_loginback login_failed").size());
        assertEquals(game.getString(R.string.login_failed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void wechatShareHandsTheSdkATimelineRequest() {
        GameActivity game = startGame();
        GameActivity.sendWechatJNI("come and play", "/sdcard/share.png");
        ShadowLooper.idleMainLooper();
        // Even without WeChat installed, sendReq starts an activity in com.tencent.mm; the request
        // is rebuilt from its extras.
        Intent toWechat = shadowOf(game).getNextStartedActivity();
        assertEquals("com.tencent.mm", toWechat.getComponent().getPackageName());
        SendMessageToWX.Req req = new SendMessageToWX.Req(toWechat.getExtras());
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
        assertEquals("come and play", req.message.description);
        assertEquals("/sdcard/share.png", ((WXImageObject) req.message.mediaObject).imagePath);
        // sendReq reports true while installed is false, and both are logged on one line.
        assertTrue(log(Logger.TAG).contains("wechat sendReq true, installed false"));
    }
}
