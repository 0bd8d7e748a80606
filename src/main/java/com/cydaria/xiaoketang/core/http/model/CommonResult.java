/*
 * Gson-mapped server answer: retCode and retDesc are read directly, while ret stays a raw
 * JsonElement until a getter reads part of it on demand through JsonUtil. The request's variables
 * are attached afterwards with setControllerVariables and read with getBooleanControllerVariable.
 */
package com.cydaria.xiaoketang.core.http.model;

import com.cydaria.xiaoketang.core.util.JsonUtil;
import com.cydaria.xiaoketang.core.util.LoggerUtil;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * An answer of the server: {"retCode": 0, "retDesc": "...", "ret": ...}. Subclasses add fields
 * that stand at the top level of the answer.
 */
public class CommonResult {

    private int retCode;
    private String retDesc;
    private JsonElement ret;
    /** Not part of the answer: the variables of the request that made this result. */
    private transient Map<String, Object> controllerVariables;

    public int getRetCode() {
        return retCode;
    }

    public void setRetCode(int retCode) {
        this.retCode = retCode;
    }

    public String getRetDesc() {
        return retDesc;
    }

    public void setRetDesc(String retDesc) {
        this.retDesc = retDesc;
    }

    public boolean success() {
        // An answer without retCode leaves the int at 0, which counts as success here.
        return retCode == 0;
    }

    /**
     * The whole ret: a JSON string, number or boolean as its text (a temp token, for example),
     * an object or array as its JsonElement, and null when absent.
     */
    public Object getRet() {
        if (ret == null || ret.isJsonNull()) {
            return null;
        }
        if (ret.isJsonPrimitive()) {
            // A number 12 comes back as "12" and true as "true", always as a String.
            return ret.getAsString();
        }
        return ret;
    }

    /**
     * The value under key in the ret object, read as clazz; null when missing or unreadable.
     */
    public <T> T getRet(String key, Class<T> clazz) {
        return readRet(key, clazz);
    }

    /**
     * The array under key in the ret object, read as a listClass (List.class) of elementClass;
     * null when missing or unreadable.
     */
    public <E> List<E> getRet(String key, Class<?> listClass, Class<E> elementClass) {
        // getParameterized(List.class, String.class) builds the type List<String>, which Gson
        // needs to create elements of the given class instead of maps.
        return readRet(key, TypeToken.getParameterized(listClass, elementClass).getType());
    }

    private <T> T readRet(String key, Type type) {
        // An array or primitive ret has no keys, so every keyed read of it gives null.
        if (ret == null || !ret.isJsonObject()) {
            return null;
        }
        JsonElement value = ((JsonObject) ret).get(key);
        if (value == null || value.isJsonNull()) {
            return null;
        }
        try {
            // The result is cast unchecked to T; a Gson failure, such as a string where an object
            // is expected, is logged and turned into null.
            return JsonUtil.getInstance().deserialize(value, type);
        } catch (Exception e) {
            LoggerUtil.error("read ret " + key, e);
            return null;
        }
    }

    public void setControllerVariables(Map<String, Object> controllerVariables) {
        this.controllerVariables = controllerVariables;
    }

    /**
     * A boolean variable of the request; defaultValue when it is missing or not a boolean.
     */
    public boolean getBooleanControllerVariable(String name, boolean defaultValue) {
        if (controllerVariables == null) {
            return defaultValue;
        }
        Object value = controllerVariables.get(name);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof String) {
            // Any string other than "true", in any case, gives false rather than defaultValue:
            // with a default of true, "yes" yields false.
            return Boolean.parseBoolean((String) value);
        }
        return defaultValue;
    }
}
