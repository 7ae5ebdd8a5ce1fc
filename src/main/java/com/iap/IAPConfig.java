/*
 * Shared integer codes: channel values serve both as Handler message ids and as the recharge id in
 * order strings, status values are what onPayDone receives, and IAP_HOST reuses the login host.
 */
package com.iap;

import com.login.LoginConnect;

public class IAPConfig {
	
	public static final int IAP_CHANNEL_ALIPAY = 1;
	public static final int IAP_CHANNEL_YEEPAY = 2;
	public static final int IAP_CHANNEL_UNIONPAY = 3;
	
	public static final int IAP_CARD_SZX		= 101;
	public static final int IAP_CARD_UNICOM  	= 102;
	public static final int IAP_CARD_TELECOM    = 103;
	
	public static final int IAP_STATUS_SUCCESS = 0;
	public static final int IAP_STATUS_FAIL = 1;
	public static final int IAP_STATUS_CANCEL = 2;
	public static final int IAP_STATUS_UNKNOW = 3;
	
	public static final String IAP_HOST = LoginConnect.BASE_HOST;
	
}
