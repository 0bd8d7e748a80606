/*
 * Checks which event id ProductDetailActivity sends to Umeng as it opens; the id depends on login
 * and on stored install data. The Events shadow replaces MobclickAgent.onEvent and collects ids in
 * a static list. detailEvent clears that list, opens the screen for product 1, and returns the
 * first id. Instrumenting com.umeng.analytics lets Robolectric apply the shadow to that SDK class.
 */
package com.cydaria.xiaoketang.statistics;

import android.content.Context;
import android.content.Intent;

import com.cydaria.xiaoketang.AppTestCase;
import com.cydaria.xiaoketang.activity.SplashActivity;
import com.cydaria.xiaoketang.activity.product.ProductDetailActivity;
import com.cydaria.xiaoketang.core.context.AppContext;
import com.cydaria.xiaoketang.core.model.User;
import com.cydaria.xiaoketang.core.util.JsonUtil;
import com.umeng.analytics.MobclickAgent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

@Config(shadows = EventStatisticsTest.Events.class, instrumentedPackages = "com.umeng.analytics")
public class EventStatisticsTest extends AppTestCase {

    /** Records the events handed to the Umeng SDK. */
    @Implements(MobclickAgent.class)
    public static class Events {
        /**
         * The list is static and lives across screens, which is why detailEvent clears it each
         * time.
         */
        static final List<String> sent = new ArrayList<>();

        @Implementation
        protected static void onEvent(Context context, String eventId) {
            sent.add(eventId);
        }
    }

    /** The event the product detail screen sends as it opens. */
    private static String detailEvent() {
        Events.sent.clear();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProductDetailActivity.class).putExtra("productId", 1L);
        Robolectric.buildActivity(ProductDetailActivity.class, intent).setup();
        return Events.sent.get(0);
    }

    @Test
    public void eventNameTellsLoginAndRegisteredToday() {
        // Before the splash screen has run, the id ends in nu.
        assertEquals("detail_nu", detailEvent());
        Robolectric.buildActivity(SplashActivity.class).setup();
        waitUntil(() -> AppContext.getInstance().getCachedAppId() != null);
        // Once SplashActivity has cached an app id, the first letter becomes o.
        assertEquals("detail_ou", detailEvent());
        AppContext.getInstance().setUser(JsonUtil.getInstance().deserialize("{\"userId\":1}", User.class));
        // Setting a user turns the second letter from u to l.
        assertEquals("detail_ol", detailEvent());
        RuntimeEnvironment.getApplication().getSharedPreferences("xingdai_init", Context.MODE_PRIVATE).edit()
                .putString("data", "2020-01-02 03:04:05").commit();
        // A date stored under data in the xingdai_init preferences turns the first letter back to
        // n.
        assertEquals("detail_nl", detailEvent());
    }
}
