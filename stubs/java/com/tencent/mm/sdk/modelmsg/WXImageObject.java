// Stand-in for the WeChat SDK's image media object (not served by any registry): the image is
// shared from a local file path.
package com.tencent.mm.sdk.modelmsg;

public class WXImageObject implements WXMediaMessage.IMediaObject {

    public String imagePath;

    @Override
    public boolean checkArgs() {
        return imagePath != null && imagePath.length() > 0;
    }
}
