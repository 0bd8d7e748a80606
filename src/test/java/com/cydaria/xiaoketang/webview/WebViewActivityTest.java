/*
 * Opens WebViewActivity and ProductWebviewActivity on pages of the test server. It checks the
 * loaded URL, app-scheme links, the temp token added for a logged-in user, and the product page's
 * back dialog. start() builds a screen with url and productId extras. loaded() reads the WebView's
 * last loaded URL, and dialog() and tap() reach the most recent popup window. The second test sets
 * the static IntentConstants.PARAM_FIRST_EVENT_DIALOG to false by hand before each product page.
 * It expects the flag to be true once the dialog has closed the page.
 */
package com.cydaria.xiaoketang.webview;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cydaria.xiaoketang.AppTestCase;
import com.cydaria.xiaoketang.R;
import com.cydaria.xiaoketang.advertisement.ActivityPopupDialog;
import com.cydaria.xiaoketang.constants.IntentConstants;
import com.cydaria.xiaoketang.context.HostUIRouterTest;
import com.cydaria.xiaoketang.core.context.AppContext;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WebViewActivityTest extends AppTestCase {

    /**
     * One down event is reused for every back press; only onKeyDown is ever called, never onKeyUp.
     */
    private static final KeyEvent BACK = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);

    private static <T extends Activity> T start(Class<T> screen, String url, long productId) {
        return Robolectric.buildActivity(screen, new Intent(RuntimeEnvironment.getApplication(), screen)
                .putExtra("url", url).putExtra("productId", productId)).setup().get();
    }

    private static String loaded(Activity activity) {
        return shadowOf((WebView) activity.findViewById(R.id.webview)).getLastLoadedUrl();
    }

    private static PopupWindow dialog() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private static void tap(int id) {
        dialog().getContentView().findViewById(id).performClick();
    }

    @Test
    public void loadsItsUrlAndHandsAppLinksToTheRouter() {
        String url = server.getUrl() + "/web/summer";
        WebViewActivity activity = start(WebViewActivity.class, url, 0);
        assertEquals(url, loaded(activity));
        WebView view = (WebView) activity.findViewById(R.id.webview);
        // Returning true means the WebView does not load the app-scheme link itself; the router
        // opens LoginActivity instead.
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "xingdai://login"));
        assertEquals(".activity.user.LoginActivity", nextStarted().getComponent().getShortClassName());
        String product = server.getUrl() + "/web/product/3";
        // With no user logged in, the product screen loads its URL exactly as given.
        assertEquals(product, loaded(start(ProductWebviewActivity.class, product, 3)));

        HostUIRouterTest.loginNewUser();
        WebViewActivity page = start(WebViewActivity.class, url + "?a=1", 0);
        // Logged in, nothing is loaded until the temp token is in hand, so the test waits for the
        // first load.
        waitUntil(() -> loaded(page) != null);
        // The token is appended with & because this URL already has a query; the product URL
        // below, which has none, gets ? instead.
        assertTrue(loaded(page).startsWith(url + "?a=1&tempToken="));
    }

    @Test
    public void productPageBackDialogContinueDoneAndBack() {
        HostUIRouterTest.loginNewUser();
        IntentConstants.PARAM_FIRST_EVENT_DIALOG = false;
        String url = server.getUrl() + "/web/product/9";
        ProductWebviewActivity activity = start(ProductWebviewActivity.class, url, 9);
        waitUntil(() -> loaded(activity) != null);
        assertTrue(loaded(activity).startsWith(url + "?tempToken="));

        // back from the head bar shows the dialog with four winners; continue closes it
        activity.findViewById(R.id.head_bar_back).performClick();
        TextView left = (TextView) dialog().getContentView().findViewById(R.id.left_winnners);
        // The winners text fills in asynchronously and must match two lines, each ending in 领取成功.
        waitUntil(() -> left.getText().length() > 0);
        assertTrue(left.getText().toString().matches(".+领取成功\n.+领取成功"));
        tap(R.id.continue_apply);
        assertFalse(dialog().isShowing());
        // the back key shows it, and dismisses it while it shows
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, BACK);
        assertTrue(dialog().isShowing());
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, BACK);
        assertFalse(dialog().isShowing());
        // Back while the dialog shows only dismisses it; the page stays open.
        assertFalse(activity.isFinishing());

        // done: status 2 stored, promotion ad handed to the main screen
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, BACK);
        tap(R.id.success_apply);
        // The done button finishes the page and sets the static flag to true.
        assertTrue(activity.isFinishing() && IntentConstants.PARAM_FIRST_EVENT_DIALOG);
        assertEquals(Long.valueOf(501), ActivityPopupDialog.getInstance().getPromotionAd().getAdvertisementId());
        // The status change reaches the server later, so the apply list is polled until it
        // contains product 9.
        waitUntil(() -> appliesWithStatus2().contains("\"productId\":9,"));

        // back in the dialog hands no promotion ad
        IntentConstants.PARAM_FIRST_EVENT_DIALOG = false;
        ProductWebviewActivity again = start(ProductWebviewActivity.class, url, 9);
        again.onKeyDown(KeyEvent.KEYCODE_BACK, BACK);
        tap(R.id.back_layout);
        // back_layout also finishes the page and sets the flag, just as the done button does.
        assertTrue(again.isFinishing() && IntentConstants.PARAM_FIRST_EVENT_DIALOG);
        assertNull(ActivityPopupDialog.getInstance().getPromotionAd());
    }

    /** The user's applies with status 2, as the server has them. */
    private static String appliesWithStatus2() {
        try {
            URLConnection connection = new URL(server.getUrl() + "/i/apply/list?status=2").openConnection();
            // Reads the list straight from the server, sending the cached login token as a header.
            connection.setRequestProperty("token", AppContext.getInstance().getCachedLoginToken());
            return new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            // Wrapping the IOException lets this method be called inside a waitUntil lambda.
            throw new RuntimeException(e);
        }
    }
}
