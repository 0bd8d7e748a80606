/*
 * Opens the welfare list through the app's URI router and checks it against the test server's
 * data. The intent the router starts is passed to Robolectric to build the activity. The test then
 * waits for the server's 12 rows and checks that a row click opens the web view. text() reads a
 * TextView by id inside any view.
 */
package com.cydaria.xiaoketang.activity.welfare;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cydaria.xiaoketang.AppTestCase;
import com.cydaria.xiaoketang.R;
import com.cydaria.xiaoketang.core.context.AppContext;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;

public class WelfareListActivityTest extends AppTestCase {

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void showsWelfareRowsOfTheCategory() {
        // The route only records a started intent; the activity is built from that intent below,
        // so categoryId reaches it as it would on a device.
        AppContext.getInstance().getUiBus().openUri("xingdai://welfareList?categoryId=3");
        View root = Robolectric.buildActivity(WelfareListActivity.class, nextStarted()).setup().get()
                .getWindow().getDecorView();
        ListView list = (ListView) root.findViewById(R.id.welfare_list_view);
        waitUntil(() -> list.getAdapter().getCount() == 12);
        assertEquals("限时抽奖", text(root, R.id.head_bar_title));
        // The adapter builds the second row directly, so its texts and click handler can be
        // checked without laying out the list.
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("限时抽奖 2", text(row, R.id.welfare_name));
        assertEquals("去参加", text(row, R.id.to_participated_view));
        row.performClick();
        Intent web = nextStarted();
        assertEquals(".webview.WebViewActivity", web.getComponent().getShortClassName());
        // The web address joins the server base with the welfare id of the clicked row.
        assertEquals(server.getUrl() + "/web/welfare/662", web.getStringExtra("url"));
    }
}
