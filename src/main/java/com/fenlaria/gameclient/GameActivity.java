/*
 * Hosts the Cocos2d-x game and bridges its native code to Android services: login platform,
 * payments, Weibo and WeChat sharing, downloads and notifications. onCreate initialises the
 * platform manager, sets the resource path from LoginConnect, loads the native libraries while
 * libLoaded is false, starts the engine, then creates the shared handler, wake lock and IAPCenter.
 * Native code calls the public static methods, which reach the live activity through the static
 * instance field or Cocos2dxActivity.getContext(). Methods that touch views or start dialogs post
 * to mUiHandler. Results go back to native code as Cocos2dxHelper notifications, or reach
 * IAPCenter through onActivityResult, so every static entry point needs onCreate to have run first
 * in this process.
 */
package com.fenlaria.gameclient;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import com.fenlaria.sns.AccessTokenKeeper;
import com.fenlaria.sns.SinaWBApi;
import com.fenlaria.sns.WechatApi;
import com.fenlaria.ttsgs.uc.R;
import com.talletra.ChannelLoginLogService;
import com.iap.IAPCenter;
import com.iap.IAPConfig;
import com.login.Logger;
import com.login.LoginActivity;
import com.login.LoginConnect;
import com.platform.PlatformManager;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.json.JSONException;
import org.json.JSONObject;

public class GameActivity extends Cocos2dxActivity {

    /**
     * Static, so it survives activity recreation within one process and stops onCreate from
     * loading the libraries twice; onKick and backToLoginActivity clear it just before terminating
     * the process.
     */
    public static Boolean libLoaded = false;
    public static String loginStr;
    /**
     * Created in onCreate on the main thread, so every runnable posted here runs on the UI thread;
     * static callers that post need onCreate to have run.
     */
    private static Handler mUiHandler;
    private IAPCenter mIAPCenter;
    private SinaWBApi mSinaWBApi;

    private PowerManager.WakeLock mWakeLock;// 是一个由 PowerManager 创建并被管理的标志,
                                            // 用来控制设备睡眠. 创建一个 WakeLock,
                                            // 调用其 acquire() 方法来锁定栈,
                                            // 调用 release() 方法来释放此锁.
    private WechatApi mWechatApi;

    // /////////////////////////////////////////////////////////////////
    private static final int SNS_SINA = 1;
    private static final int SNS_QQ = 2;
    
    private static final String CONSUMER_KEY = "YOUR_WEIBO_APP_KEY";// 替换为开发者的appkey
    private static final String REDIRECT_URL = "http://open.weibo.com/apps/YOUR_WEIBO_APP_KEY/info/advanced";
    private static final String SCOPE = "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
            + "follow_app_official_microblog,invitation_write";
    /**
     * 微博授权认证对象
     */
    private static WeiboAuth mWeiboAuth;
    private static Oauth2AccessToken mAccessToken;

    /**
     * Set to the current activity in onCreate; the Weibo and WeChat entry points dereference it
     * directly.
     */
    private static GameActivity instance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Platform init, the channel check and the resource path all happen before super.onCreate,
        // so they are in place before the engine starts.
        PlatformManager.getInstance().init(this);

        LoginConnect.checkGameChannel(this);
        Cocos2dxHelper.setResourcePath(LoginConnect.GAMEPATH_ASSETS);

        if (libLoaded == false) {
            // With USE_SDCARD the libraries load by absolute path from the app's private libs
            // directory, otherwise from the APK's native libraries by name; both branches load
            // cocos2d before game.
            if (LoginConnect.USE_SDCARD) {
                System.load("/data/data/" + getPackageName() + "/libs/libcocos2d.so");
                System.load("/data/data/" + getPackageName() + "/libs/libgame.so");
            } else {
                System.loadLibrary("cocos2d");
                System.loadLibrary("game");
            }
            libLoaded = true;
        }
        super.onCreate(savedInstanceState);

        // The resource path is set again after super.onCreate, and in the SD-card setup the native
        // side is also pointed at it; the resource version code reaches native code as a decimal
        // string.
        Cocos2dxHelper.setResourcePath(LoginConnect.GAMEPATH_ASSETS);
        if (LoginConnect.USE_SDCARD) {
            Cocos2dxHelper.setNativeResourcePath(LoginConnect.GAMEPATH_ASSETS);
        }
        Cocos2dxHelper.nativeSetVertionStr(String.valueOf(LoginConnect.getInstance(this).getResVersionCode()));
         
        mUiHandler = new Handler();
        instance = this;
        mWechatApi = WechatApi.getApi(this, getIntent());

        // The screen-bright wake lock keeps the display on during play: onResume acquires it and
        // onPause releases it, so acquires and releases alternate with the lifecycle.
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        mWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK,
                "My Tag");

        mIAPCenter = new IAPCenter(this);

        // Starts the download service on its list as soon as the activity exists.
        DownloadService.startServiceToDownloadList(this);
    }
    public static String getLoginingStr() {
        return loginStr;
    }
    @Override
    protected void onPause() {
        super.onPause();

        if (mWakeLock != null) {
            mWakeLock.release();
        }
        PlatformManager.getInstance().pause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        this.mWakeLock.acquire();
        PlatformManager.getInstance().resume(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Back is consumed and handed to the platform manager's exit flow instead of finishing the
     * activity; other keys get the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            PlatformManager.getInstance().exit();
            ret = true;
        } else {
            ret = super.onKeyDown(keyCode, event);
        }

        return ret;
    }

    private static native void nativeLoginIn();

    private static native void nativeLoginExit();

    private static native void nativeLoginPause();
    /**
     * Maps a log type onto one of three native calls; any value other than IN or PAUSE, including
     * EXIT, is treated as an exit.
     */
    public static void loginLogByType(int loginType) {
        if (loginType == LoginLogService.LOGIN_LOG_TYPE_IN) {
            // 进入游戏
            nativeLoginIn();
        } else if (loginType == LoginLogService.LOGIN_LOG_TYPE_PAUSE) {
            // 回到主页
            nativeLoginPause();
        } else {
            // 退出
            nativeLoginExit();
        }
    }
    /**
     * Null or empty links are ignored; otherwise the link goes to ChannelLoginLogService as an
     * extra.
     */
    public static void loginLogByUrl(String loglink) {
        if (loglink != null && loglink.length() > 0) {
            Intent i = new Intent(GameActivity.getContext(), ChannelLoginLogService.class);
            i.putExtra(ChannelLoginLogService.LOGIN_LOG_TYPE_STR, loglink);
            GameActivity.getContext().startService(i);
        }
    }
    public static void showExitDialog() {
        PlatformManager.getInstance().exit();
    }
    /**
     * Reports the exit to native code, then, if the key_push preference is on (default true),
     * schedules up to three notifications from timers kept in Cocos2dx preferences, and destroys
     * the platform manager last.
     */
    public static void onGameExit() {
        loginLogByType(LoginLogService.LOGIN_LOG_TYPE_EXIT);

        // 剩余时间超过一分钟才发通知
        long oneMinute = 60000L;

        Logger.d("onGameExit");

        Logger.d("qili:" + Cocos2dxHelper.getIntegerForKey("time_qili", 0));
        Logger.d("power:" + Cocos2dxHelper.getIntegerForKey("time_power", 0));

        boolean key_push = Cocos2dxHelper.getBoolForKey("key_push", true);
        if (key_push) {
            long remainEnergy = Cocos2dxHelper.getIntegerForKey("time_qili", 0);
            // Timers are stored in seconds and compared in milliseconds: time_qili 90 gives 90000
            // ms, above 60000, so alert 0 is scheduled for 90000 ms; 45 gives 45000 and is
            // skipped, as is the default 0.
            if (remainEnergy * 1000 > oneMinute) {
                LoginConnect.getInstance(GameActivity.getContext()).alertByNotification(0, remainEnergy * 1000);
            }

            long remainPower = Cocos2dxHelper.getIntegerForKey("time_power", 0);
            if (remainPower * 1000 > oneMinute) {
                LoginConnect.getInstance(GameActivity.getContext()).alertByNotification(1, remainPower * 1000);
            }

            long remainZhengjiang = Cocos2dxHelper.getIntegerForKey("time_zhengjiang", 0);
            if (remainZhengjiang * 1000 > oneMinute) {
                LoginConnect.getInstance(GameActivity.getContext()).alertByNotification(2, remainZhengjiang * 1000);
            }
        }

        PlatformManager.getInstance().destroy();
    }
    /**
     * Runs on the UI thread: opens LoginActivity with isLogined false, clears libLoaded, then
     * terminates the process.
     */
    public static void onKick() {
    	mUiHandler.post(new Runnable() {
    		@Override
    		public void run() {
		        Intent intent = new Intent(GameActivity.getContext(), LoginActivity.class);
		        intent.putExtra("isLogined", false);
		        GameActivity.getContext().startActivity(intent);
	
		        libLoaded = false;
		        Cocos2dxHelper.terminateProcess();
    		}
        });
    }
    /**
     * Like onKick but runs on the caller's thread, passes backToLogin true, and does nothing
     * without a context.
     */
    public static void backToLoginActivity() {
        if (GameActivity.getContext() != null) {
	        Intent intent = new Intent(GameActivity.getContext(), LoginActivity.class);
	        intent.putExtra("backToLogin", true);
	        GameActivity.getContext().startActivity(intent);
	
	        libLoaded = false;
	        Cocos2dxHelper.terminateProcess();
        }
    }

    /**
     * Logs package and both versions, then prints a Java stack trace from a RuntimeException that
     * is created only for that and never thrown, before opening CrashHandler; does nothing without
     * a context.
     */
    public static void onNativeCrashed() {
        if (GameActivity.getContext() != null) {
	    	Log.e("Game", "pkg:" + GameActivity.getContext().getPackageName());
	    	Log.e("Game", "apk ver:" + LoginConnect.getInstance(GameActivity.getContext()).getApkVersion());
	    	Log.e("Game", "res ver:" + LoginConnect.getInstance(GameActivity.getContext()).getResVersionCode());
	        new RuntimeException("crashed here (native trace should follow after the Java trace)").printStackTrace();
	        GameActivity.getContext().startActivity(new Intent(GameActivity.getContext(), CrashHandler.class));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A pay_result extra marks a UnionPay return and maps success, fail or cancel to IAPCenter
        // statuses, case-insensitively; other values are dropped. Results without that extra go to
        // the Weibo API when it exists. Each status is reported with an amount of 0.0f.
        if (data != null && data.getStringExtra("pay_result") != null) {// 银联支付返回结果
            String payResult = data.getStringExtra("pay_result");
            if (payResult.equalsIgnoreCase("success")) {
                mIAPCenter.onPayDone(IAPConfig.IAP_CHANNEL_UNIONPAY, IAPConfig.IAP_STATUS_SUCCESS, 0.0f);
            }
            else if (payResult.equalsIgnoreCase("fail")) {
                // 进入此处，说明支付失败
                mIAPCenter.onPayDone(IAPConfig.IAP_CHANNEL_UNIONPAY, IAPConfig.IAP_STATUS_FAIL, 0.0f);
            } else if (payResult.equalsIgnoreCase("cancel")) {
                // 取消支付
                mIAPCenter.onPayDone(IAPConfig.IAP_CHANNEL_UNIONPAY, IAPConfig.IAP_STATUS_CANCEL, 0.0f);
            }
        } else if (mSinaWBApi != null) {
            mSinaWBApi.onActivityResult(requestCode, resultCode, data);
        }

    }

    /**
     * Posts the toast to the UI thread so native or GL-thread callers can use it.
     */
    public void showToast(int id) {
		mUiHandler.post(new Runnable() {
			@Override
			public void run() {
		        Toast.makeText(GameActivity.this, id, Toast.LENGTH_SHORT).show();
			}
        });
    }
    // //////////////////////////////////////////////////////////////////
    // export open api for native

    /**
     * @brief 是否登录了新浪微博
     */
    public static boolean isSinaWeboLoginedJNI() {
    	// Reads the stored token from preferences on each call instead of using mAccessToken, so
    	// tokens saved in earlier sessions count.
    	return AccessTokenKeeper.readAccessToken(instance).isSessionValid();
    }
    
    /**
     * 登录认证对话框
     */
    public void loginWeibo() {
        // 创建微博API接口类对象
        if (null == mWeiboAuth) {
            // Created on first login and reused afterwards; the result arrives in AuthListener.
            mWeiboAuth = new WeiboAuth(this, CONSUMER_KEY, REDIRECT_URL, SCOPE);
        }
        mWeiboAuth.anthorize(new AuthListener());
    }
    
    /**
     * @brief 登陆新浪微博
     */
    public static void loginSinaWeboJNI() {
		// Posted because the authorization dialog has to be shown from the UI thread.
		mUiHandler.post(new Runnable() {
			@Override
			public void run() {
		        instance.loginWeibo();
			}
        });
    }

    /**
     * @brief 登出新浪微博
     */
    public static void loginOutSinaWeboJNI() {
        // 清空帐号信息
        AccessTokenKeeper.clear(instance);
    }
    
    public static void setWeiboInfoJNI(String weibo_friends) {
    }

    /**
     * @brief 分享到微信 
     * @param  info 微信分享内容
     * @param  imgFile 分享图 
     */
    public static void sendWechatJNI(final String info, final String imgFile) {
        // Checks for a WeChat API before posting; without one the share is only logged.
        if (instance.mWechatApi != null) {
			mUiHandler.post(new Runnable() {
				@Override
				public void run() {
		            instance.sendWechat(info, imgFile);
				}
            });
        } else {
        	Logger.d("sendWechatJNI error");
        }
    }
    
    public void sendWechat(String info, String imgFile) {
        instance.mWechatApi.send(info, imgFile);
    }
    
    /**
     * @brief 支付宝(rechargeCID 1)或银联(rechargeCID 3)支付
     */
    public static void performPay(String username, int money, int yuanbao, int rechargeCID, int serverID) {
        String registCID = LoginConnect.CHANNEL_STRING;
        GameActivity activity = (GameActivity) GameActivity.getContext();
        
        // rechargeCID selects the channel, and values other than Alipay or UnionPay do nothing.
        // The context is cast to GameActivity to reach its IAPCenter, and the channel string is
        // sent as the registration CID.
        if (rechargeCID == IAPConfig.IAP_CHANNEL_ALIPAY) {
            activity.mIAPCenter.performAliPay(username, money, yuanbao, registCID, serverID);
        } else if (rechargeCID == IAPConfig.IAP_CHANNEL_UNIONPAY) {
            activity.mIAPCenter.performUnionPay(username, money, yuanbao, registCID, serverID);
        }
    }

    /**
     * Platform payment passes the same fields without a recharge channel, leaving the route to the
     * platform manager.
     */
    public static void performPlatformPay(String username, int money, int yuanbao, int serverID) {
        String registCID = LoginConnect.CHANNEL_STRING;
        Context context = GameActivity.getContext();
        PlatformManager.getInstance().performPay(context, username, money, yuanbao, registCID, serverID);
    }
    
    /**
     * @brief 点卡支付
     */
    public static void performPay(String username, int money, int yuanbao, int rechargeCID, int serverID, String cardNo, String cardPass, int cardType, int cardMoney) {
        // Point-card payment goes through performYeePay with the card number, password, type and
        // face value.
        String registCID = LoginConnect.CHANNEL_STRING;
        GameActivity activity = (GameActivity) GameActivity.getContext();
        
        activity.mIAPCenter.performYeePay(username, money, yuanbao, registCID, serverID, cardNo, cardPass, cardType, cardMoney);
    }
    
    //下载服务
    public static void addFileToDownload(String url) {
        Context context = GameActivity.getContext();
        DownloadService.startServiceToDownloadFile(context, url);
    }
    
    // 取不到设备号时返回默认值
    public static String getIMEI() {
    	// The fixed default is returned in three cases: no context, no telephony service, or a
    	// null device id.
    	Context context = GameActivity.getContext();
    	if (context != null) {
	        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    		if (tm != null) {
    			String imei = tm.getDeviceId();
    			if (imei != null) {
    				return imei;
    			}
    		}
    	}
        return "1111111111";
    }
    public static String getCID() {
        return LoginConnect.CHANNEL_STRING;
    }
    /**
     * These three delegates pass the current context to the platform manager and add no logic of
     * their own.
     */
    public static void showLogin() {
        Context context = GameActivity.getContext();
        PlatformManager.getInstance().showLogin(context);
    }
    public static void logout() {
        Context context = GameActivity.getContext();
        PlatformManager.getInstance().logout(context);
    }
    public static void showPlatformEnter() {
        Context context = GameActivity.getContext();
        PlatformManager.getInstance().showPlatformEnter(context);
    }
    
    
	/**
	 * Reports the Weibo authorization outcome to native code on the sina_weibo_loginback
	 * notification, with a JSON payload on success and login_failed otherwise.
	 */
	class AuthListener implements WeiboAuthListener {
		@Override
		public void onComplete(Bundle values) {
			Logger.d("login_success");
			// The success toast is shown before the token is checked, so it also appears when the
			// token turns out invalid.
			showToast(R.string.login_success);
			// 从 Bundle 中解析 Token
	        mAccessToken = Oauth2AccessToken.parseAccessToken(values);
	        if (mAccessToken.isSessionValid()) {
	            // 保存 Token 到 SharedPreferences
	            AccessTokenKeeper.writeAccessToken(instance, mAccessToken);
	
				// The payload has type SNS_SINA (1), access_token, remind_in and uid straight from
				// the bundle, expires_in from the parsed token's expiry time as a string, and a
				// fixed name; a JSONException stops the notification from being posted.
				JSONObject j = new JSONObject();
                try {
    	            j.put("type", SNS_SINA);
    	            j.put("access_token", values.getString("access_token"));
    	            j.put("expires_in", String.valueOf(mAccessToken.getExpiresTime()));
    	            j.put("remind_in", values.getString("remind_in"));
    	            j.put("uid", values.getString("uid"));
    	            j.put("name", "unkown");
    	            Logger.d(j.toString());
    	            Logger.d(mAccessToken.toString());
					Cocos2dxHelper.nativePostNotification("sina_weibo_loginback", j.toString());
    			} catch (JSONException e) {
    				e.printStackTrace();
    			}
	        } else {
	            // 当您注册的应用程序签名不正确时，就会收到 Code，请确保签名正确
	            String code = values.getString("code");
	            // A code in the bundle is appended to the message; with no code the toast shows
	            // only the base text.
	            String message = "登陆失败";
	            if (!TextUtils.isEmpty(code)) {
	                message = message + "\nObtained the code: " + code;
	            }
	            Toast.makeText(instance, message, Toast.LENGTH_LONG).show();
	            Cocos2dxHelper.nativePostNotification("sina_weibo_loginback", "login_failed");
	        }
        }
        

		/**
		 * Cancel and the SDK exception below toast and post login_failed, the same as an invalid
		 * token, so native code sees one failure value.
		 */
		@Override
		public void onCancel() {
			Logger.d("login_failed");
			showToast(R.string.login_failed);
			Cocos2dxHelper.nativePostNotification("sina_weibo_loginback", "login_failed");
		}

		@Override
		public void onWeiboException(WeiboException e) {
			e.printStackTrace();
			Logger.d("login_failed");
			showToast(R.string.login_failed);
			Cocos2dxHelper.nativePostNotification("sina_weibo_loginback", "login_failed");
		}
	}
    // //////////////////////////////////////////////////////////////////
}
