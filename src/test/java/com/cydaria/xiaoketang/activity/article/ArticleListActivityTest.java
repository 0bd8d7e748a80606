package com.cydaria.xiaoketang.activity.article;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cydaria.xiaoketang.AppTestCase;
import com.cydaria.xiaoketang.R;
import com.cydaria.xiaoketang.core.context.AppContext;
import com.cydaria.xiaoketang.model.Article;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;

public class ArticleListActivityTest extends AppTestCase {

    /** Opens the list as the router's article link does. */
    private static View open(String category) {
        AppContext.getInstance().getUiBus().openUri("xingdai://article?category=" + category);
        // openUri only records the start, so the list is built from that intent, which carries the
        // category.
        return Robolectric.buildActivity(ArticleListActivity.class, nextStarted()).setup().get()
                .getWindow().getDecorView();
    }

    private static String title(View root) {
        return ((TextView) root.findViewById(R.id.head_bar_title)).getText().toString();
    }

    @Test
    public void showsArticlesPagedAndOpensOne() {
        View root = open("2");
        ListView list = (ListView) root.findViewById(R.id.widget_list_view);
        // The first page holds 10 articles.
        waitUntil(() -> list.getAdapter().getCount() == 10);
        assertEquals("升学指南", title(root));
        // scrolling to the end loads the next page and appends it
        list.setSelection(9);
        // EXACTLY ORed with the size makes an exact 480x800 spec; this layout pass lets the list
        // reach its last row and ask for the next page.
        root.measure(480 | View.MeasureSpec.EXACTLY, 800 | View.MeasureSpec.EXACTLY);
        root.layout(0, 0, 480, 800);
        // The second page adds 5, so index 10 is the 11th article.
        waitUntil(() -> list.getAdapter().getCount() == 15);
        assertEquals("升学指南第11篇", ((Article) list.getAdapter().getItem(10)).getTitle());

        list.getAdapter().getView(10, null, list).performClick();
        Intent web = nextStarted();
        assertEquals(".webview.WebViewActivity", web.getComponent().getShortClassName());
        // The url is the server's /web/article/ followed by the article id, 2011 for this one.
        assertEquals(server.getUrl() + "/web/article/2011", web.getStringExtra("url"));
    }

    @Test
    public void unknownCategoryShowsTheServerReasonAndTheEmptyState() {
        View root = open("7");
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("未知的文章分类：7", ShadowToast.getTextOfLatestToast());
        assertEquals("文章列表", title(root));
        assertEquals(View.VISIBLE, root.findViewById(R.id.widget_empty_area).getVisibility());
    }
}
