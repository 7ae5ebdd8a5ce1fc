/*
 * Collects purchase parameters into static fields, then posts a message whose what is a channel
 * constant to a Handler, which calls the matching per-channel method on the handler's thread. Each
 * per-channel method builds a subject and body text from the app name string resource and the
 * stored amount, and an out-trade string from the stored fields. onPayDone receives a result, and
 * only a success status posts the native notification "iap_done_callback" to the Cocos2d-x side.
 * The fields are static and shared by all instances, so a second perform call made before the
 * first message is handled overwrites the values that message will read.
 */
package com.iap;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.fenlaria.ttsgs.uc.R;

import java.util.Calendar;

import org.cocos2dx.lib.Cocos2dxHelper;

/**
 * 内购中间代理类
 */
public class IAPCenter implements OnPayDoneListener {
	private static final String TAG = IAPCenter.class.getSimpleName();
	
	/**
	 * Written by the perform methods and read later, when the handler runs; static, so every
	 * IAPCenter instance sees the same values.
	 */
	public static String sUsername;
	public static float sMoney;
	public static int sYuanbao;
	public static String sRegistCID;
	public static int sServerID;

	/**
	 * Only performYeePay sets the card fields; the other perform methods leave earlier card values
	 * in place.
	 */
	public static String sCardNo;
	public static String sCardPass;
	public static int sCardType;
	public static int sCardMoney;

	private Context mContext = null;
	private Handler mHandler = null;
	
	public IAPCenter(Context context) {
		mContext = context;
		// The handler must exist before any perform call, since each perform method sends through
		// it.
		initHandler();
	}
	
	@Override
	public void onPayDone(int channel, int status, float money) {
		switch (channel) {
		case IAPConfig.IAP_CHANNEL_ALIPAY:
			break;
		case IAPConfig.IAP_CHANNEL_YEEPAY:
			break;
		case IAPConfig.IAP_CHANNEL_UNIONPAY:
			break;
		}

		switch (status) {
		case IAPConfig.IAP_STATUS_SUCCESS:
			break;
		case IAPConfig.IAP_STATUS_FAIL:
			break;
		case IAPConfig.IAP_STATUS_CANCEL:
			break;
		case IAPConfig.IAP_STATUS_UNKNOW:
			break;
		}
		
		// Fail, cancel and unknown statuses reach native code with no notification; only success
		// posts one.
		if(status==IAPConfig.IAP_STATUS_SUCCESS) {
			Cocos2dxHelper.nativePostNotification("iap_done_callback", "fakemsg");
		}
	}

	public void performAliPay(String username, float money, int yuanbao, String registCID, int serverID) {
		sUsername = username;
		sMoney = money;
		sYuanbao = yuanbao;
		sRegistCID = registCID;
		sServerID = serverID;
		// Only the channel id travels in the message; the handler reads the parameters back from
		// the static fields.
		mHandler.sendEmptyMessage(IAPConfig.IAP_CHANNEL_ALIPAY);
	}

	public void performYeePay(String username, float money, int yuanbao, String registCID, int serverID, String cardNo, String cardPass, int cardType, int cardMoney) {
		sUsername = username;
		sMoney = money;
		sYuanbao = yuanbao;
		sRegistCID = registCID;
		sServerID = serverID;
		
		sCardNo = cardNo;
		sCardPass = cardPass;
		sCardType = cardType;
		sCardMoney = cardMoney;
		
		mHandler.sendEmptyMessage(IAPConfig.IAP_CHANNEL_YEEPAY);
	}

	public void performUnionPay(String username, float money, int yuanbao, String registCID, int serverID) {
		sUsername = username;
		sMoney = money;
		sYuanbao = yuanbao;
		sRegistCID = registCID;
		sServerID = serverID;
		mHandler.sendEmptyMessage(IAPConfig.IAP_CHANNEL_UNIONPAY);
	}
	
	private void initHandler() {
		// The no-argument Handler binds to the Looper of the thread that builds this object, so
		// the _perform methods run on that thread after the perform call has returned, and
		// building on a thread without a Looper throws.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case IAPConfig.IAP_CHANNEL_ALIPAY:
					_performAliPay();
					break;
				case IAPConfig.IAP_CHANNEL_YEEPAY:
					_performYeePay();
					break;
				case IAPConfig.IAP_CHANNEL_UNIONPAY:
					_performUnionPay();
					break;
				}

				super.handleMessage(msg);
			}
		};
	}
	
	/**
	 * Layout is username_yuanbao_rechargeCID_registCID_serverID_time_orderId, where orderId is the
	 * username followed by the same millisecond time; e.g. "u1", 60, 2, "c", 5 at time 1000 gives
	 * u1_60_2_c_5_1000_u11000.
	 */
	private String getOutTradeNumber(String username, int yuanbao, int rechargeCID, String registCID, int serverID) {
		Calendar c = Calendar.getInstance();
        long time = c.getTimeInMillis();

        String orderId = username + time;

        StringBuffer strKey = new StringBuffer();
        strKey.append(username).append("_");
        strKey.append(yuanbao);
        strKey.append("_");
        strKey.append(rechargeCID).append("_");
        strKey.append(registCID).append("_");
        strKey.append(serverID).append("_");
        strKey.append(time).append("_"); //收集订单请求的时间戳
        strKey.append(orderId);
		return strKey.toString();
	}
	
	/**
	 * Same layout as getOutTradeNumber but with 0 in the yuanbao and time slots, so the timestamp
	 * appears only inside orderId and the yuanbao argument does not appear at all; e.g. the same
	 * input gives u1_0_1_c_5_0_u11000.
	 */
	private String getAlipayOutTradeNumber(String username, int yuanbao, int rechargeCID, String registCID, int serverID) {
		Calendar c = Calendar.getInstance();
        long time = c.getTimeInMillis();

        String orderId = username + time;

        StringBuffer strKey = new StringBuffer();
        strKey.append(username).append("_");
        strKey.append(0);
        strKey.append("_");
        strKey.append(rechargeCID).append("_");
        strKey.append(registCID).append("_");
        strKey.append(serverID).append("_");
        strKey.append(0).append("_");
        strKey.append(orderId);
		return strKey.toString();
	}

	/**
	 * Alipay
	 */
	private void _performAliPay() {
		int rechargeCID = IAPConfig.IAP_CHANNEL_ALIPAY;
		// sMoney is a float, so concatenation prints it with a decimal point, e.g. 6 becomes
		// "6.0".
		String strSubject = mContext.getString(R.string.app_name_noprefix) + "充值" + sMoney + "元";
		String strBody = mContext.getString(R.string.app_name_noprefix) + "充值" + sMoney + "元";
		// 订单号
		String strOutTradeNumber = getAlipayOutTradeNumber(sUsername, sYuanbao, rechargeCID, sRegistCID, sServerID);
	}

	/**
	 * YeePay
	 */
	private void _performYeePay() {
		// rechargeCID is the channel constant itself, so it fills the third slot of the out-trade
		// string.
		int rechargeCID = IAPConfig.IAP_CHANNEL_YEEPAY;
		String strSubject = mContext.getString(R.string.app_name_noprefix) + "充值" + sMoney + "元";
		String strBody = mContext.getString(R.string.app_name_noprefix) + "充值" + sMoney + "元";
		// 订单号
		String strOutTradeNumber = getOutTradeNumber(sUsername, sYuanbao, rechargeCID, sRegistCID, sServerID);
	}

	/**
	 * UnionPay
	 */
	private void _performUnionPay() {
		int rechargeCID = IAPConfig.IAP_CHANNEL_UNIONPAY;
		String strSubject = mContext.getString(R.string.app_name_noprefix) + "充值" + sMoney + "元";
		String strBody = mContext.getString(R.string.app_name_noprefix) + "充值" + sMoney + "元";
		// 订单号
		String strOutTradeNumber = getOutTradeNumber(sUsername, sYuanbao, rechargeCID, sRegistCID, sServerID);
	}
}
