/*
 * Base for tests that need a real account. register creates one by posting straight to the
 * server's SMS and register endpoints, without going through the app. login then signs in through
 * LoginController and waits for the session, so subclasses call register first and login second.
 * startedClass names the activity in the next started intent, and post is the raw HTTP helper the
 * others use.
 */
package com.cydaria.xiaoketang.activity.user;

import com.cydaria.xiaoketang.AppTestCase;
import com.cydaria.xiaoketang.controller.user.LoginController;
import com.cydaria.xiaoketang.core.context.AppContext;

import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** Tests with accounts: fresh mobiles registered on the server stand-in, logins through the app. */
public abstract class AccountCase extends AppTestCase {

    /**
     * Seeded from the clock in microseconds modulo 90,000,000, so separate runs start at different
     * mobiles; register takes and increments it. Example: next = 1234567 gives 13901234567.
     */
    private static long next = System.nanoTime() / 1000 % 90000000;

    /** A fresh mobile registered with this password. */
    protected static String register(String password) throws Exception {
        String mobile = "139" + String.format("%08d", next++);
        post("/i/sms/send", "type=register&mobile=" + mobile, null);
        // post reads the whole reply before returning, so the code from the send above is already
        // stored.
        post("/i/user/register", "mobile=" + mobile + "&password=" + password + "&smsCode=" + server.lastSmsCode(mobile), null);
        return mobile;
    }

    protected static void login(String mobile, String password) {
        new LoginController(RuntimeEnvironment.getApplication()).login(mobile, password);
        // Returns only once AppContext reports a session.
        waitUntil(() -> AppContext.getInstance().isLogin());
    }

    protected static String startedClass() {
        return nextStarted().getComponent().getClassName();
    }

    /** Posts a form, or with a token an image, straight to the server stand-in; returns its answer. */
    protected static String post(String path, Object body, String token) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.getUrl() + path).openConnection();
        c.setDoOutput(true);
        // A token switches the body type from form fields to an image; the token header is set in
        // both cases.
        c.setRequestProperty("Content-Type", token == null ? "application/x-www-form-urlencoded" : "image/png");
        c.setRequestProperty("token", token);
        try (OutputStream out = c.getOutputStream()) {
            // String bodies are sent as UTF-8; any other body must be a byte array or the cast
            // fails.
            out.write(body instanceof String ? ((String) body).getBytes(StandardCharsets.UTF_8) : (byte[]) body);
        }
        // Reading the response waits for the reply, which is returned decoded as UTF-8.
        return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }
}
