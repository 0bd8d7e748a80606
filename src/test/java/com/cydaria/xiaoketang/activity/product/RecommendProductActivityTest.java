/*
 * Tests the recommendation screen that follows the information questionnaire. start stores a name
 * and, if given, an age in AppContext preferences and then builds the activity, which reads them.
 * login goes through SmsLoginController, while holdUser only sets a bare User. closes counts
 * broadcasts with the CLOSE action, which the screen sends when it closes after loading. The tests
 * cover filtering by the stored age, applying from a row, and the screen's early and empty-result
 * exits.
 */
package com.cydaria.xiaoketang.activity.product;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.cydaria.xiaoketang.AppTestCase;
import com.cydaria.xiaoketang.R;
import com.cydaria.xiaoketang.controller.user.SmsLoginController;
import com.cydaria.xiaoketang.core.context.AppContext;
import com.cydaria.xiaoketang.core.model.User;
import com.cydaria.xiaoketang.model.Product;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class RecommendProductActivityTest extends AppTestCase {

    /**
     * The broadcast action compared against each recorded broadcast.
     */
    private static final String CLOSE = "com.cydaria.loan.intent.action.close_information_popup";

    private static Activity start(String age) {
        AppContext.getInstance().setPreference("informationName", "小刚");
        // A null age leaves any earlier stored value in place, so a test can clear it separately
        // beforehand.
        if (age != null) AppContext.getInstance().setPreference("informationAge", age);
        return Robolectric.buildActivity(RecommendProductActivity.class).setup().get();
    }

    /** A user the app holds without asking the server: enough for the screen's own check. */
    private static void holdUser() {
        AppContext.getInstance().setUser(new User());
    }

    private static void login(String mobile) {
        // Uses the application as context because no activity exists yet.
        SmsLoginController c = new SmsLoginController(RuntimeEnvironment.getApplication(), null);
        c.sendSms(mobile);
        waitUntil(() -> server.lastSmsCode(mobile) != null);
        c.smsLogin(mobile, server.lastSmsCode(mobile));
        waitUntil(AppContext.getInstance()::isLogin);
    }

    private static ListView list(Activity a) {
        return (ListView) a.findViewById(R.id.widget_list_view);
    }

    private static int closes() {
        int n = 0;
        // Counts every broadcast recorded so far in the test, so repeated calls accumulate: the
        // last test sees 1 and then 2.
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            n += CLOSE.equals(i.getAction()) ? 1 : 0;
        }
        return n;
    }

    @Test
    public void listsProductsForTheStoredAgeAndARowAppliesAndCloses() throws Exception {
        login("13973000011");
        Activity a = start("12");
        // Products load asynchronously, so the test waits for the adapter before reading it.
        waitUntil(() -> list(a).getAdapter().getCount() > 0);
        ListAdapter rows = list(a).getAdapter();
        assertTrue(rows.getCount() > 1);
        for (int i = 0; i < rows.getCount(); i++) {
            long id = ((Product) rows.getItem(i)).getProductId();
            assertEquals("product " + id, 2, id % 3); // only ages 7 to 13 take 12
        }
        // Remembered so the second visit can show the applied product is gone.
        long chosen = ((Product) rows.getItem(1)).getProductId();
        // Builds the row view through the adapter and clicks its apply button, as a tap on that
        // row would.
        rows.getView(1, null, list(a)).findViewById(R.id.adapter_product_apply_button).performClick();
        // A successful apply finishes the screen; exactly one close broadcast follows.
        waitUntil(a::isFinishing);
        assertEquals("领取成功！", ShadowToast.getTextOfLatestToast());
        assertEquals(1, closes());

        // The same age on a second visit must no longer list the product just applied for.
        Activity again = start("12");
        waitUntil(() -> list(again).getAdapter().getCount() > 0);
        for (int i = 0; i < list(again).getAdapter().getCount(); i++) {
            assertNotEquals(chosen, (long) ((Product) list(again).getAdapter().getItem(i)).getProductId());
        }
    }

    @Test
    public void closesWithoutALoginOrAStoredAge() {
        // With no user held, the screen finishes at once even with a stored age; with a user but
        // an empty age it also finishes, and neither early exit broadcasts a close.
        assertTrue(start("5").isFinishing());
        AppContext.getInstance().setPreference("informationAge", "");
        holdUser();
        assertTrue(start(null).isFinishing());
        assertEquals(0, closes());
    }

    @Test
    public void anEmptyListClosesAndSoDoesTheHeadBarRightButton() {
        holdUser();
        // Age 99 yields no products, so the screen finishes after loading, and unlike the early
        // exits it broadcasts a close.
        Activity empty = start("99");
        waitUntil(empty::isFinishing);
        assertEquals(1, closes());

        Activity a = start("5");
        waitUntil(() -> list(a).getAdapter().getCount() > 0);
        assertFalse(a.isFinishing());
        // The head bar right button closes a screen with products too, bringing the close count to
        // 2.
        a.findViewById(R.id.head_bar_right).performClick();
        assertTrue(a.isFinishing());
        assertEquals(2, closes());
    }
}
