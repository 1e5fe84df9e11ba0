// A plain stand-in for the Weibo sign-in SDK, written for this app.
package com.sina.weibo.sdk.exception;

public class WeiboException extends RuntimeException {
}
