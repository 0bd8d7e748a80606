// Stand-in for the WeChat SDK's text media object (not served by any registry).
package com.tencent.mm.sdk.modelmsg;

public class WXTextObject implements WXMediaMessage.IMediaObject {

    public String text;

    @Override
    public boolean checkArgs() {
        return text != null && text.length() > 0;
    }
}
