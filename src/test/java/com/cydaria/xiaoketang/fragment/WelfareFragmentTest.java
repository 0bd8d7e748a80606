/*
 * Hosts WelfareFragment in a bare FragmentActivity against the test server and checks the welfare
 * page it builds. This covers the category sections, rows with participant counts, tag slots, the
 * popup, and the page each link opens. The server is given popup show type 3 for welfare before
 * the fragment is added, and type 2 once the popup is dismissed. opened() reads the next started
 * intent. setTagsData and setWelfareData are then called directly to cover a short tag list and a
 * null answer.
 */
package com.cydaria.xiaoketang.fragment;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cydaria.xiaoketang.AppTestCase;
import com.cydaria.xiaoketang.R;
import com.cydaria.xiaoketang.core.util.JsonUtil;
import com.cydaria.xiaoketang.model.Advertisement;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WelfareFragmentTest extends AppTestCase {

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Screen and url (or article category) of the page the router opened. */
    private static String opened() {
        Intent intent = nextStarted();
        // getShortClassName drops the app package, so WebViewActivity reads as
        // .webview.WebViewActivity. The url extra is used when present, otherwise articleCategory.
        return intent.getComponent().getShortClassName() + " " + intent.getExtras().get(
                intent.hasExtra("url") ? "url" : "articleCategory");
    }

    @Test
    public void showsWelfarePageAndOpensLinks() {
        server.setPopupShowType("welfare", "3");
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        WelfareFragment fragment = new WelfareFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        View root = fragment.getView();
        ViewGroup area = (ViewGroup) root.findViewById(R.id.welfare_list_area);
        // Three children in the list area mean the server's answer has been drawn.
        waitUntil(() -> area.getChildCount() == 3);
        View top = activity.getWindow().getDecorView();
        // An exact 480x800 measure and layout gives every view in the window a real size before
        // sizes and visibility are checked.
        top.measure(480 | View.MeasureSpec.EXACTLY, 800 | View.MeasureSpec.EXACTLY);
        top.layout(0, 0, 480, 800);

        assertEquals("学习礼包", text(area.getChildAt(1), R.id.welfare_item_title_hot));
        ViewGroup rows = (ViewGroup) area.getChildAt(1).findViewById(R.id.welfare_item_list);
        assertEquals(3, rows.getChildCount());
        assertEquals("学习礼包 1", text(rows.getChildAt(0), R.id.welfare_name));
        // The expected count is 50 + 641 * 17 % 900. That is 50 + 10897 % 900 = 50 + 97, so the
        // row reads 147人参与.
        assertEquals((50 + 641 * 17 % 900) + "人参与", text(rows.getChildAt(0), R.id.participated_number));
        assertEquals("去领取", text(rows.getChildAt(0), R.id.to_participated_view));
        // The last row of a section hides its divider.
        assertEquals(View.GONE, rows.getChildAt(2).findViewById(R.id.welfare_divider_item).getVisibility());
        assertEquals("兴趣培养", text(root, R.id.welfare_image_text3));
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        popup.dismiss(); // the back key or an outside touch
        // Once the popup is dismissed, the window's alpha is back at 1.
        assertEquals(1f, activity.getWindow().getAttributes().alpha, 0);
        server.setPopupShowType("welfare", "2");
        View corner = root.findViewById(R.id.welfare_red_package);
        assertEquals(View.VISIBLE, corner.getVisibility());

        String web = ".webview.WebViewActivity " + server.getUrl() + "/web/";
        rows.getChildAt(0).performClick();
        // The row itself and, below, its 去领取 button both open /web/welfare/ plus the item id; the
        // third row is item 643.
        assertEquals(web + "welfare/641", opened());
        rows.getChildAt(2).findViewById(R.id.to_participated_view).performClick();
        assertEquals(web + "welfare/643", opened());
        root.findViewById(R.id.layout_welfare_tip2).performClick();
        // The second tag slot opens the article list, and the category read from its extra is 2.
        assertEquals(".activity.article.ArticleListActivity 2", opened());
        corner.performClick();
        assertEquals(web + "lottery", opened());
        ((ViewGroup) ((ViewGroup) root.findViewById(R.id.banner_view)).getChildAt(0)).getChildAt(0).performClick();
        assertEquals(web + "welfare", opened());

        // two tags leave the last two slots hidden
        Advertisement tag = JsonUtil.getInstance().deserialize("{\"title\":\"课程\"}", Advertisement.class);
        fragment.setTagsData(Arrays.asList(tag, tag));
        assertEquals("课程", text(root, R.id.welfare_image_text2));
        assertEquals(View.GONE, root.findViewById(R.id.layout_welfare_tip3).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.layout_welfare_tip4).getVisibility());
        // an answer without categories empties the list
        fragment.setWelfareData(null);
        assertEquals(0, area.getChildCount());
    }
}
