// A plain stand-in for the WeChat SDK, written for this app: a request to or from WeChat.
package com.tencent.mm.sdk.modelbase;

import java.io.Serializable;

public abstract class BaseReq implements Serializable {

    public abstract int getType();
}
