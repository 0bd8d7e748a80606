// Stand-in for the WeChat SDK's share request (not served by any registry): a media message sent to
// a chat (session) or to the timeline.
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseReq;

public final class SendMessageToWX {

    private SendMessageToWX() {
    }

    public static class Req extends BaseReq {

        public static final int WXSceneSession = 0;
        public static final int WXSceneTimeline = 1;

        public WXMediaMessage message;
        public int scene = WXSceneSession;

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
