/*
 * Robolectric tests for the login screen, the channel id and resource version handed to the game,
 * and the update-state file under the download path. They also check reminder alarms and their
 * notifications, login logs by URL and by type, and Tools.connectToURL against the local server
 * and a closed port.
 */
package com.fenlaria.gameclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.widget.EditText;

import com.fenlaria.ttsgs.uc.R;
import com.login.LoginActivity;
import com.login.LoginConnect;
import com.login.Logger;
import com.login.Tools;
import com.talletra.ChannelUtils;
import com.talletra.NewUpdateUtils;

import org.apache.http.util.EntityUtils;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.net.ServerSocket;
import java.util.List;

/** Login, channel, versions, update state, reminders and login logs. */
public class LoginJobsTest extends GameTestBase {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void emptyAccountShowsToastAndStaysOnLogin() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.account)).setText("  ");
        // Spaces alone trim to empty: a toast appears, no activity starts and the login screen
        // stays.
        login.findViewById(R.id.login).performClick();
        assertEquals(app.getString(R.string.account_empty), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(login.isFinishing());
    }

    @Test
    public void channelAndStoredResVersionReachTheGame() {
        startGame();
        // The channel comes from manifest meta-data; starting the game also stores the application
        // context in ChannelUtils.
        assertEquals("uc", GameActivity.getCID());
        assertEquals(app, ChannelUtils.mContext);
        // A stored resource version must reach native code on the next start, seen as the
        // nativeSetVertionStr line.
        NewUpdateUtils.getInstance().setCurResVersion(7);
        startGame();
        assertTrue(log(Cocos2dxHelper.TAG).contains("nativeSetVertionStr 7"));
    }

    @Test
    public void updateStateKeepsBothKeysAndFallsBackToMinusOne() throws Exception {
        startGame();
        NewUpdateUtils utils = NewUpdateUtils.getInstance();
        // Update state lives in a properties file named after the package in the download
        // directory; deleting it starts the test from nothing.
        File file = new File(LoginConnect.DOWNLOADPATH + app.getPackageName() + ".new.properties");
        file.delete();
        // A missing file or key reads as -1.
        assertEquals(-1, utils.getCurResVersion());
        assertEquals(-1, utils.getLastFileTime());
        // Setting one key keeps the other: after setCurResVersion(5) the time is still -1, and
        // after setLastFileTime(99) the version is still 5.
        utils.setCurResVersion(5);
        assertEquals(-1, utils.getLastFileTime());
        utils.setLastFileTime(99L);
        assertEquals(5, utils.getCurResVersion());
        assertEquals(99L, utils.getLastFileTime());
        try (FileWriter writer = new FileWriter(file)) {
            // Values that don't parse as numbers also read as -1.
            writer.write("version_res=abc\ntime_last_file=x\n");
        }
        assertEquals(-1, utils.getCurResVersion());
        assertEquals(-1, utils.getLastFileTime());
        // Checked after the broken file is written.
        assertTrue(utils.isUsingNew());
        assertEquals(1, utils.getCurApkVersion());
    }

    @Test
    public void reminderAlarmsOnlyOverAMinuteAndPostTheirText() {
        startGame();
        // Only times over 60 schedule an alarm: 61 and 3600 do, 60 does not, so two alarms.
        app.getSharedPreferences(Cocos2dxHelper.PREFS_NAME, 0).edit()
                .putInt("time_qili", 61).putInt("time_power", 60).putInt("time_zhengjiang", 3600).commit();
        GameActivity.onGameExit();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        assertEquals(2, alarms.getScheduledAlarms().size());

        // The alarm fired must post the first notify_texts entry, the text for type 0.
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        ShadowLooper.idleMainLooper();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(nm).getAllNotifications().get(0);
        assertEquals(app.getResources().getStringArray(R.array.notify_texts)[0], notification.extras.getString(Notification.EXTRA_TEXT));
        // Tapping the notification must open GameActivity.
        assertEquals(GameActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

        // With key_push false, exiting schedules nothing, so only the alarm not yet fired remains.
        app.getSharedPreferences(Cocos2dxHelper.PREFS_NAME, 0).edit().putBoolean("key_push", false).commit();
        GameActivity.onGameExit();
        assertEquals(1, alarms.getScheduledAlarms().size());
    }

    @Test
    public void loginLogByUrlRequestsTheLinkAndSkipsAnEmptyOne() throws Exception {
        startGame();
        // Drops earlier service starts, so the next one checked is the log service.
        shadowOf(app).clearStartedServices();
        files.put("/log", "ok");
        GameActivity.loginLogByUrl(url("/log?user=player1"));
        runStartedService(com.talletra.ChannelLoginLogService.class);
        // The server records the path without the query, and the service logs sent because the
        // answer was 200.
        assertTrue(requests.contains("/log"));
        assertTrue(log(Logger.TAG).contains("login log " + url("/log?user=player1") + " sent"));

        // Empty and null links must start no service at all.
        GameActivity.loginLogByUrl("");
        GameActivity.loginLogByUrl(null);
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void loginLogByTypeReachesTheNatives() {
        startGame();
        GameActivity.loginLogByType(LoginLogService.LOGIN_LOG_TYPE_IN);
        GameActivity.loginLogByType(LoginLogService.LOGIN_LOG_TYPE_PAUSE);
        GameActivity.loginLogByType(LoginLogService.LOGIN_LOG_TYPE_EXIT);
        // Each type code must reach its own native call, seen in the log.
        assertTrue(log(Cocos2dxHelper.TAG).containsAll(List.of("nativeLoginIn", "nativeLoginPause", "nativeLoginExit")));
    }

    @Test
    public void connectToUrlGivesTheEntityOnlyOn2xx() throws Exception {
        files.put("/ok.txt", "hello");
        // The buffered entity can still be read after the client has closed.
        assertEquals("hello", EntityUtils.toString(Tools.connectToURL(app, url("/ok.txt"))));
        assertNull(Tools.connectToURL(app, url("/missing.txt")));
        // The port is bound and then released, so nothing listens on it and the refused connection
        // gives null.
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        assertNull(Tools.connectToURL(app, "http://127.0.0.1:" + closedPort + "/"));
    }
}
