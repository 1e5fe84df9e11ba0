// A plain stand-in for the QQ sign-in SDK, written for this app (QQ is not on the device).
package com.tencent.tauth;

public interface IUiListener {

    void onComplete(Object response);

    void onError(UiError uiError);

    void onCancel();
}
