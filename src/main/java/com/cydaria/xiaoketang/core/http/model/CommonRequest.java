/*
 * Fixed description of one call, apart from its variable map: each static factory sets the action,
 * the send type and only the payload field for that type, leaving the other two null. Variables
 * added here can be attached to the answer through CommonResult.setControllerVariables and read
 * back there.
 */
package com.cydaria.xiaoketang.core.http.model;

import java.util.HashMap;
import java.util.Map;

/**
 * One request of a controller: its action name, how it is sent (GET with a query, POST of a form,
 * POST of bytes) and the controller variables that come back on the result.
 */
public class CommonRequest {

    /**
     * The value of getType, which tells which of queryParams, formParams or body holds the
     * payload.
     */
    public static final int GET = 0;
    public static final int POST_FORM = 1;
    public static final int POST_BYTES = 2;

    private String action;
    private int type;
    private String queryParams;
    private Map<String, String> formParams;
    private byte[] body;
    /**
     * A later add under the same name replaces the earlier value, and getControllerVariables
     * returns this same map, not a copy.
     */
    private Map<String, Object> controllerVariables = new HashMap<String, Object>();

    private CommonRequest(String action, int type) {
        this.action = action;
        this.type = type;
    }

    public static CommonRequest get(String action, String queryParams) {
        CommonRequest request = new CommonRequest(action, GET);
        request.queryParams = queryParams;
        return request;
    }

    public static CommonRequest postForm(String action, Map<String, String> formParams) {
        CommonRequest request = new CommonRequest(action, POST_FORM);
        request.formParams = formParams;
        return request;
    }

    public static CommonRequest postBytes(String action, byte[] body) {
        CommonRequest request = new CommonRequest(action, POST_BYTES);
        request.body = body;
        return request;
    }

    /**
     * Keeps a value that the result of this request carries back to the controller.
     */
    public CommonRequest addControllerVariable(String name, Object value) {
        // Returns this so calls chain, as in postForm(...).addControllerVariable("a",
        // true).addControllerVariable("b", 1).
        controllerVariables.put(name, value);
        return this;
    }

    public Map<String, Object> getControllerVariables() {
        return controllerVariables;
    }

    public String getAction() {
        return action;
    }

    public int getType() {
        return type;
    }

    public String getQueryParams() {
        return queryParams;
    }

    public Map<String, String> getFormParams() {
        return formParams;
    }

    public byte[] getBody() {
        return body;
    }
}
