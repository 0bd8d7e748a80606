/*
 * Drives the home tab of MainActivity against the shared test server: products, categories,
 * banner, corner ad, paging, pull to refresh, popup ad rules, network failure and the apply
 * broadcast. The RealTabHost shadows let the real tab host run so the home fragment is created.
 * openHome() builds the activity, drains first-run intents and waits for the first answer. rows()
 * and rowText() read the list while skipping header views, and scrollToEnd() triggers paging. The
 * @After restores the server's home popup type, which popupAdShowsByItsShowType changes.
 */
package com.cydaria.xiaoketang.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cydaria.xiaoketang.AppTestCase;
import com.cydaria.xiaoketang.R;
import com.cydaria.xiaoketang.RealTabHost;
import com.cydaria.xiaoketang.activity.MainActivity;
import com.cydaria.xiaoketang.activity.product.ProductDetailActivityTest;
import com.cydaria.xiaoketang.controller.information.InformationController;
import com.cydaria.xiaoketang.core.widget.list.RefreshableListView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@Config(shadows = {RealTabHost.class, RealTabHost.RealTabSpec.class})
public class HomeFragmentTest extends AppTestCase {

    // The home screen reloads on this action only when a productId extra is present.
    private static final String APPLIED = "com.cydaria.loan.intent.action.close_information_popup";
    private MainActivity main;

    @After
    public void resetPopup() {
        server.setPopupShowType("home", "1");
    }

    /** The main screen (home tab) after its first answer. */
    private ListView openHome(boolean loaded) {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Drains every intent started during setup, so later nextStarted() calls see only what the
        // test triggers.
        while (nextStarted() != null) {
            // the first-run questionnaire
        }
        ListView list = main.findViewById(R.id.widget_list_view);
        // With loaded false, the wait ends once refreshing stops even with no rows, as the
        // failed-load test needs.
        waitUntil(() -> !refreshable().isRefreshing() && (!loaded || rows(list) > 0));
        return list;
    }

    private RefreshableListView refreshable() {
        return main.findViewById(R.id.product_list_view);
    }

    private void pullToRefresh() {
        refreshable().refresh();
        waitUntil(() -> !refreshable().isRefreshing());
    }

    public static int rows(ListView list) {
        // The count includes header views; with 11 items and one header, this gives 10 product
        // rows.
        return list.getCount() - list.getHeaderViewsCount();
    }

    public static String rowText(ListView list, int row, int id) {
        // Adapter positions put headers first, so product row 0 is at the header count.
        View view = list.getAdapter().getView(row + list.getHeaderViewsCount(), null, list);
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Scrolls to the last row, as a fling does, and gives any page it asks for time to come. */
    public static void scrollToEnd(ListView list) throws InterruptedException {
        // Selecting the last position mimics reaching the end of the list, which starts loading
        // the next page.
        list.setSelection(list.getCount() - 1);
        // Fifteen rounds of 20 ms both move the looper clock and let background threads run, about
        // 300 ms in all.
        for (int i = 0; i < 15; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }

    private static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    @Test
    public void homeShowsProductsCategoriesBannerAndCornerAd() {
        ListView list = openHome(true);
        assertEquals(10, rows(list));
        assertEquals("少儿英语启蒙课·体验班", rowText(list, 0, R.id.adapter_product_title));
        assertEquals("1000元", rowText(list, 0, R.id.adapter_product_price));
        assertEquals(View.VISIBLE, main.findViewById(R.id.banner_view).getVisibility());
        ViewGroup categories = main.findViewById(R.id.product_category_area);
        assertEquals(4, categories.getChildCount());
        // The second category carries its name and id 2 as extras.
        categories.getChildAt(1).performClick();
        Intent intent = nextStarted();
        assertEquals("艺术素养", intent.getStringExtra("categoryName"));
        assertEquals(2L, intent.getLongExtra("categoryId", 0));
        View corner = main.findViewById(R.id.red_package);
        assertEquals(View.VISIBLE, corner.getVisibility());
        corner.performClick();
        intent = nextStarted();
        assertTrue(intent.getComponent().getClassName().endsWith("WelfareListActivity"));
        // The corner ad passes its category id as a String extra, unlike the long categoryId of
        // the category links.
        assertEquals("1", intent.getStringExtra("categoryId"));
        ViewGroup pager = (ViewGroup) ((ViewGroup) main.findViewById(R.id.banner_view)).getChildAt(0);
        pager.getChildAt(0).performClick();
        assertEquals(1L, nextStarted().getLongExtra("productId", 0));
    }

    @Test
    public void loadMoreAppendsPagesUntilTheLastAndPullStartsOver() throws Exception {
        ListView list = openHome(true);
        // Each scroll adds a page of ten rows until the server has none left at 48; the repeated
        // 48 shows that scrolling at the last page fetches nothing more.
        for (int expected : new int[]{20, 30, 40, 48, 48}) {
            scrollToEnd(list);
            waitUntil(() -> rows(list) == expected && !refreshable().isRefreshing());
        }
        assertEquals("少儿英语启蒙课·周末班", rowText(list, 16, R.id.adapter_product_title));
        assertEquals("少儿轮滑课·暑期班", rowText(list, 47, R.id.adapter_product_title));
        list.setSelection(0);
        pullToRefresh();
        // Pulling resets the list to the first page of ten rows.
        assertEquals(10, rows(list));
    }

    @Test
    public void popupAdShowsByItsShowType() {
        openHome(true);
        PopupWindow first = popup();
        assertTrue(first.isShowing());
        first.getContentView().findViewById(R.id.shut_down_advertise).performClick();
        assertFalse(first.isShowing());
        pullToRefresh();
        // With type 1, a closed popup is not shown again in the same run, so the latest popup is
        // still the same object.
        assertSame("type 1: once per run", first, popup());

        server.setPopupShowType("home", "2");
        pullToRefresh();
        PopupWindow second = popup();
        assertNotSame(first, second);
        pullToRefresh();
        assertSame("type 2: not within its cycle time", second, popup());
        // Writes a last-shown time just over an hour back into the xingdai_home preferences; the
        // next refresh then shows a new popup.
        String earlier = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                .format(new Date(System.currentTimeMillis() - 3601_000L));
        main.getSharedPreferences("xingdai_home", Context.MODE_PRIVATE).edit().putString("data", earlier).commit();
        pullToRefresh();
        assertNotSame("type 2: again after its cycle time", second, popup());

        server.setPopupShowType("home", "3");
        // Switching to type 3 makes the next refresh show a new popup for a new ad id, and a later
        // refresh with the same id keeps it.
        PopupWindow before = popup();
        pullToRefresh();
        PopupWindow third = popup();
        assertNotSame("type 3: a new ad id", before, third);
        pullToRefresh();
        assertSame("type 3: the same ad id", third, popup());
        third.getContentView().findViewById(R.id.image_to_advertise).performClick();
        assertFalse(third.isShowing());
        // Clicking the ad image closes the popup and opens product 3.
        assertEquals(3L, nextStarted().getLongExtra("productId", 0));
    }

    @Test
    public void failedFirstLoadShowsEmptyStateLaterFailureKeepsRows() throws Exception {
        String url = System.getProperty("xiaoketang.server");
        // Binding to port 0 and closing the socket leaves a port with nothing listening, so the
        // first load fails to connect.
        try (ServerSocket socket = new ServerSocket(0)) {
            System.setProperty("xiaoketang.server", "http://127.0.0.1:" + socket.getLocalPort());
        }
        try {
            ListView list = openHome(false);
            TextView empty = main.findViewById(R.id.empty_text);
            // A failed first load shows the empty text, hides the retry button and hides the
            // banner.
            waitUntil(() -> "网络不给力，暂时没有内容".equals(empty.getText().toString()));
            assertEquals(View.VISIBLE, main.findViewById(R.id.widget_empty_area).getVisibility());
            assertEquals(View.GONE, main.findViewById(R.id.refresh_nothing_button).getVisibility());
            assertEquals(View.GONE, main.findViewById(R.id.banner_view).getVisibility());
            System.setProperty("xiaoketang.server", url);
            pullToRefresh();
            assertEquals(10, rows(list));
            assertEquals(View.VISIBLE, main.findViewById(R.id.banner_view).getVisibility());
            // A failure after rows have loaded keeps the rows and the banner.
            System.setProperty("xiaoketang.server", "http://127.0.0.1:1");
            pullToRefresh();
            assertEquals(10, rows(list));
            assertEquals(View.VISIBLE, main.findViewById(R.id.banner_view).getVisibility());
        } finally {
            System.setProperty("xiaoketang.server", url);
        }
    }

    @Test
    public void applyBroadcastWithProductIdReloads() {
        ListView list = openHome(true);
        String count = rowText(list, 1, R.id.adapter_product_apply_count);
        ProductDetailActivityTest.login(main, ProductDetailActivityTest.newMobile());
        // Applies for product 2 so the server's apply count for it changes.
        new InformationController(main).commit(null, null, 2L);
        waitUntil(() -> "领取成功！".equals(ShadowToast.getTextOfLatestToast()));
        // Without a productId the broadcast is ignored: there is no refresh and the count stays
        // the same.
        main.sendBroadcast(new Intent(APPLIED));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse("no product id: no reload", refreshable().isRefreshing());
        assertEquals(count, rowText(list, 1, R.id.adapter_product_apply_count));
        main.sendBroadcast(new Intent(APPLIED).putExtra("productId", 2L));
        // With productId 2 the list reloads, so the row's count changes and the list still has ten
        // rows.
        waitUntil(() -> !rowText(list, 1, R.id.adapter_product_apply_count).equals(count));
        assertEquals(10, rows(list));
    }
}
