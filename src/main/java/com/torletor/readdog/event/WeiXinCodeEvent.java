/*
 * Carries the result of a WeiXin authorization or share as one of four states. Only the
 * two-argument constructor sets loginCode; otherwise getLoginCode returns null.
 */
package com.torletor.readdog.event;

/**
 * 微信授权或分享的结果，登录成功时带授权 code
 */
public class WeiXinCodeEvent extends BaseEvent {

    public enum AuthorizationState {
        ShareSuccess, LoginSuccess, Failure, Cancel
    }

    private AuthorizationState state;
    private String             loginCode;

    /**
     * Leaves loginCode null, so a receiver should check the state before it reads the code.
     */
    public WeiXinCodeEvent(AuthorizationState state) {
        this.state = state;
    }

    public WeiXinCodeEvent(AuthorizationState state, String code) {
        this.state = state;
        this.loginCode = code;
    }

    public AuthorizationState getState() {
        return state;
    }

    public String getLoginCode() {
        return loginCode;
    }
}
