// Stand-in for the WeChat SDK's request base class (not served by any registry): a request carries
// a transaction id chosen by the caller and validates itself before it is sent.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {

    /** Caller-chosen id that lets the caller match the answer to this request. */
    public String transaction;

    /** The kind of request: 1 for a login (SendAuth), 2 for a share (SendMessageToWX). */
    public abstract int getType();

    /** Returns false when the request is incomplete; such a request is not sent. */
    public abstract boolean checkArgs();
}
