/*
 * Checks WeixinShareTool's text, image and web page shares by reading the requests its WeChat API
 * object recorded. last() casts the most recent request to SendMessageToWX.Req. png() writes a
 * blank PNG of a given size to a temp file, and thumb() decodes a request's thumbnail bytes back
 * into a Bitmap. Native graphics mode makes bitmap creation, PNG encoding and decoding work with
 * real pixels and sizes. Each test ends by counting sent requests, which shows that refused shares
 * send nothing.
 */
package com.cydaria.xiaoketang.share.weixin;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.cydaria.xiaoketang.AppTestCase;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.WXApiImpl;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.*;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WeixinShareToolTest extends AppTestCase {

    /**
     * JUnit creates a new test instance for every test method, so each test builds its own tool.
     */
    private final WeixinShareTool tool = new WeixinShareTool(RuntimeEnvironment.getApplication());
    private final WXApiImpl api = (WXApiImpl) tool.getWXAPI();

    private SendMessageToWX.Req last() {
        return (SendMessageToWX.Req) api.getLastRequest();
    }

    private File png(int width, int height) throws Exception {
        File file = File.createTempFile("thumb", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private static Bitmap thumb(SendMessageToWX.Req req) {
        return BitmapFactory.decodeByteArray(req.message.thumbData, 0, req.message.thumbData.length);
    }

    @Test
    public void sharesTextToSessionOrTimeline() {
        // The given transaction id is returned and set on the request. A false timeline flag picks
        // the chat session scene.
        assertEquals("t1", tool.shareText("你好", false, "t1"));
        assertEquals("你好", ((WXTextObject) last().message.mediaObject).text);
        assertEquals(SendMessageToWX.Req.WXSceneSession, last().scene);

        long before = System.currentTimeMillis();
        // With a null transaction, the id is the send time in milliseconds, so it must fall
        // between the clock readings taken before and after.
        String id = tool.shareText("再见", true, null);
        long sent = Long.parseLong(id);
        assertTrue(sent >= before && sent <= System.currentTimeMillis());
        assertEquals(id, last().transaction);
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, last().scene);

        // Empty text sends nothing and returns null, so only two requests went out.
        assertNull(tool.shareText("", false, "t3"));
        assertEquals(2, api.getSentCount());
    }

    @Test
    public void sharesImageWithThumbOf150High() throws Exception {
        File file = png(600, 400);
        assertEquals("img", tool.shareImage(file.getPath(), "标题", "说明", true, "img", true));
        assertEquals(file.getPath(), ((WXImageObject) last().message.mediaObject).imagePath);
        // A 600x400 image gives a thumb 150 high that keeps the 3:2 ratio: 600 * 150 / 400 = 225
        // wide.
        assertEquals(150, thumb(last()).getHeight());
        assertEquals(225, thumb(last()).getWidth());
        // Even with the trailing true, the shared image stays on disk, whereas shareURL below
        // removes its thumb file.
        assertTrue(file.exists());
        // An empty path sends nothing; this overload has no trailing flag.
        assertNull(tool.shareImage("", "标题", "说明", false, "none"));
        assertEquals(1, api.getSentCount());
    }

    @Test
    public void sharesWebPageWithThumbBitmapOrFile() throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888);
        assertEquals("w1", tool.shareURL("http://a.example/1", bitmap, "页", "说明", false, "w1"));
        assertEquals("http://a.example/1", ((WXWebpageObject) last().message.mediaObject).webpageUrl);
        // A bitmap thumb is sent at its own 30 px width, and the bitmap is not recycled, so the
        // caller can still use it.
        assertEquals(30, thumb(last()).getWidth());
        assertFalse(bitmap.isRecycled());

        File file = png(90, 60);
        assertEquals("w2", tool.shareURL("http://a.example/2", file.getPath(), "页", "说明", true, "w2", true));
        // The 90x60 file also gives a 30-wide thumb; with the trailing true the file is gone
        // afterwards.
        assertEquals(30, thumb(last()).getWidth());
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, last().scene);
        assertFalse(file.exists());

        // A thumb file that does not decode stays on disk; the page goes without a thumb.
        File broken = File.createTempFile("thumb", ".png");
        assertEquals("w3", tool.shareURL("http://a.example/3", broken.getPath(), "页", "说明", false, "w3", true));
        assertNull(last().message.thumbData);
        assertTrue(broken.exists());

        // The SDK refuses a page without URL.
        assertNull(tool.shareURL(null, bitmap, "页", "说明", false, "w4"));
        // Three pages were sent; the refused null URL is not counted.
        assertEquals(3, api.getSentCount());
    }
}
