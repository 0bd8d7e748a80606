/*
 * Shared HTTP plumbing of the controllers. Subclasses build a CommonRequest with the get, post,
 * bytes or encrypt helpers and pass it to sendRequest. sendRequest rewrites the URL, appends the
 * query for GETs and queues an ApiRequest on one process-wide Volley queue. Every answer, error
 * status or network failure becomes a CommonResult of the caller's result class, tagged with the
 * request's controller variables. That result goes through complete(), which unlocks and then
 * dispatches to onComplete or onError. The lock hooks do nothing here and are overridden by paging
 * controllers.
 */
package com.cydaria.xiaoketang.controller.base;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.NoCache;
import com.android.volley.toolbox.StringRequest;
import com.cydaria.xiaoketang.core.context.AppContext;
import com.cydaria.xiaoketang.core.http.model.CommonRequest;
import com.cydaria.xiaoketang.core.http.model.CommonResult;
import com.cydaria.xiaoketang.core.listener.CompleteListener;
import com.cydaria.xiaoketang.core.listener.ServiceListener;
import com.cydaria.xiaoketang.core.util.EncryptUtil;
import com.cydaria.xiaoketang.core.util.JsonUtil;
import com.cydaria.xiaoketang.core.util.LoggerUtil;
import com.cydaria.xiaoketang.core.util.StringUtils;
import com.cydaria.xiaoketang.core.util.ViewUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

/**
 * Base of the controllers: builds requests, sends them with Volley and hands every answer to
 * complete(), which calls onComplete on success (retCode 0) and onError otherwise.
 */
public abstract class BaseController implements ServiceListener {

    /**
     * When set (like http://127.0.0.1:18080), every API request goes there in place of the scheme
     * and host its URL names.
     */
    public static final String SERVER_PROPERTY = "xiaoketang.server";

    /**
     * The retCode given to results filled in locally when no usable answer exists, whether the
     * network failed or the body could not be read.
     */
    public static final int NETWORK_ERROR_CODE = -1;
    private static final String NETWORK_ERROR_DESC = "网络异常，请稍后再试";
    private static final String DATA_ERROR_DESC = "数据异常，请稍后再试";
    /**
     * One attempt with a 15 second timeout; the retry policy in ApiRequest allows no retries.
     */
    private static final int TIMEOUT_MS = 15000;

    /**
     * Static, so all controllers share one queue and the context it was made for. Both fields are
     * read and written only inside the class lock in getRequestQueue.
     */
    private static RequestQueue requestQueue;
    private static Context requestQueueContext;

    /**
     * Optional: when it is null, failures still show a toast but no one else is told.
     */
    protected CompleteListener completeListener;

    public void setCompleteListener(CompleteListener completeListener) {
        this.completeListener = completeListener;
    }

    protected abstract void onComplete(CommonResult result, String action);

    protected abstract Context getContext();

    /**
     * A failed answer: toasts its retDesc, then tells the listener.
     */
    protected void onError(CommonResult result, String action) {
        ViewUtils.showToast(result.getRetDesc());
        if (completeListener != null) {
            completeListener.onError(result, action);
        }
    }

    @Override
    public boolean lockRequest() {
        return false;
    }

    @Override
    public void unlockRequest() {
    }

    @Override
    public void complete(CommonResult result, String action) {
        // Unlocking runs before dispatch, so the lock is already released when onComplete or
        // onError runs.
        unlockRequest();
        if (result.success()) {
            onComplete(result, action);
        } else {
            onError(result, action);
        }
    }

    /**
     * GET with params ("a=1&b=2") as the query.
     */
    protected CommonRequest getRequest(String action, String params) {
        return CommonRequest.get(action, params);
    }

    /**
     * A GET with a null action. The action is the value later handed to complete() and to the
     * listener.
     */
    protected CommonRequest getRequest(String params) {
        return getRequest(null, params);
    }

    /**
     * POST of params as a form.
     */
    protected CommonRequest postRequest(String action, Map<String, String> params) {
        return CommonRequest.postForm(action, params);
    }

    protected CommonRequest postRequest(Map<String, String> params) {
        return postRequest(null, params);
    }

    /**
     * POST of the file's bytes.
     */
    protected CommonRequest postBytesRequest(String action, File file) {
        byte[] body;
        try {
            body = readFile(file);
        } catch (IOException e) {
            LoggerUtil.error("read " + file, e);
            body = new byte[0];
        }
        return CommonRequest.postBytes(action, body);
    }

    /**
     * POST of one form field, data: the params as "k=v&..." encrypted with the cached app key.
     */
    protected CommonRequest encryptRequest(String action, Map<String, Object> params) {
        Map<String, String> form = new HashMap<String, String>();
        form.put("data", EncryptUtil.encryptParameters(AppContext.getInstance().getCachedAppKey(), params));
        return CommonRequest.postForm(action, form);
    }

    /**
     * Sends the request. The answer is read into an object of resultObject's class, gets the
     * request's controller variables and goes to complete() on the main thread.
     */
    protected void sendRequest(final CommonRequest request, String url, final CommonResult resultObject) {
        // The override server is applied before the query is appended, so the original path
        // survives the rewrite and the query is added after it.
        String requestUrl = rewriteUrl(url);
        int method = Request.Method.POST;
        if (request.getType() == CommonRequest.GET) {
            method = Request.Method.GET;
            String query = encodeQuery(request.getQueryParams());
            if (query.length() > 0) {
                // Joins with & when the URL already has a query. For example, a URL ending in
                // list?x=1 with params pageNo=2 ends in list?x=1&pageNo=2, while one ending in
                // list ends in list?pageNo=2.
                requestUrl += (requestUrl.indexOf('?') >= 0 ? "&" : "?") + query;
            }
        }
        LoggerUtil.debug("request " + request.getAction() + " " + requestUrl);

        ApiRequest apiRequest = new ApiRequest(method, requestUrl, request, new Response.Listener<String>() {
            @Override
            public void onResponse(String body) {
                CommonResult result = parse(body, resultObject);
                // A body that does not deserialize into the result class is reported with the same
                // retCode as a network failure, but with the data-error text.
                if (result == null) {
                    // The caller's resultObject itself is filled in and passed on, so one object
                    // should not serve two requests in flight.
                    result = resultObject;
                    result.setRetCode(NETWORK_ERROR_CODE);
                    result.setRetDesc(DATA_ERROR_DESC);
                }
                // Controller variables travel on the result, so complete() in subclasses can tell,
                // for instance, whether this was a load-more request.
                result.setControllerVariables(request.getControllerVariables());
                complete(result, request.getAction());
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LoggerUtil.error("request " + request.getAction() + " failed", error);
                CommonResult result = null;
                // An error status with an answer of the server keeps the server's retDesc.
                if (error.networkResponse != null && error.networkResponse.data != null) {
                    result = parse(bodyOf(error.networkResponse), resultObject);
                    // An error body that parses with a success retCode is dropped, so an HTTP
                    // failure status never reaches onComplete.
                    if (result != null && result.success()) {
                        result = null;
                    }
                }
                // Timeouts, connection failures and error statuses without a readable failure body
                // all end here with NETWORK_ERROR_CODE.
                if (result == null) {
                    result = resultObject;
                    result.setRetCode(NETWORK_ERROR_CODE);
                    result.setRetDesc(NETWORK_ERROR_DESC);
                }
                result.setControllerVariables(request.getControllerVariables());
                complete(result, request.getAction());
            }
        });
        // Volley delivers its callbacks on the main thread, which is where complete() and the
        // toast in onError run.
        getRequestQueue().add(apiRequest);
    }

    /**
     * Any exception from deserializing yields null, so callers fall back to a locally filled error
     * result. A parsed result has the runtime class of resultObject.
     */
    private static CommonResult parse(String body, CommonResult resultObject) {
        try {
            return JsonUtil.getInstance().deserialize(body, resultObject.getClass());
        } catch (Exception e) {
            LoggerUtil.error("parse answer", e);
            return null;
        }
    }

    /**
     * The body as text: UTF-8 unless the answer names its charset.
     */
    private static String bodyOf(NetworkResponse response) {
        // An unknown or unsupported charset name makes Charset.forName throw, and the catch falls
        // back to UTF-8. For example, a header naming a misspelled charset still decodes as UTF-8.
        String charset = HttpHeaderParser.parseCharset(response.headers, "UTF-8");
        try {
            return new String(response.data, Charset.forName(charset));
        } catch (Exception e) {
            return new String(response.data, Charset.forName("UTF-8"));
        }
    }

    /**
     * Replaces the scheme and host (and port) of url with the xiaoketang.server property, when set.
     */
    static String rewriteUrl(String url) {
        // The system property is read on every call, so setting or clearing it affects later
        // requests without a restart.
        String server = System.getProperty(SERVER_PROPERTY);
        if (StringUtils.isBlank(server) || url == null) {
            return url;
        }
        int schemeEnd = url.indexOf("://");
        if (schemeEnd < 0) {
            return url;
        }
        // The path starts at the first slash after the host, so the query stays with it. A URL
        // with nothing after the host becomes the bare server. Trailing slashes of the server are
        // stripped so the path's own slash is not doubled.
        int pathStart = url.indexOf('/', schemeEnd + 3);
        String path = pathStart < 0 ? "" : url.substring(pathStart);
        server = server.trim();
        while (server.endsWith("/")) {
            server = server.substring(0, server.length() - 1);
        }
        return server + path;
    }

    /**
     * "a=1&b=x y" to "a=1&b=x+y": names and values URL-encoded, empty pieces dropped.
     */
    private static String encodeQuery(String params) {
        if (StringUtils.isBlank(params)) {
            return "";
        }
        StringBuilder query = new StringBuilder();
        // Each pair is split at its first =, so a value may itself contain =. For example,
        // token=a=b encodes as token=a%3Db, and a bare name such as flag is encoded with no =. A
        // literal & inside a value cannot be sent this way, because the input is split on & before
        // encoding.
        for (String pair : params.split("&")) {
            if (pair.length() == 0) {
                continue;
            }
            if (query.length() > 0) {
                query.append('&');
            }
            int equals = pair.indexOf('=');
            if (equals < 0) {
                query.append(encode(pair));
            } else {
                query.append(encode(pair.substring(0, equals))).append('=')
                        .append(encode(pair.substring(equals + 1)));
            }
        }
        return query.toString();
    }

    private static String encode(String text) {
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return text;
        }
    }

    /**
     * Reads the whole file into memory in 8 KB chunks. The stream is closed even when reading
     * fails, and the IOException is passed up to postBytesRequest.
     */
    private static byte[] readFile(File file) throws IOException {
        InputStream input = new FileInputStream(file);
        try {
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int count;
            while ((count = input.read(buffer)) != -1) {
                output.write(buffer, 0, count);
            }
            return output.toByteArray();
        } finally {
            input.close();
        }
    }

    /**
     * One queue for the whole app, made again when the application context changes.
     */
    private RequestQueue getRequestQueue() {
        // The context held by AppContext is preferred. The subclass's application context is used
        // only when AppContext is missing or holds no context.
        Context context = AppContext.getInstance() != null ? AppContext.getInstance().getContext() : null;
        if (context == null) {
            context = getContext().getApplicationContext();
        }
        synchronized (BaseController.class) {
            // Contexts are compared by identity, so a different context object stops the old queue
            // and starts a new one.
            if (requestQueue == null || requestQueueContext != context) {
                if (requestQueue != null) {
                    requestQueue.stop();
                }
                // Built like Volley.newRequestQueue, without its pre-Gingerbread HttpClient path;
                // answers are never cached.
                requestQueue = new RequestQueue(new NoCache(), new BasicNetwork(new HurlStack()));
                requestQueue.start();
                requestQueueContext = context;
            }
            return requestQueue;
        }
    }

    /**
     * A request carrying the appId and token headers, sent as a GET, a form POST or a bytes POST.
     */
    private static class ApiRequest extends StringRequest {

        private final CommonRequest request;

        ApiRequest(int method, String url, CommonRequest request, Response.Listener<String> listener,
                   Response.ErrorListener errorListener) {
            super(method, url, listener, errorListener);
            this.request = request;
            setShouldCache(false);
            // Zero retries: a request that timed out is not sent again, and the error reaches the
            // caller after one 15 second attempt.
            setRetryPolicy(new DefaultRetryPolicy(TIMEOUT_MS, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        }

        @Override
        public Map<String, String> getHeaders() throws AuthFailureError {
            // The headers are built when Volley sends the request, from the values cached at that
            // moment. A missing appId or token is sent as an empty header rather than left out.
            Map<String, String> headers = new HashMap<String, String>();
            String appId = AppContext.getInstance().getCachedAppId();
            String token = AppContext.getInstance().getCachedLoginToken();
            headers.put("appId", appId == null ? "" : appId);
            headers.put("token", token == null ? "" : token);
            return headers;
        }

        @Override
        protected Map<String, String> getParams() throws AuthFailureError {
            // Only form POSTs have params. Volley's default getBody is empty when params are null,
            // and byte POSTs supply their own body through getBody below.
            if (request.getType() != CommonRequest.POST_FORM || request.getFormParams() == null) {
                return null;
            }
            // Volley refuses null names and values, so unset parameters are left out.
            Map<String, String> params = new HashMap<String, String>();
            for (Map.Entry<String, String> entry : request.getFormParams().entrySet()) {
                if (entry.getKey() != null && entry.getValue() != null) {
                    params.put(entry.getKey(), entry.getValue());
                }
            }
            return params;
        }

        @Override
        public String getBodyContentType() {
            if (request.getType() == CommonRequest.POST_BYTES) {
                return "application/octet-stream";
            }
            return super.getBodyContentType();
        }

        @Override
        public byte[] getBody() throws AuthFailureError {
            if (request.getType() == CommonRequest.POST_BYTES) {
                return request.getBody();
            }
            return super.getBody();
        }

        @Override
        protected Response<String> parseNetworkResponse(NetworkResponse response) {
            // Decodes with bodyOf, so success and error bodies follow the same charset rule. Cache
            // headers are parsed, but caching is off for both the queue and the request.
            return Response.success(bodyOf(response), HttpHeaderParser.parseCacheHeaders(response));
        }
    }
}
