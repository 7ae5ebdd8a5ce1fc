package com.talletra;

import android.content.Context;

/**
 * 渠道相关的全局 Context, 由 LoginConnect.checkGameChannel 设置
 */
public class ChannelUtils {
	/**
	 * Application context; null until LoginConnect.checkGameChannel runs.
	 */
	public static Context mContext = null;
}
