// Stand-in for the WeChat SDK's callback interface (not served by any registry): receives the
// requests WeChat makes of the app and the answers to the app's own requests.
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public interface IWXAPIEventHandler {

    void onReq(BaseReq req);

    void onResp(BaseResp resp);
}
