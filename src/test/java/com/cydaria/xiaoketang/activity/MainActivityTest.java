/*
 * Tests MainActivity running the real TabHost code. Covered are tab switching, the two-step back
 * exit with its toast and 2 s window, tab choice from the MAIN_FRAGEMENT extra on start and on a
 * new intent, and the promotion popup handed over by the product page. main builds a set-up
 * activity, tab reads the current tag, back sends a full key press and latestPopup reads the
 * newest PopupWindow. restoreHomePopup turns the home popup back on after each test, because the
 * server is shared by every test.
 */
package com.cydaria.xiaoketang.activity;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentTabHost;
import android.view.KeyEvent;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cydaria.xiaoketang.AppTestCase;
import com.cydaria.xiaoketang.R;
import com.cydaria.xiaoketang.RealTabHost;
import com.cydaria.xiaoketang.activity.information.InformationActivity;
import com.cydaria.xiaoketang.activity.product.ProductDetailActivity;
import com.cydaria.xiaoketang.constants.IntentConstants;
import com.cydaria.xiaoketang.core.util.IntentUtils;
import com.cydaria.xiaoketang.webview.ProductWebviewActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The real TabHost shadows put the tab indicators into the TabWidget, so a tab view can be
 * clicked.
 */
@Config(shadows = {RealTabHost.class, RealTabHost.RealTabSpec.class})
public class MainActivityTest extends AppTestCase {

    private static ActivityController<MainActivity> main(String tab) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        // A null tab adds no extra, so MainActivity falls back to its default tab.
        return Robolectric.buildActivity(MainActivity.class, tab == null ? intent
                : intent.putExtra(IntentUtils.MAIN_FRAGEMENT, tab)).setup();
    }

    private static String tab(MainActivity main) {
        return ((FragmentTabHost) main.findViewById(android.R.id.tabhost)).getCurrentTabTag();
    }

    private static void back(MainActivity main) {
        // Both the down and the up event are sent, as a real key press would.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    private static PopupWindow latestPopup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    @After
    public void restoreHomePopup() {
        server.setPopupShowType("home", "1");
    }

    @Test
    public void tabsBackTwiceToLeaveAndQuestionnaireOnce() {
        MainActivity main = main(null).get();
        // A fresh main screen starts the questionnaire; taking that intent here lets the check at
        // the end show that the second main screen starts nothing.
        assertEquals(InformationActivity.class.getName(), nextStarted().getComponent().getClassName());
        ((FragmentTabHost) main.findViewById(android.R.id.tabhost)).getTabWidget().getChildTabViewAt(1).performClick();
        assertEquals(MainActivity.TAB_MINE, tab(main));
        // On the mine tab, back goes to home and shows no toast.
        back(main);
        assertEquals(MainActivity.TAB_HOME, tab(main));
        assertNull(ShadowToast.getTextOfLatestToast());
        back(main);
        // The first back on home only warns with a toast.
        assertEquals("再按一次返回键回到桌面", ShadowToast.getTextOfLatestToast());
        // 2.1 s passes the 2 s window, so the next back warns again instead of finishing; the one
        // right after it, inside the window, finishes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        back(main);
        assertFalse(main.isFinishing());
        back(main);
        assertTrue(main.isFinishing());

        ActivityController<MainActivity> again = main("mine");
        assertEquals(MainActivity.TAB_MINE, tab(again.get()));
        // pause, newIntent, resume delivers the extra to the running activity, which must switch
        // tabs on it as well.
        again.pause().newIntent(new Intent().putExtra(IntentUtils.MAIN_FRAGEMENT, "home")).resume();
        assertEquals(MainActivity.TAB_HOME, tab(again.get()));
        assertNull(nextStarted());
    }

    /** "Done" on the product page's back dialog hands its promotion ad to the main screen's popup. */
    @Test
    public void promotionAdFromProductPageShowsOnceOnFocus() {
        server.setPopupShowType("home", null); // the home popup ad would race the promotion popup
        Intent page = new Intent(RuntimeEnvironment.getApplication(), ProductWebviewActivity.class)
                .putExtra("productId", 3L).putExtra("url", server.getUrl() + "/web/p3");
        ProductWebviewActivity web = Robolectric.buildActivity(ProductWebviewActivity.class, page).setup().get();
        // Back on the product page opens its dialog as a PopupWindow instead of leaving.
        web.findViewById(R.id.head_bar_back).performClick();
        PopupWindow dialog = latestPopup();
        TextView winners = dialog.getContentView().findViewById(R.id.left_winnners);
        // The winners text is filled from a server answer, so waiting for it makes sure the
        // dialog's data arrived before "done" is clicked.
        waitUntil(() -> winners.getText().length() > 0);
        dialog.getContentView().findViewById(R.id.success_apply).performClick();
        assertTrue(web.isFinishing());

        ActivityController<MainActivity> main = main(null);
        // The popup appears when the window gains focus, not on create.
        main.windowFocusChanged(true);
        PopupWindow popup = latestPopup();
        assertNotSame(dialog, popup);
        assertTrue(popup.isShowing());
        // A second focus gain leaves the same popup in place, so it shows only once.
        main.windowFocusChanged(false).windowFocusChanged(true);
        assertSame(popup, latestPopup());
        // Drains every intent started so far, such as the questionnaire, so the next one read
        // comes from the ad click.
        while (nextStarted() != null) {
        }
        popup.getContentView().findViewById(R.id.image_to_advertise).performClick();
        assertFalse(popup.isShowing());
        Intent detail = nextStarted();
        assertEquals(ProductDetailActivity.class.getName(), detail.getComponent().getClassName());
        // 2 is the product the promotion ad points to, not the page's product 3.
        assertEquals(2L, detail.getLongExtra("productId", 0));
        // shown again and closed by the back key or an outside touch, it undims the screen
        IntentConstants.PARAM_FIRST_EVENT_DIALOG = true;
        // With the flag set back to true, this focus gain shows the popup again; dismiss() is
        // where both the back key and an outside touch end.
        main.windowFocusChanged(false).windowFocusChanged(true);
        latestPopup().dismiss();
        assertEquals(1f, main.get().getWindow().getAttributes().alpha, 0);
    }
}
