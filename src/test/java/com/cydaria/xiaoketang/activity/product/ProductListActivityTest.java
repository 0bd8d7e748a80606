/*
 * Checks the path from the home screen's category area to a paged product list. MainActivity is
 * built with the RealTabHost shadows set on the class, and the test waits until its four category
 * views exist. Intents already started on first run are drained, so the category click's intent is
 * the next one read. ProductListActivity is built from that intent, and rows are counted with
 * HomeFragmentTest's helpers, with scrolling to the end loading the next page.
 */
package com.cydaria.xiaoketang.activity.product;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.cydaria.xiaoketang.AppTestCase;
import com.cydaria.xiaoketang.R;
import com.cydaria.xiaoketang.RealTabHost;
import com.cydaria.xiaoketang.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import static com.cydaria.xiaoketang.fragment.HomeFragmentTest.rowText;
import static com.cydaria.xiaoketang.fragment.HomeFragmentTest.rows;
import static com.cydaria.xiaoketang.fragment.HomeFragmentTest.scrollToEnd;
import static org.junit.Assert.*;

@Config(shadows = {RealTabHost.class, RealTabHost.RealTabSpec.class})
public class ProductListActivityTest extends AppTestCase {

    @Test
    public void categoryTapListsItsProductsPaged() throws Exception {
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewGroup categories = main.findViewById(R.id.product_category_area);
        waitUntil(() -> categories.getChildCount() == 4);
        // Empties the started-intent queue so the following nextStarted returns the intent from
        // the category click, not a leftover.
        while (nextStarted() != null) {
            // the first-run questionnaire
        }
        // Child 1 is the second category, whose name becomes the list's head bar title.
        categories.getChildAt(1).performClick();
        ProductListActivity products = Robolectric.buildActivity(ProductListActivity.class, nextStarted()).setup().get();
        assertEquals("艺术素养", ((TextView) products.findViewById(R.id.head_bar_title)).getText().toString());
        ListView list = products.findViewById(R.id.widget_list_view);
        // The first page fills 10 rows; the 12 reached after scrolling mean the second page held
        // 2.
        waitUntil(() -> rows(list) == 10);
        assertEquals("创意美术课·体验班", rowText(list, 0, R.id.adapter_product_title));
        assertEquals("少儿钢琴课·体验班", rowText(list, 1, R.id.adapter_product_title));
        // A second fling to the end while the next page loads fetches no page twice.
        scrollToEnd(list);
        scrollToEnd(list);
        waitUntil(() -> rows(list) == 12);
        // A third scroll after the last page must leave the count at 12, so nothing is fetched
        // past the end.
        scrollToEnd(list);
        assertEquals(12, rows(list));
        assertEquals("儿童舞蹈课·暑期班", rowText(list, 11, R.id.adapter_product_title));
    }
}
