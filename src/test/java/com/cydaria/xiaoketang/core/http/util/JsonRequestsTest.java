/*
 * Checks the app's Volley JSON request classes against two servers. The shared test server gives a
 * real object answer, and a local JDK HttpServer serves a fixed array and an HTML body labelled as
 * JSON. A real Volley queue with no cache runs each request. send() clears both holders, enqueues
 * the request, and waits until the success or the error listener fills one. @Before starts the
 * server and the queue, and @After stops both.
 */
package com.cydaria.xiaoketang.core.http.util;

import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.NoCache;
import com.cydaria.xiaoketang.AppTestCase;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.*;

public class JsonRequestsTest extends AppTestCase {

    /**
     * Without a cache, every send goes to the network.
     */
    private final RequestQueue queue = new RequestQueue(new NoCache(), new BasicNetwork(new HurlStack()));
    private HttpServer http;
    /**
     * Hold the latest success value and error; send() clears both first, so a result from an
     * earlier send cannot end the next wait.
     */
    private final AtomicReference<Object> answer = new AtomicReference<>();
    private final AtomicReference<VolleyError> error = new AtomicReference<>();

    @Before
    public void serve() throws Exception {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        serve("/array", "[{\"id\":1},\"第二\"]");
        serve("/html", "<html>出错了</html>");
        http.start();
        queue.start();
    }

    /**
     * Every path answers 200 with a JSON content type, even for HTML, so only parsing can reject a
     * body.
     */
    private void serve(String path, String text) {
        http.createContext(path, ex -> {
            byte[] body = text.getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
    }

    @After
    public void stop() {
        queue.stop();
        http.stop(0);
    }

    private String local(String path) {
        return "http://127.0.0.1:" + http.getAddress().getPort() + path;
    }

    private void send(boolean array, String url) {
        answer.set(null);
        error.set(null);
        Request<?> request = array
                ? new JsonArrayRequest(Request.Method.GET, url, null, answer::set, error::set)
                : new JsonObjectRequest(Request.Method.GET, url, null, answer::set, error::set);
        queue.add(request);
        waitUntil(() -> answer.get() != null || error.get() != null);
    }

    @Test
    public void readsAnObjectFromTheServer() throws Exception {
        send(false, server.getUrl() + "/i/constants/get");
        JSONObject object = (JSONObject) answer.get();
        assertEquals("sms", object.getJSONObject("ret").getString("defaultLogin"));
    }

    @Test
    public void readsAnArrayAndRefusesOtherBodies() throws Exception {
        send(true, local("/array"));
        JSONArray array = (JSONArray) answer.get();
        assertEquals(2, array.length());
        assertEquals(1, array.getJSONObject(0).getInt("id"));
        assertEquals("第二", array.getString(1));

        // An object body read by the array request must fail as a ParseError.
        send(true, server.getUrl() + "/i/constants/get");
        assertTrue(error.get() instanceof ParseError);
        // The HTML body under a JSON header must also fail as a ParseError.
        send(false, local("/html"));
        assertTrue(error.get() instanceof ParseError);
    }
}
