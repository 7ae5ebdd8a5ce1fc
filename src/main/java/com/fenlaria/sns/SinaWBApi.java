/*
 * Receives the result of the Weibo authorization screen and only logs its request and result
 * codes.
 */
package com.fenlaria.sns;

import android.content.Intent;

import com.login.Logger;

/**
 * 新浪微博授权页面的返回
 */
public class SinaWBApi {

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.d("weibo onActivityResult " + requestCode + " " + resultCode);
    }
}
