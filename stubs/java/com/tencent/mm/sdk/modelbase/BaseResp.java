// Stand-in for the WeChat SDK's response base class (not served by any registry): the error code
// and text of an answer, and the kind of request it answers.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {

    public static class ErrCode {
        public static final int ERR_OK = 0;
    }

    public int errCode;
    public String errStr;
    public String transaction;

    /** The kind of request answered: 1 for a login (SendAuth), 2 for a share (SendMessageToWX). */
    public abstract int getType();
}
