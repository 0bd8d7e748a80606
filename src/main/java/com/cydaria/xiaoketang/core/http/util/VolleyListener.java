/*
 * Combines Volley's success listener for String responses and its error listener into one callback
 * type.
 */
package com.cydaria.xiaoketang.core.http.util;

import com.android.volley.Response;

public interface VolleyListener extends Response.Listener<String>, Response.ErrorListener{
}
