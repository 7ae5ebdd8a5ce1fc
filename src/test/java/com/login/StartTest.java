/*
 * Robolectric test that signs in through LoginActivity and then opens the game activity from the
 * intent the login starts. It types an account, clicks the login button and captures the intent
 * the click started. It then grants the phone-state permission and builds GameActivity from that
 * same intent. Before checking anything, it prints the account, channel and IMEI the game reports,
 * the log lines under three tags, any started services and the toast count.
 */
package com.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import com.fenlaria.gameclient.GameActivity;
import com.fenlaria.ttsgs.uc.R;
import com.platform.PlatformManager;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** The start: logs in as a player would and opens the game that this starts. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void loginStartsTheGame() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.account)).setText("player1");
        login.findViewById(R.id.login).performClick();
        // This is null when the click started no activity, and the print below dereferences it.
        Intent started = shadowOf(login).getNextStartedActivity();
        System.out.println("login finished: " + login.isFinishing() + ", started " + started.getComponent().getClassName());

        Application app = RuntimeEnvironment.getApplication();
        // The grant is given before setup so that any permission check made while the game
        // activity is created already sees it.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // Passing the captured intent hands the game whatever the login put in it, which is how
        // "player1" can reach getLoginingStr.
        GameActivity game = Robolectric.buildActivity(GameActivity.class, started).setup().get();

        System.out.println("account: " + GameActivity.getLoginingStr() + ", channel: " + GameActivity.getCID() + ", IMEI: " + GameActivity.getIMEI());
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            // The Cocos2dxHelper stub writes each engine call to the log under its TAG, so this
            // filter shows what would have gone to the engine.
            if (List.of(Cocos2dxHelper.TAG, Logger.TAG, PlatformManager.TAG).contains(item.tag)) {
                System.out.println(item.tag + ": " + item.msg);
            }
        }
        // Each call removes one service from the queue, so the loop ends at null after printing
        // each service once.
        for (Intent service; (service = shadowOf(app).getNextStartedService()) != null; ) {
            System.out.println("started service: " + service.getComponent().getClassName());
        }
        System.out.println("toasts: " + ShadowToast.shownToastCount());

        // The assertions come after the prints, so the diagnostics appear even when one of them
        // fails.
        assertTrue(login.isFinishing());
        assertEquals(GameActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("player1", GameActivity.getLoginingStr());
        // The Cocos2dxActivity stub stores its static context in onCreate, so this holds only if
        // the game's creation reached that call.
        assertEquals(game, Cocos2dxActivity.getContext());
    }
}
