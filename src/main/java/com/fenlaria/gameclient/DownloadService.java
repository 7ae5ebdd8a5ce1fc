/*
 * Keeps a persistent set of URLs waiting to be downloaded and fetches them into the download
 * directory on a background thread. A caller adds a URL and starts the service. Each start then
 * tries every pending URL and removes only those whose body was fully written, so a failed one is
 * tried again on a later start. Both static helpers are synchronized on the class, so list edits
 * wait while a download pass runs.
 */
package com.fenlaria.gameclient;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.IBinder;

import com.login.LoginConnect;
import com.login.Logger;
import com.login.Tools;

import org.apache.http.HttpEntity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashSet;
import java.util.Set;

/**
 * 下载服务: 待下载的链接存在 SharedPreferences 中, 下载成功的才移除, 失败的下次启动再下
 */
public class DownloadService extends Service {
    private static final String PREFS_NAME = "download_list";
    private static final String KEY_URLS = "urls";

    public static void startServiceToDownloadFile(Context context, String url) {
        updateList(context, url, null);
        startServiceToDownloadList(context);
    }

    public static void startServiceToDownloadList(Context context) {
        context.startService(new Intent(context, DownloadService.class));
    }

    // 加入 add, 移除 remove, 返回当前待下载列表
    private static synchronized Set<String> updateList(Context context, String add, String remove) {
        SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // Works on a copy because the set returned by getStringSet is not to be changed in place;
        // adding a URL already present leaves the set as it was.
        Set<String> urls = new HashSet<String>(sp.getStringSet(KEY_URLS, new HashSet<String>()));
        if (add != null) {
            urls.add(add);
        }
        if (remove != null) {
            urls.remove(remove);
        }
        // commit() writes synchronously, so the set returned below is already stored when the lock
        // is released.
        sp.edit().putStringSet(KEY_URLS, urls).commit();
        return urls;
    }

    private static synchronized void downloadList(Context context) {
        // Each updateList call returns a new set, so removing a finished URL inside this loop does
        // not disturb the iteration.
        for (String url : updateList(context, null, null)) {
            HttpEntity entity = Tools.connectToURL(context, url);
            // null covers both a non-2xx answer and a failed request; the URL stays in the list.
            if (entity == null) {
                continue;
            }
            File dir = new File(LoginConnect.DOWNLOADPATH);
            dir.mkdirs();
            try (FileOutputStream fos = new FileOutputStream(new File(dir, Uri.parse(url).getLastPathSegment()))) {
                entity.writeTo(fos);
                // Reached only when writeTo returned without throwing, so a failed write keeps the
                // URL pending.
                updateList(context, null, url);
                Logger.d("downloaded " + url);
            } catch (Exception e) {
                Logger.d("download " + url + ": " + e);
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        new Thread() {
            @Override
            public void run() {
                downloadList(DownloadService.this);
                // stopSelf(startId) stops the service only if no later start has arrived, so a
                // start made during this pass keeps it alive.
                stopSelf(startId);
            }
        }.start();
        return START_NOT_STICKY;
    }
}
