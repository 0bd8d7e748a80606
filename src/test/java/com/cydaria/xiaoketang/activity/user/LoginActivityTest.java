/*
 * Tests the SMS login screen reached from the questionnaire flow. start builds LoginActivity with
 * an optional productId, where -1 means none, and type fills the mobile and code fields. sendCode
 * requests a code and waits until the server has it and the countdown has begun. sent finds the
 * latest broadcast with an action, and apply reads the user's application list with the cached
 * token. The tests cover a login that applies with the stored answers and closes, a send the
 * server rejects, and a wrong code followed by the right one opening recommendations. The last
 * test covers field validation and the skip link.
 */
package com.cydaria.xiaoketang.activity.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;

import com.cydaria.xiaoketang.AppTestCase;
import com.cydaria.xiaoketang.R;
import com.cydaria.xiaoketang.activity.product.RecommendProductActivity;
import com.cydaria.xiaoketang.core.context.AppContext;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class LoginActivityTest extends AppTestCase {

    /**
     * The same close action the recommendation screen broadcasts.
     */
    private static final String CLOSE = "com.cydaria.loan.intent.action.close_information_popup";

    private Activity start(long productId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class);
        // Any negative id leaves the extra out, so the screen sees no product.
        if (productId > -1) intent.putExtra("productId", productId);
        return Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
    }

    private static void type(Activity a, String mobile, String code) {
        ((TextView) a.findViewById(R.id.information_mobile_edit)).setText(mobile);
        ((TextView) a.findViewById(R.id.information_sms_code_edit)).setText(code);
    }

    private static Button button(Activity a, int id) {
        return (Button) a.findViewById(id);
    }

    private static void sendCode(Activity a, String mobile) {
        type(a, mobile, "");
        button(a, R.id.sms_code_button).performClick();
        waitUntil(() -> server.lastSmsCode(mobile) != null);
        // The button stops being clickable once the countdown starts.
        waitUntil(() -> !button(a, R.id.sms_code_button).isClickable());
    }

    private static Intent sent(String action) {
        Intent last = null;
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            // Later matches overwrite earlier ones, so the last broadcast with that action is
            // returned, or null if there is none.
            if (action.equals(i.getAction())) last = i;
        }
        return last;
    }

    private static JsonObject apply(long productId) throws Exception {
        // Reads the first 50 applications for the logged-in user; the request needs the cached
        // login token.
        URLConnection c = new URL(server.getUrl() + "/i/apply/list?pageNo=1&pageSize=50").openConnection();
        c.setRequestProperty("token", AppContext.getInstance().getCachedLoginToken());
        String body = new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        // Walks ret.applyList and returns the entry for the product, or null when the user has not
        // applied for it.
        for (JsonElement e : JsonParser.parseString(body).getAsJsonObject().getAsJsonObject("ret").getAsJsonArray("applyList")) {
            if (e.getAsJsonObject().get("productId").getAsLong() == productId) return e.getAsJsonObject();
        }
        return null;
    }

    @Test
    public void smsLoginAppliesForTheProductWithTheStoredAnswersAndCloses() throws Exception {
        // Stored questionnaire answers that a successful login sends with the application.
        AppContext.getInstance().setPreference("informationName", "小红");
        AppContext.getInstance().setPreference("informationAge", "6");
        Activity a = start(5);
        String mobile = "13973000001";
        sendCode(a, mobile);
        Button sms = button(a, R.id.sms_code_button);
        // The label already reads 59 seconds right after sending.
        assertEquals("59秒", sms.getText().toString());
        // Idling sixty seconds runs the countdown out, restoring the label and making the button
        // clickable again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals("获取验证码", sms.getText().toString());
        assertTrue(sms.isClickable());

        type(a, mobile, server.lastSmsCode(mobile));
        button(a, R.id.submit_button).performClick();
        waitUntil(a::isFinishing);
        assertNotNull(AppContext.getInstance().getUser().getUserId());
        assertFalse(AppContext.getInstance().getCachedLoginToken().isEmpty());
        assertNotNull(sent("com.cydaria.loan.intent.action.login"));
        // The close broadcast carries the product id, 5.
        assertEquals(5L, sent(CLOSE).getLongExtra("productId", -1));
        assertEquals("领取成功！", ShadowToast.getTextOfLatestToast());
        JsonObject apply = apply(5);
        assertEquals("小红", apply.get("name").getAsString());
        // The stored age string 6 reaches the server as the number 6.
        assertEquals(6, apply.get("age").getAsInt());
    }

    @Test
    public void aRejectedSendStartsNoCountdown() {
        // An appId and key the server does not know make it reject the send, and the toast starts
        // with its reason.
        AppContext.getInstance().setCachedAppId("app-unknown");
        AppContext.getInstance().setCachedAppKey("0123456789abcdef");
        Activity a = start(-1);
        type(a, "13973000002", "");
        button(a, R.id.sms_code_button).performClick();
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("appId 无效"));
        // A rejected send leaves the button as it was, with no countdown.
        assertEquals("获取验证码", button(a, R.id.sms_code_button).getText().toString());
        assertTrue(button(a, R.id.sms_code_button).isClickable());
    }

    @Test
    public void aWrongCodeKeepsTheScreenAndWithoutAProductTheRecommendationsOpen() {
        Activity a = start(-1);
        String mobile = "13973000003";
        sendCode(a, mobile);
        String code = server.lastSmsCode(mobile);
        // Picks a code that is sure to differ from the real one.
        type(a, mobile, code.equals("000000") ? "111111" : "000000");
        button(a, R.id.submit_button).performClick();
        waitUntil(() -> "短信验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(a.isFinishing());
        assertFalse(AppContext.getInstance().isLogin());

        type(a, mobile, code);
        button(a, R.id.submit_button).performClick();
        waitUntil(AppContext.getInstance()::isLogin);
        // With no product, a successful login starts RecommendProductActivity instead of
        // broadcasting a close.
        Intent next = nextStarted();
        assertEquals(RecommendProductActivity.class.getName(), next.getComponent().getClassName());
        assertNull(sent(CLOSE));
    }

    @Test
    public void loginNeedsBothFieldsAndAValidMobileAndSkipCloses() {
        Activity a = start(-1);
        Button login = button(a, R.id.submit_button);
        type(a, "13973000004", "");
        // Submit is enabled only when both fields are non-empty; the mobile's format is checked on
        // click, not here.
        assertFalse(login.isEnabled());
        type(a, "13973000004", "1234");
        assertTrue(login.isEnabled());
        type(a, "", "1234");
        assertFalse(login.isEnabled());

        button(a, R.id.sms_code_button).performClick();
        // An empty mobile is refused before any code is requested.
        assertEquals("请填写正确的手机号", ShadowToast.getTextOfLatestToast());
        // Resetting means the next assertion cannot pass on the earlier toast.
        ShadowToast.reset();
        type(a, "1397300", "1234");
        login.performClick();
        assertEquals("请填写正确的手机号", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        // A code of spaces counts as empty and disables submit.
        type(a, "13973000004", " ");
        assertFalse(login.isEnabled());
        login.performClick(); // a disabled button's click still reaches the listener
        assertEquals("请填写验证码", ShadowToast.getTextOfLatestToast());
        // No code was ever sent for this mobile, so validation stopped every request.
        assertNull(server.lastSmsCode("13973000004"));

        a.findViewById(R.id.information_skip).performClick();
        assertTrue(a.isFinishing());
        // Skip closes with a broadcast that has no product id, and no one logs in.
        assertFalse(sent(CLOSE).hasExtra("productId"));
        assertFalse(AppContext.getInstance().isLogin());
    }
}
