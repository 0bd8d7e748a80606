/*
 * Checks that the constants query stores the server's default login type in preferences and
 * reports to its listener. The first test uses the shared test server. The second starts a local
 * JDK HttpServer on a free loopback port and points the xiaoketang.server system property at it,
 * so the controller sends there. It swaps the answer text between calls through a one-element
 * array. The finally block restores the property and stops the server so later tests reach the
 * shared server again.
 */
package com.cydaria.xiaoketang.controller.common;

import com.cydaria.xiaoketang.AppTestCase;
import com.cydaria.xiaoketang.BuildConfig;
import com.cydaria.xiaoketang.core.context.AppContext;
import com.cydaria.xiaoketang.core.http.model.CommonResult;
import com.cydaria.xiaoketang.core.listener.CompleteListener;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

public class ConstantsControllerTest extends AppTestCase {

    private static AppContext app() {
        return AppContext.getInstance();
    }

    private static void query() {
        new ConstantsController(RuntimeEnvironment.getApplication()).queryConstants();
    }

    @Test
    public void storesTheServersDefaultLoginTypeAndTellsItsListener() {
        // A one-element array lets the anonymous listener store the result, and the test waits
        // until it is set.
        CommonResult[] answered = {null};
        new ConstantsController(RuntimeEnvironment.getApplication(), new CompleteListener() {
            @Override
            public void onComplete(CommonResult result, String action) {
                answered[0] = result;
            }

            @Override
            public void onError(CommonResult result, String action) {
            }
        }).queryConstants();
        waitUntil(() -> answered[0] != null);
        assertEquals("sms", app().getPreference("defaultLoginType"));
    }

    @Test
    public void sendsTheChannelAndKeepsTheTypeOnAFailedAnswer() throws Exception {
        List<String> queries = new ArrayList<>();
        String[] answer = {"{\"retCode\":0,\"retDesc\":\"\",\"ret\":{\"defaultLogin\":\"password\"}}"};
        // Port 0 lets the system pick a free port, which is read back through getAddress().
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", ex -> {
            // Records the path and query of each request so the first one can be checked for the
            // channel parameter.
            queries.add(ex.getRequestURI().getPath() + "?" + ex.getRequestURI().getQuery());
            byte[] body = answer[0].getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        http.start();
        System.setProperty("xiaoketang.server", "http://127.0.0.1:" + http.getAddress().getPort());
        try {
            query();
            waitUntil(() -> "password".equals(app().getPreference("defaultLoginType")));
            // The query path carries the build flavour as the channel.
            assertEquals("/i/constants/get?channel=" + BuildConfig.FLAVOR, queries.get(0));

            // With a non-zero retCode, the controller shows retDesc as a toast and leaves the
            // stored type unchanged.
            answer[0] = "{\"retCode\":500,\"retDesc\":\"渠道无效\"}";
            query();
            waitUntil(() -> "渠道无效".equals(ShadowToast.getTextOfLatestToast()));
            assertEquals("password", app().getPreference("defaultLoginType"));
        } finally {
            System.setProperty("xiaoketang.server", server.getUrl());
            http.stop(0);
        }
    }
}
