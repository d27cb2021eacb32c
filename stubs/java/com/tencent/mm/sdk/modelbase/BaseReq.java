// Stand-in for the WeChat SDK (com.tencent.mm.sdk): the base of every request the app sends.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
    public String transaction;
}
