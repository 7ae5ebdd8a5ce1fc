// Stand-in for the Sina Weibo SDK (a sign-in service): no Weibo server here, so an authorization
// is granted at once with a fresh token for a new uid.
package com.sina.weibo.sdk.auth;

import android.content.Context;
import android.os.Bundle;

import java.util.Random;
import java.util.UUID;

public class WeiboAuth {
    private static final String EXPIRES_IN = String.valueOf(30 * 24 * 3600);

    public WeiboAuth(Context context, String appKey, String redirectUrl, String scope) {
    }

    public void anthorize(WeiboAuthListener listener) {
        Bundle values = new Bundle();
        values.putString("access_token", UUID.randomUUID().toString());
        values.putString("expires_in", EXPIRES_IN);
        values.putString("remind_in", EXPIRES_IN);
        values.putString("uid", String.valueOf(new Random().nextInt(Integer.MAX_VALUE)));
        listener.onComplete(values);
    }
}
