/*
 * Snapshot of the screen size taken at construction; it does not follow later rotation or
 * resizing, which is why AppContext builds a new one on each call.
 */
package com.cydaria.xiaoketang.core.context;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Screen size of the device, in pixels.
 */
public class DeviceInfo {

    private int widthPixels;
    private int heightPixels;

    public DeviceInfo(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        widthPixels = metrics.widthPixels;
        heightPixels = metrics.heightPixels;
    }

    public int getWidthPixels() {
        return widthPixels;
    }

    public int getHeightPixels() {
        return heightPixels;
    }
}
