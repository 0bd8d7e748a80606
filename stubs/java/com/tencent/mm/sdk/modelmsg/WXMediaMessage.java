// Stand-in for the WeChat SDK's shared message (not served by any registry): title, description,
// thumbnail bytes and the media object (text, image or web page) that is shared.
package com.tencent.mm.sdk.modelmsg;

public class WXMediaMessage {

    /** What a message shares; each kind checks its own content. */
    public interface IMediaObject {
        boolean checkArgs();
    }

    public String title;
    public String description;
    public byte[] thumbData;
    public IMediaObject mediaObject;

    public WXMediaMessage() {
    }

    public WXMediaMessage(IMediaObject mediaObject) {
        this.mediaObject = mediaObject;
    }

    /** A message without a media object, or with an empty one, cannot be sent. */
    public boolean checkArgs() {
        return mediaObject != null && mediaObject.checkArgs();
    }
}
