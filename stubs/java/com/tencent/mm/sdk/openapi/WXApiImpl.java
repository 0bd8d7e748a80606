// Stand-in for the WeChat SDK's API implementation (not served by any registry). Nothing leaves
// the device: a request that passes its checks is kept as the last sent request, which tests read
// through getLastRequest().
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class WXApiImpl implements IWXAPI {

    private BaseReq lastRequest;
    private int sentCount;

    WXApiImpl(Context context, String appId, boolean checkSignature) {
    }

    @Override
    public boolean sendReq(BaseReq req) {
        if (req == null || !req.checkArgs()) {
            return false;
        }
        lastRequest = req;
        sentCount++;
        return true;
    }

    /** The last request that was accepted by sendReq, or null. */
    public BaseReq getLastRequest() {
        return lastRequest;
    }

    /** How many requests sendReq accepted. */
    public int getSentCount() {
        return sentCount;
    }
}
