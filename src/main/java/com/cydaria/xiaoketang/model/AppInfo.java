/*
 * One object serves both directions of the "initial" exchange. The six device fields are only
 * written through setters and read by toMap as request parameters, while appId and key are only
 * read from the answer. toMap builds a HashMap, so its iteration order is not the order of the put
 * calls.
 */
package com.cydaria.xiaoketang.model;

import com.cydaria.xiaoketang.core.http.model.CommonResult;

import java.util.HashMap;
import java.util.Map;

/**
 * The device facts sent by "initial", and its answer: appId and key at the top level.
 */
public class AppInfo extends CommonResult {

    private String deviceType;
    private String uniqueId;
    private String systemName;
    private String systemVersion;
    private String sourceChannel;
    private String productVersion;

    /**
     * Read from the answer only; no setter exists, and the class never assigns it.
     */
    private String appId;
    private String key;

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public void setUniqueId(String uniqueId) {
        this.uniqueId = uniqueId;
    }

    public void setSystemName(String systemName) {
        this.systemName = systemName;
    }

    public void setSystemVersion(String systemVersion) {
        this.systemVersion = systemVersion;
    }

    public void setSourceChannel(String sourceChannel) {
        this.sourceChannel = sourceChannel;
    }

    public void setProductVersion(String productVersion) {
        this.productVersion = productVersion;
    }

    public String getAppId() {
        return appId;
    }

    public String getKey() {
        return key;
    }

    /**
     * The device facts as form parameters; unset ones are left out.
     */
    public Map<String, String> toMap() {
        // For example, with only deviceType and uniqueId set, the map holds exactly those two
        // entries.
        Map<String, String> map = new HashMap<String, String>();
        put(map, "deviceType", deviceType);
        put(map, "uniqueId", uniqueId);
        put(map, "systemName", systemName);
        put(map, "systemVersion", systemVersion);
        put(map, "sourceChannel", sourceChannel);
        put(map, "productVersion", productVersion);
        return map;
    }

    /**
     * Skipping null means no name in the map ever maps to null.
     */
    private static void put(Map<String, String> map, String name, String value) {
        if (value != null) {
            map.put(name, value);
        }
    }
}
