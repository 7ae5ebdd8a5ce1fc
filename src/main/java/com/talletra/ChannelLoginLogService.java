/*
 * Requests the link carried in the start intent on a background thread, logs whether a 2xx answer
 * came back, then stops itself for that start.
 */
package com.talletra;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.login.Logger;
import com.login.Tools;

/**
 * 渠道登录日志: 在后台请求 intent 中的日志链接, 然后结束
 */
public class ChannelLoginLogService extends Service {
	public static final String LOGIN_LOG_TYPE_STR = "login_log_link";

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		// Read on the main thread; the final local lets the thread use it.
		final String link = intent.getStringExtra(LOGIN_LOG_TYPE_STR);
		new Thread() {
			@Override
			public void run() {
				// Only whether an entity came back matters; the body is dropped.
				boolean sent = Tools.connectToURL(ChannelLoginLogService.this, link) != null;
				Logger.d("login log " + link + (sent ? " sent" : " failed"));
				// Stops only this start, so a later start's request still runs.
				stopSelf(startId);
			}
		}.start();
		return START_NOT_STICKY;
	}
}
