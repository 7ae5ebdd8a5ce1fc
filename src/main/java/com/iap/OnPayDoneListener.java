/*
 * Callback contract carrying a payment's channel, status code and amount, using the codes from
 * IAPConfig.
 */
package com.iap;

/**
 * 内购事件回调
 */
public interface OnPayDoneListener {

	public void onPayDone(int channel, int status, float money);
}
