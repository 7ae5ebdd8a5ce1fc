/*
 * Shares one image with a description to the WeChat timeline and logs every SDK request and
 * response. An instance is meant to come from getApi, which creates and registers the SDK handle
 * and then passes it the given intent with the new object as event handler. send uses that handle,
 * so it depends on getApi having run first.
 */
package com.fenlaria.sns;

import android.content.Context;
import android.content.Intent;

import com.login.Logger;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信分享
 */
public class WechatApi implements IWXAPIEventHandler {
    private static final String APP_ID = "YOUR_WECHAT_APP_ID";// 替换为开发者的appid
    /**
     * Assigned only in getApi; an instance made with new directly has it null.
     */
    private IWXAPI mApi;

    public static WechatApi getApi(Context context, Intent intent) {
        WechatApi wechatApi = new WechatApi();
        wechatApi.mApi = WXAPIFactory.createWXAPI(context, APP_ID, false);
        wechatApi.mApi.registerApp(APP_ID);
        // If the intent carries an SDK callback, it is delivered to onReq or onResp on this
        // object.
        wechatApi.mApi.handleIntent(intent, wechatApi);
        return wechatApi;
    }

    /**
     * 把图片 imgFile 分享到朋友圈, info 为描述
     */
    public void send(String info, String imgFile) {
        WXImageObject imgObj = new WXImageObject();
        imgObj.setImagePath(imgFile);
        WXMediaMessage msg = new WXMediaMessage(imgObj);
        msg.description = info;

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // Unique per millisecond: "img" followed by the current time in milliseconds.
        req.transaction = "img" + System.currentTimeMillis();
        req.message = msg;
        req.scene = SendMessageToWX.Req.WXSceneTimeline;
        // The result is only logged, together with whether WeChat is installed; send reports
        // nothing to its caller.
        boolean sent = mApi.sendReq(req);
        Logger.d("wechat sendReq " + sent + ", installed " + mApi.isWXAppInstalled());
    }

    @Override
    public void onReq(BaseReq req) {
        Logger.d("wechat onReq " + req.getType());
    }

    @Override
    public void onResp(BaseResp resp) {
        Logger.d("wechat onResp " + resp.errCode + " " + resp.errStr);
    }
}
