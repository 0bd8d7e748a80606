/*
 * Builds WeChat share requests for plain text, local images and web pages, and sends them through
 * one IWXAPI created per instance with the configured app id. Each share method fills a
 * WXMediaMessage and wraps it in a SendMessageToWX.Req. The request's transaction is the caller's
 * id, or the current time in milliseconds when that id is null. isTimeline picks the timeline or
 * the chat scene, and the transaction is returned so a later response can be matched to it.
 * Thumbnails are decoded from files with a subsampled BitmapFactory load and attached as bytes.
 */
package com.cydaria.xiaoketang.share.weixin;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.cydaria.xiaoketang.core.util.Tools;

import java.io.File;

public class WeixinShareTool {

	/**
	 * App id passed to WXAPIFactory; it is read only when a tool is constructed, so changing it
	 * affects only tools created afterwards.
	 */
	public static String weixinId = "YOUR_WEIXIN_APP_ID";
	/**
	 * Height in pixels of image-share thumbnails; the width follows the picture's aspect ratio.
	 */
	private static final int THUMB_SIZE = 150;
	private IWXAPI wxApi = null;

	public WeixinShareTool(Context context) {
		wxApi = WXAPIFactory.createWXAPI(context, weixinId, true);
	}

	public IWXAPI getWXAPI() {
		return wxApi;
	}

	public String shareText(String content, boolean isTimeline,
			String shareRequestId) {
		// Null or empty text sends nothing and returns null; otherwise the transaction is returned
		// whatever sendReq reports.
		if (Tools.isEmpty(content)) {
			return null;
		}

		WXTextObject textObj = new WXTextObject();
		textObj.text = content;
		WXMediaMessage message = new WXMediaMessage();
		message.mediaObject = textObj;
		message.description = content;
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.message = message;
		if (shareRequestId == null) {
			req.transaction = String.valueOf(System.currentTimeMillis());
		} else {
			req.transaction = shareRequestId;
		}
		req.scene = isTimeline ? SendMessageToWX.Req.WXSceneTimeline
				: SendMessageToWX.Req.WXSceneSession;
		wxApi.sendReq(req);
		return req.transaction;

	}

	public String shareImage(String imagePath, String title, String description,
			boolean isTimeline, String shareRequestId) {
		// A null or empty path sends nothing and returns null.
		if (TextUtils.isEmpty(imagePath)) {
			return null;
		}
		WXMediaMessage msg = new WXMediaMessage();
		msg.title = title;
		msg.description = description;
		WXImageObject imageObj = new WXImageObject();
		imageObj.imagePath = imagePath;
		msg.mediaObject = imageObj;
		// 设置缩略图
		Bitmap bmp = loadPicture(imagePath);
        // If the file can't be decoded, the image is still shared, just without thumbData.
        // Example: a 600x400 decoded bitmap gives size = 150 * 600 / 400 = 225, so the thumbnail
        // is 225x150.
        if (bmp != null) {
            float size = (float)THUMB_SIZE * bmp.getWidth() / bmp.getHeight();
            Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, (int)size, THUMB_SIZE, true);
            msg.thumbData = Tools.bmpToByteArray(thumbBmp, true);
        }
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.message = msg;
		if (shareRequestId == null) {
			req.transaction = String.valueOf(System.currentTimeMillis());
		} else {
			req.transaction = shareRequestId;
		}
		req.scene = isTimeline ? SendMessageToWX.Req.WXSceneTimeline
				: SendMessageToWX.Req.WXSceneSession;
		boolean result = wxApi.sendReq(req);
		// Unlike shareText, a failed sendReq yields null here.
		return result ? req.transaction : null;
	}

    public String shareImage(String imagePath, String title, String description,
            boolean isTimeline, String shareRequestId, boolean isNeedDeleteMidFile) {
        return shareImage(imagePath, title, description, isTimeline, shareRequestId);
    }

	public String shareURL(String sharedURL, String thumbUrl, String title, String description,
	        boolean isTimeline, String shareRequestId, boolean isNeedDeleteMidFile) {

	    // thumbUrl is read as a local file path. The file is deleted only when it decoded and the
	    // caller asked for it, so an unreadable file stays in place.
	    Bitmap bmp = loadPicture(thumbUrl);

        if (bmp != null && isNeedDeleteMidFile) {
            File file = new File(thumbUrl);
            file.delete();
        }

	    // The bitmap is recycled only after this call returns, because the inner shareURL must
	    // first turn it into thumbData bytes. A null bitmap shares the page without a thumbnail.
	    String uri = shareURL(sharedURL, bmp, title, description, isTimeline, shareRequestId);
        if (bmp != null) {
            bmp.recycle();
        }

        return uri;
	}

	public String shareURL(String sharedURL, Bitmap thumbBitmap, String title, String description,
	        boolean isTimeline, String shareRequestId) {

	    WXWebpageObject webpageObj = new WXWebpageObject();
        webpageObj.webpageUrl = sharedURL;
        WXMediaMessage msg = new WXMediaMessage(webpageObj);
        msg.title = title;
        msg.description = description;
        // The thumbnail is used at its given size, with no scaling here.
        if (thumbBitmap != null) {
            msg.thumbData = Tools.bmpToByteArray(thumbBitmap, false);

        }

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        if (shareRequestId == null) {
            req.transaction = String.valueOf(System.currentTimeMillis());
        } else {
            req.transaction = shareRequestId;
        }
        req.message = msg;
        req.scene = isTimeline ?
                SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        boolean result = wxApi.sendReq(req);

        return result ? req.transaction : null;
	}

	/**
	 * decodeFile returns null when the path is missing or is not an image; inSampleSize asks for a
	 * reduced decode to keep large photos small in memory.
	 */
	private Bitmap loadPicture(String filePath) {
		BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = false;
        options.inSampleSize = 3;
        return BitmapFactory.decodeFile(filePath, options);
	}
}
