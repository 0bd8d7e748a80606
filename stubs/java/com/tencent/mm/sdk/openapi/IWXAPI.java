// Stand-in for the WeChat SDK's API handle (not served by any registry).
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {

    /** Returns false when the request fails its own checks; nothing is sent then. */
    boolean sendReq(BaseReq req);

    /** Hands a request or an answer of WeChat's in the intent to the handler; false when it holds none. */
    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
