/*
 * Tests the list of the user's applies, logging in through AccountCase's login. The first page
 * shows ten applies, scrolling to the last row appends the next page, and clicking a row opens its
 * product. Logged out, the list shows the network empty state and a login toast. A newly
 * registered account with no applies shows the empty state, whose button leads to the main screen.
 * open builds a new activity and keeps its list and empty area in the fields that shown and the
 * tests read.
 */
package com.cydaria.xiaoketang.activity.apply;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cydaria.xiaoketang.R;
import com.cydaria.xiaoketang.activity.MainActivity;
import com.cydaria.xiaoketang.activity.product.ProductDetailActivity;
import com.cydaria.xiaoketang.activity.user.AccountCase;
import com.cydaria.xiaoketang.model.Apply;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;

public class ApplyListActivityTest extends AccountCase {

    private ListView list;
    private View empty;

    private void open() {
        ApplyListActivity activity = Robolectric.buildActivity(ApplyListActivity.class).setup().get();
        list = activity.findViewById(R.id.widget_list_view);
        empty = activity.findViewById(R.id.widget_empty_area);
    }

    /** The product ids of the rows shown (after the list's header). */
    private String shown() {
        StringBuilder ids = new StringBuilder();
        // Starting at getHeaderViewsCount skips the header, whose adapter position holds no Apply.
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) {
            ids.append(' ').append(((Apply) list.getAdapter().getItem(i)).getProductId());
        }
        return ids.toString().trim();
    }

    @Test
    public void appliesArePagedAndARowOpensItsProduct() {
        login("13800138000", "123456");
        open();
        waitUntil(() -> !shown().isEmpty());
        // The first page holds ten applies, product ids 37 to 46.
        assertEquals("37 38 39 40 41 42 43 44 45 46", shown());
        // scrolling to the end appends the next page
        list.setSelection(list.getAdapter().getCount() - 1);
        // Ten two-digit ids joined by spaces take 29 characters (20 + 9), so anything longer means
        // the second page arrived; 12 ids take 35.
        waitUntil(() -> shown().length() > 29);
        assertEquals("37 38 39 40 41 42 43 44 45 46 47 48", shown());

        list.setSelection(0);
        // After scrolling back, wait for layout to make row views; child 0 is the header, so child
        // 1 is the first apply row.
        waitUntil(() -> list.getChildCount() > 1);
        View row = list.getChildAt(1);
        assertEquals("自然拼读训练营·暑期班", ((TextView) row.findViewById(R.id.product_name)).getText().toString());
        row.performClick();
        Intent detail = nextStarted();
        assertEquals(ProductDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The first row's product, 37.
        assertEquals(37L, detail.getLongExtra("productId", 0));
    }

    @Test
    public void anErrorOrNoAppliesShowTheEmptyState() throws Exception {
        open();
        TextView text = empty.findViewById(R.id.empty_text);
        // Logged out, the request fails: the list shows the network message and a toast asks the
        // user to log in.
        waitUntil(() -> "网络不给力，暂时没有内容".equals(text.getText().toString()));
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, empty.getVisibility());
        // In this error state the refresh button is hidden.
        assertEquals(View.GONE, empty.findViewById(R.id.refresh_nothing_button).getVisibility());

        // A newly registered account has no applies yet.
        login(register("pass123"), "pass123");
        open();
        waitUntil(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals("", shown());
        // With no applies, the empty state's button is shown and starts the main screen.
        empty.findViewById(R.id.refresh_nothing_button).performClick();
        assertEquals(MainActivity.class.getName(), startedClass());
    }
}
