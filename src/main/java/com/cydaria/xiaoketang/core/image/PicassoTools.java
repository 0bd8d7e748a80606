/*
 * Returns Picasso's process-wide instance; Picasso.with builds it on the first call and returns
 * the same one afterwards.
 */
package com.cydaria.xiaoketang.core.image;

import android.content.Context;

import com.squareup.picasso.Picasso;

public class PicassoTools {

    public static Picasso getPicasso(Context context) {
        return Picasso.with(context);
    }
}
