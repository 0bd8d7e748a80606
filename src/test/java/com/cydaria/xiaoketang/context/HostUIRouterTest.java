/*
 * Checks how the app's URI router maps links to screens and side effects. Each openUri() either
 * records a started intent, which started() reads back and checks by short class name, or acts
 * directly; nextStarted() returning null shows nothing more was started. Web links go to the web
 * view and custom-scheme links go to their screens. The login link uses a cached token when there
 * is one, logout clears it, and marked links report an ad click to the test server. loginNewUser()
 * is public so other tests can log in by SMS the same way.
 */
package com.cydaria.xiaoketang.context;

import android.content.Intent;
import android.net.Uri;

import com.cydaria.xiaoketang.AppTestCase;
import com.cydaria.xiaoketang.controller.user.SmsLoginController;
import com.cydaria.xiaoketang.core.context.AppContext;
import com.cydaria.xiaoketang.core.router.UIRouter;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class HostUIRouterTest extends AppTestCase {

    /** Logs a fresh mobile in by SMS, as the app's login screens do. */
    public static void loginNewUser() {
        // Builds "1396" plus seven clock digits. For example, 1234567891234 microseconds mod
        // 10000000 is 7891234, so the mobile is 13967891234.
        String mobile = String.format("1396%07d", System.nanoTime() / 1000 % 10000000);
        SmsLoginController controller = new SmsLoginController(AppContext.getInstance().getContext(), null);
        controller.sendSms(mobile);
        waitUntil(() -> server.lastSmsCode(mobile) != null);
        controller.smsLogin(mobile, server.lastSmsCode(mobile));
        waitUntil(() -> AppContext.getInstance().isLogin());
    }

    private static UIRouter bus() {
        return AppContext.getInstance().getUiBus();
    }

    private static Intent started(String screen) {
        Intent intent = nextStarted();
        assertEquals(screen, intent.getComponent().getShortClassName());
        return intent;
    }

    @Test
    public void linksOpenTheirScreensAndAdClicksAreCounted() throws InterruptedException {
        // An http link gets the channel parameter appended and is flagged as an ad page, and
        // openUri returns true.
        assertTrue(bus().openUri("http://a.example/page?x=1"));
        Intent intent = started(".webview.WebViewActivity");
        assertEquals("http://a.example/page?x=1&channel=XKT360321", intent.getStringExtra("url"));
        assertTrue(intent.getBooleanExtra("ad_page", false));
        assertTrue(bus().openUri("https://a.example/page"));
        assertEquals("https://a.example/page", started(".webview.WebViewActivity").getStringExtra("url"));
        // The home link starts MainActivity even though openUri returns false for it.
        assertFalse(bus().openUri("xingdai://home"));
        started(".activity.MainActivity");
        bus().openUri("xingdai://productDetail?productId=7");
        assertEquals(7L, started(".activity.product.ProductDetailActivity").getLongExtra("productId", 0));
        bus().openUri("xingdai://productDetail?productId=abc");
        // A non-numeric productId still opens the detail screen, but without the extra.
        assertFalse(started(".activity.product.ProductDetailActivity").hasExtra("productId"));
        assertTrue(bus().verifyUri(Uri.parse("xingdai://login")));
        assertFalse(bus().verifyUri(Uri.parse("xingdai://home")));
        // A bare word or a null link opens nothing and returns false, which the null from
        // nextStarted() confirms.
        assertFalse(bus().openUri("login"));
        assertFalse(bus().openUri((String) null));
        assertNull(nextStarted());

        // only adStat=true with an id on a non-web link reaches the server
        int before = server.adClickCount("9101");
        bus().openUri("https://a.example/p?adStat=true&id=9101");
        bus().openUri("xingdai://home?adStat=false&id=9101");
        bus().openUri("xingdai://home?adStat=true&position=banner");
        bus().openUri("xingdai://home?adStat=true&id=9101&position=banner");
        // Of the four links, only the one matching the rule above is expected to be counted.
        waitUntil(() -> server.adClickCount("9101") == before + 1);
        // The pause gives any other report time to arrive, so the equality after it shows exactly
        // one click was counted.
        Thread.sleep(300);
        assertEquals(before + 1, server.adClickCount("9101"));
    }

    @Test
    public void loginOpensTheScreenOrLogsInWithTheCachedTokenAndLogoutEndsIt() {
        assertTrue(bus().openUri("xingdai://login"));
        started(".activity.user.LoginActivity");
        loginNewUser();
        // Clearing the user keeps the token cached by loginNewUser(), so the next login link logs
        // in silently instead of opening a screen.
        AppContext.getInstance().setUser(null);
        assertTrue(bus().openUri("xingdai://login"));
        waitUntil(() -> AppContext.getInstance().isLogin());
        // Once logged in, the login link starts nothing and still returns true.
        assertTrue(bus().openUri("xingdai://login"));
        assertNull(nextStarted());

        assertTrue(bus().openUri("xingdai://logout"));
        assertFalse(AppContext.getInstance().isLogin());
        // Logout clears the user and leaves the cached token as an empty string.
        assertEquals("", AppContext.getInstance().getCachedLoginToken());
    }
}
