// Stand-in for the WeChat SDK's share request (not served by any registry): a media message sent to
// a chat (session) or to the timeline.
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public final class SendMessageToWX {

    public static final int TYPE = 2;

    private SendMessageToWX() {
    }

    public static class Resp extends BaseResp {

        @Override
        public int getType() {
            return TYPE;
        }
    }

    public static class Req extends BaseReq {

        public static final int WXSceneSession = 0;
        public static final int WXSceneTimeline = 1;

        public WXMediaMessage message;
        public int scene = WXSceneSession;

        @Override
        public int getType() {
            return TYPE;
        }

        /** Needs a message holding a valid media object and a known scene. */
        @Override
        public boolean checkArgs() {
            if (message == null || !message.checkArgs()) {
                return false;
            }
            return scene == WXSceneSession || scene == WXSceneTimeline;
        }
    }
}
