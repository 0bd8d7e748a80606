/*
 * Wraps one default Gson with no custom adapters, shared by all callers through getInstance.
 */
package com.cydaria.xiaoketang.core.util;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

import java.lang.reflect.Type;

/**
 * JSON through one shared Gson.
 */
public class JsonUtil {

    private static final JsonUtil instance = new JsonUtil();

    /**
     * A Gson instance is thread-safe, so this one serves every thread.
     */
    private final Gson gson = new Gson();

    public static JsonUtil getInstance() {
        return instance;
    }

    public String serialize(Object object) {
        return gson.toJson(object);
    }

    public <T> T deserialize(String json, Class<T> clazz) {
        return gson.fromJson(json, clazz);
    }

    /**
     * Converts an already parsed tree, so CommonResult reads parts of ret without turning them
     * back into text.
     */
    public <T> T deserialize(JsonElement json, Type type) {
        return gson.fromJson(json, type);
    }
}
