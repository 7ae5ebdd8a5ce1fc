/*
 * Holds global connection settings for the game: asset and download paths, server host and channel
 * id. It also provides one shared instance for version lookups and reminder alarms.
 * checkGameChannel stores the application context for ChannelUtils and reads the channel from
 * manifest meta-data. The instance keeps an application context, refreshed on every getInstance
 * call, and alertByNotification uses it to schedule broadcasts to NotifyReceiver.
 */
package com.login;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Environment;

import com.talletra.ChannelUtils;
import com.talletra.NewUpdateUtils;

public class LoginConnect {

    public static final boolean USE_SDCARD = false;
    // 资源在 apk 中的根目录
    public static final String GAMEPATH_ASSETS = "assets/";
    // 下载目录(外部存储)
    public static final String DOWNLOADPATH = Environment.getExternalStorageDirectory().getPath() + "/ttsgs/";
    // 游戏服务器, 发布时替换
    public static final String BASE_HOST = "http://localhost/";
    // 渠道号, 取自 meta-data "channel"
    public static String CHANNEL_STRING = "";

    private static LoginConnect instance;
    private Context mContext;

    public static void checkGameChannel(Context context) {
        ChannelUtils.mContext = context.getApplicationContext();
        try {
            // GET_META_DATA is needed for appInfo.metaData to be filled in.
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (appInfo.metaData != null) {
                // Stays "" when the manifest has no meta-data at all; a bundle without a channel
                // key makes it null.
                CHANNEL_STRING = appInfo.metaData.getString("channel");
            }
        } catch (PackageManager.NameNotFoundException e) {
            // A missing package is only printed, leaving the channel unchanged.
            e.printStackTrace();
        }
    }

    public static LoginConnect getInstance(Context context) {
        if (instance == null) {
            instance = new LoginConnect();
        }
        // Always the application context, so an activity passed in is not kept alive by the static
        // instance.
        instance.mContext = context.getApplicationContext();
        return instance;
    }

    public int getResVersionCode() {
        return NewUpdateUtils.getInstance().getCurResVersion();
    }

    public int getApkVersion() {
        return NewUpdateUtils.getInstance().getCurApkVersion();
    }

    /**
     * type: 0 体力, 1 精力, 2 征将; delayMillis 后发通知
     */
    public void alertByNotification(int type, long delayMillis) {
        Intent intent = new Intent(mContext, NotifyReceiver.class).putExtra(NotifyReceiver.TYPE, type);
        // The type doubles as request code, so each reminder type has its own PendingIntent; with
        // FLAG_UPDATE_CURRENT, a new alarm of the same type replaces the earlier one instead of
        // adding a second.
        PendingIntent pi = PendingIntent.getBroadcast(mContext, type, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager am = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        // Wall-clock trigger that wakes the device, e.g. delayMillis 61000 fires about 61 seconds
        // from now.
        am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + delayMillis, pi);
    }
}
