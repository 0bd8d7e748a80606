/*
 * Drives the product detail screen the way a user reaches it. openFromRow builds the product list
 * for category 1, waits for rows, clicks one, then builds the detail activity from the intent that
 * click started and waits until the title is filled. The tests check the rendered title, price,
 * tags and price rows, that viewing raises the server's click counter, how apply behaves before
 * and after login, and that an unknown id shows the server's message. newMobile and login are
 * public static, so other tests can reuse them; mobiles is a counter shared by every caller in the
 * run.
 */
package com.cydaria.xiaoketang.activity.product;

import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.cydaria.xiaoketang.AppTestCase;
import com.cydaria.xiaoketang.R;
import com.cydaria.xiaoketang.controller.user.SmsLoginController;
import com.cydaria.xiaoketang.core.context.AppContext;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;

public class ProductDetailActivityTest extends AppTestCase {

    /**
     * Incremented before each format, so the first mobile ends in 0000001 and no two newMobile
     * calls in one run return the same number.
     */
    private static int mobiles;

    public static String newMobile() {
        // %07d pads the counter to seven digits, making eleven in all: the third call gives
        // 13750000003.
        return String.format("1375%07d", ++mobiles);
    }

    /** Logs a user in by SMS through the app's controller, as the login screen does. */
    public static void login(Context context, String mobile) {
        SmsLoginController controller = new SmsLoginController(context, null);
        controller.sendSms(mobile);
        // sendSms is asynchronous, so the code is read only once the server has recorded one for
        // this mobile; smsLogin needs that exact code.
        waitUntil(() -> server.lastSmsCode(mobile) != null);
        controller.smsLogin(mobile, server.lastSmsCode(mobile));
        // Returns only once AppContext reports a session, so the caller can act as a logged-in
        // user straight away.
        waitUntil(() -> AppContext.getInstance().isLogin());
    }

    /** Opens the detail screen from row `row` of category 1's product list. */
    private ProductDetailActivity openFromRow(int row) {
        // The list screen reads the category id and display name from its launching intent.
        Intent category = new Intent().putExtra("categoryId", 1L).putExtra("categoryName", "语言启蒙");
        ProductListActivity products = Robolectric.buildActivity(ProductListActivity.class, category).setup().get();
        ListView list = products.findViewById(R.id.widget_list_view);
        // getCount includes header views, so this only shows that loading has started; the
        // assertions that follow expect rows 1 and 2 to exist.
        waitUntil(() -> list.getCount() > 1);
        // Adapter positions count headers first, so the header count is added to turn a data row
        // into an adapter position; clicking the built row view runs the handler that starts the
        // detail screen.
        list.getAdapter().getView(row + list.getHeaderViewsCount(), null, list).performClick();
        // nextStarted hands back the intent the row click started, so the detail activity gets
        // whatever extras the list put there.
        ProductDetailActivity detail = Robolectric.buildActivity(ProductDetailActivity.class, nextStarted()).setup().get();
        // Fields are filled after an asynchronous load, so a non-empty title means the rest of the
        // screen is ready.
        waitUntil(() -> text(detail, R.id.product_title).length() > 0);
        return detail;
    }

    private static String text(ProductDetailActivity detail, int id) {
        return ((TextView) detail.findViewById(id)).getText().toString();
    }

    @Test
    public void detailShowsProductAndCountsTheClick() {
        // The count is read before opening, so the last wait checks for exactly one more click
        // whatever earlier tests did; row 1 is expected to be product 5.
        int clicks = server.productClickCount(5);
        ProductDetailActivity detail = openFromRow(1);
        assertEquals("自然拼读训练营·体验班", text(detail, R.id.product_title));
        assertEquals("1080元", text(detail, R.id.product_price));
        assertTrue(text(detail, R.id.apply_count).matches("已有\\d+人领取"));
        assertEquals("每周六 9:00-10:30", text(detail, R.id.school_time));
        ViewGroup tags = detail.findViewById(R.id.product_tag_list_area);
        // Four tag views; index 1 is the second tag.
        assertEquals(4, tags.getChildCount());
        assertEquals("名师授课", ((TextView) tags.getChildAt(1).findViewById(R.id.product_tag_item_name)).getText());
        ViewGroup rows = detail.findViewById(R.id.product_detail_list_area);
        // Three price rows; index 1 is the second row, with its own price and lesson count.
        assertEquals(3, rows.getChildCount());
        assertEquals("880元", ((TextView) rows.getChildAt(1).findViewById(R.id.detail_item_price)).getText());
        assertEquals("24课时", ((TextView) rows.getChildAt(1).findViewById(R.id.detail_item_times)).getText());
        Button apply = detail.findViewById(R.id.apply_button);
        assertEquals("立即领取", apply.getText().toString());
        // The click is recorded asynchronously, so the test waits for the count instead of
        // asserting it at once.
        waitUntil(() -> server.productClickCount(5) == clicks + 1);
    }

    @Test
    public void applyAsksLoggedOutUserAndCommitsForLoggedInUser() {
        ProductDetailActivity detail = openFromRow(2);
        Button apply = detail.findViewById(R.id.apply_button);
        // With no one logged in, apply opens the questionnaire instead of applying, and passes the
        // row's product id, 9.
        apply.performClick();
        Intent questionnaire = nextStarted();
        assertTrue(questionnaire.getComponent().getClassName().endsWith("InformationActivity"));
        assertEquals(9L, questionnaire.getLongExtra("productId", 0));

        // A new mobile has never applied, so the next click must go through the real apply path.
        login(detail, newMobile());
        apply.performClick();
        // The button turns disabled once the apply request has come back.
        waitUntil(() -> !apply.isEnabled());
        assertEquals("已领取", apply.getText().toString());
        assertEquals("领取成功！", ShadowToast.getTextOfLatestToast());

        // A fresh screen for the same row must show the applied state, so that state comes from
        // the server and not from the earlier button.
        ProductDetailActivity again = openFromRow(2);
        Button applied = again.findViewById(R.id.apply_button);
        assertEquals("已领取", applied.getText().toString());
        assertFalse(applied.isEnabled());
    }

    @Test
    public void unknownProductShowsServerReasonAndCountsNothing() {
        // Built straight from an intent with id 999 instead of through the list.
        Intent intent = new Intent().putExtra("productId", 999L);
        ProductDetailActivity detail = Robolectric.buildActivity(ProductDetailActivity.class, intent).setup().get();
        // The toast carries the server's reason including the requested id, and it arrives
        // asynchronously.
        waitUntil(() -> "产品不存在：999".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", text(detail, R.id.product_title));
        // A failed lookup must not count a click for that id.
        assertEquals(0, server.productClickCount(999));
    }
}
