/*
 * Static facts about this install; getChannel and getVersion come from build constants, and
 * getDeviceId needs AppContext.init to have run first.
 */
package com.cydaria.xiaoketang.core.device;

import android.content.Context;
import android.provider.Settings;

import com.cydaria.xiaoketang.BuildConfig;
import com.cydaria.xiaoketang.core.context.AppContext;
import com.cydaria.xiaoketang.core.util.StringUtils;

import java.util.UUID;

/**
 * Facts about this install: channel, device id and version.
 */
public class Repository {

    private static final String KEY_DEVICE_ID = "deviceId";

    public static String getChannel() {
        return BuildConfig.FLAVOR;
    }

    public static String getVersion() {
        return BuildConfig.VERSION_NAME;
    }

    /**
     * ANDROID_ID when the system has one, else a random id made once and kept in preferences.
     */
    public static String getDeviceId() {
        AppContext appContext = AppContext.getInstance();
        Context context = appContext.getContext();
        String deviceId = null;
        // Any failure while reading the system id falls through to the stored fallback.
        try {
            deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            deviceId = null;
        }
        // A blank system id is treated the same as a missing one.
        if (StringUtils.isNotBlank(deviceId)) {
            return deviceId;
        }
        deviceId = appContext.getPreference(KEY_DEVICE_ID);
        // The first call without a usable system id stores a random UUID, and later calls return
        // that same value until the app data is cleared.
        if (StringUtils.isBlank(deviceId)) {
            deviceId = UUID.randomUUID().toString();
            appContext.setPreference(KEY_DEVICE_ID, deviceId);
        }
        return deviceId;
    }
}
