// Stand-in for the WeChat SDK's API implementation (not served by any registry). Nothing leaves
// the device: a request that passes its checks is kept as the last sent request, which tests read
// through getLastRequest(), and is answered at once as WeChat on a device would: the app's entry
// screen <package>.wxapi.WXEntryActivity is started in a new task with an OK answer of the
// request's type and transaction.
// The stand-in's own intent format: extra "wxstub.type" (int, 1 login or 2 share) marks a message;
// "wxstub.request" (boolean) makes it a request of WeChat's, else it is an answer with
// "wxstub.errCode" (int), "wxstub.transaction" and, for a login, "wxstub.code".
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

public class WXApiImpl implements IWXAPI {

    public static final String EXTRA_TYPE = "wxstub.type";
    public static final String EXTRA_REQUEST = "wxstub.request";
    public static final String EXTRA_ERR_CODE = "wxstub.errCode";
    public static final String EXTRA_TRANSACTION = "wxstub.transaction";
    public static final String EXTRA_CODE = "wxstub.code";

    private final Context context;
    private BaseReq lastRequest;
    private int sentCount;

    WXApiImpl(Context context, String appId, boolean checkSignature) {
        this.context = context;
    }

    @Override
    public boolean sendReq(BaseReq req) {
        if (req == null || !req.checkArgs()) {
            return false;
        }
        lastRequest = req;
        sentCount++;
        Intent answer = new Intent().setClassName(context.getPackageName(), context.getPackageName() + ".wxapi.WXEntryActivity")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra(EXTRA_TYPE, req.getType())
                .putExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_OK)
                .putExtra(EXTRA_TRANSACTION, req.transaction);
        context.startActivity(answer);
        return true;
    }

    @Override
    public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
        if (intent == null || !intent.hasExtra(EXTRA_TYPE)) {
            return false;
        }
        final int type = intent.getIntExtra(EXTRA_TYPE, 0);
        String transaction = intent.getStringExtra(EXTRA_TRANSACTION);
        if (intent.getBooleanExtra(EXTRA_REQUEST, false)) {
            BaseReq req = new BaseReq() {
                @Override
                public boolean checkArgs() {
                    return true;
                }

                @Override
                public int getType() {
                    return type;
                }
            };
            req.transaction = transaction;
            handler.onReq(req);
            return true;
        }
        BaseResp resp;
        if (type == SendAuth.TYPE) {
            SendAuth.Resp auth = new SendAuth.Resp();
            auth.code = intent.getStringExtra(EXTRA_CODE);
            resp = auth;
        } else {
            resp = new SendMessageToWX.Resp();
        }
        resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_OK);
        resp.transaction = transaction;
        handler.onResp(resp);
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
