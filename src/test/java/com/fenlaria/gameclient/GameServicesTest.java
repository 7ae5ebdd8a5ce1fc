/*
 * Robolectric tests that start the game as the login screen does, drive its static hooks and check
 * the results through shadows. They cover the wake lock, the exit dialog, returning to login with
 * the process killed, and the crash screen. They also cover downloads against the local test
 * server, the IMEI fallback, toasts and the platform entry. Each test starts its own game activity
 * through GameTestBase.
 */
package com.fenlaria.gameclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Process;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;

import com.fenlaria.ttsgs.uc.R;
import com.login.LoginActivity;
import com.login.LoginConnect;
import com.platform.PlatformManager;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/** Pause and resume, leaving, going back to login, crashes, downloads and device info. */
public class GameServicesTest extends GameTestBase {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void wakeLockIsHeldOnlyWhileResumed() {
        ActivityController<GameActivity> controller = startGameController();
        // The latest wake lock is the one the game took; it must be held while resumed and
        // released on pause.
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        controller.pause();
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void backKeyAsksAndOnlyYesLeaves() {
        GameActivity game = startGame();
        // The back key opens the exit dialog; its negative button must close it without finishing
        // the game.
        game.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Runs queued main-thread work, so a finish caused by the click would already have
        // happened.
        ShadowLooper.idleMainLooper();
        assertFalse(game.isFinishing());

        // Opened directly this time; the positive button must finish the game and tell native code
        // the player left.
        GameActivity.showExitDialog();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(game.isFinishing());
        // Native calls show up as log lines under the Cocos2dxHelper tag.
        assertTrue(log(Cocos2dxHelper.TAG).contains("nativeLoginExit"));
    }

    /**
     * Fails unless the next started activity is the login screen, and returns its intent so the
     * extras can be checked.
     */
    private static Intent nextLogin(GameActivity game) {
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void kickAndLogoutGoBackToLoginAndEndTheProcess() {
        GameActivity game = startGame();
        GameActivity.onKick();
        ShadowLooper.idleMainLooper();
        // Default true makes the check fail if the extra is missing: a kick must send isLogined as
        // false explicitly.
        assertFalse(nextLogin(game).getBooleanExtra("isLogined", true));
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));

        // Clears the kill record, so the next check proves backToLoginActivity kills the process
        // again.
        ShadowProcess.clearKilledProcesses();
        GameActivity.backToLoginActivity();
        // Default false: the extra must be present and true.
        assertTrue(nextLogin(game).getBooleanExtra("backToLogin", false));
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));

        // showLogin opens login with no extras checked; logout must also set backToLogin.
        GameActivity.showLogin();
        nextLogin(game);
        GameActivity.logout();
        assertTrue(nextLogin(game).getBooleanExtra("backToLogin", false));
    }

    @Test
    public void nativeCrashOpensCrashHandlerThatCloses() {
        GameActivity game = startGame();
        // The crash hook starts an activity; its intent is used to build a real CrashHandler.
        GameActivity.onNativeCrashed();
        Intent intent = shadowOf(game).getNextStartedActivity();
        CrashHandler crash = Robolectric.buildActivity(CrashHandler.class, intent).setup().get();
        crash.findViewById(R.id.close).performClick();
        assertTrue(crash.isFinishing());
    }

    @Test
    public void failedDownloadStaysPendingUntilTheNextStart() throws Exception {
        startGame();
        // Drops services started during startup, so the next started service is the one requested
        // below.
        shadowOf(app).clearStartedServices();
        files.put("/res/a.png", "A");
        // Only a.png is served, so b.png gets a 404: a.png is written and leaves the list, b.png
        // stays pending.
        GameActivity.addFileToDownload(url("/res/a.png"));
        runStartedService(DownloadService.class);
        GameActivity.addFileToDownload(url("/res/b.png"));
        runStartedService(DownloadService.class);
        assertEquals("A", Files.readString(new File(LoginConnect.DOWNLOADPATH, "a.png").toPath()));
        assertFalse(new File(LoginConnect.DOWNLOADPATH, "b.png").exists());

        // b.png is served now; starting the game starts the service again, and it fetches b.png
        // from the stored list without b.png being added again.
        files.put("/res/b.png", "B");
        startGame();
        runStartedService(DownloadService.class);
        assertEquals("B", Files.readString(new File(LoginConnect.DOWNLOADPATH, "b.png").toPath()));
    }

    @Test
    public void imeiFallsBackWithoutADeviceId() {
        startGame();
        // Without READ_PHONE_STATE, the fixed fallback id is returned.
        assertEquals("1111111111", GameActivity.getIMEI());
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // With the permission granted and a device id set, that id is returned unchanged.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("865432109876543");
        assertEquals("865432109876543", GameActivity.getIMEI());
    }

    @Test
    public void toastAndPlatformEnter() {
        GameActivity game = startGame();
        game.showToast(R.string.login_failed);
        // Runs the main looper so a toast shown from posted work is visible.
        ShadowLooper.idleMainLooper();
        assertEquals(app.getString(R.string.login_failed), ShadowToast.getTextOfLatestToast());
        GameActivity.showPlatformEnter();
        // With no user centre available, the platform entry only writes this log line.
        assertTrue(log(PlatformManager.TAG).contains("showPlatformEnter: no user centre here"));
    }
}
