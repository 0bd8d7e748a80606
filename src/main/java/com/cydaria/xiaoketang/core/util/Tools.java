/*
 * Small static helpers for URI query strings, empty strings and bitmap bytes.
 */
package com.cydaria.xiaoketang.core.util;

import android.graphics.Bitmap;
import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;

public class Tools {

    /**
     * The query parameters of the URI, decoded; a repeated name keeps its first value.
     */
    public static HashMap<String, String> parseParams(Uri uri) {
        HashMap<String, String> params = new HashMap<String, String>();
        // getQueryParameterNames throws on opaque URIs such as mailto:x, so those URIs and null
        // give an empty map.
        if (uri == null || uri.isOpaque()) {
            return params;
        }
        for (String name : uri.getQueryParameterNames()) {
            // getQueryParameter returns the first decoded value, so "?a=1&a=2" gives a=1.
            params.put(name, uri.getQueryParameter(name));
        }
        return params;
    }

    public static boolean isEmpty(String str) {
        // Unlike StringUtils.isBlank, this does not trim, so " " is not empty here.
        return str == null || str.length() == 0;
    }

    /**
     * The bitmap as PNG bytes; recycles it afterwards when needRecycle is true.
     */
    public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // PNG is lossless and ignores the quality 100; recycle runs after compress, so the caller
        // cannot use the bitmap afterwards.
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        if (needRecycle) {
            bmp.recycle();
        }
        return output.toByteArray();
    }
}
