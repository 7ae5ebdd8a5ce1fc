// Stand-in for the Sina Weibo SDK (a sign-in service): an authorization error.
package com.sina.weibo.sdk.exception;

public class WeiboException extends RuntimeException {
    public WeiboException(String message) {
        super(message);
    }
}
