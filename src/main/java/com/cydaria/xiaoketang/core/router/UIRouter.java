/*
 * Contract for opening app URIs, held in AppContext as uiBus; what each boolean result means is
 * left to the implementation.
 */
package com.cydaria.xiaoketang.core.router;

import android.net.Uri;

import com.cydaria.xiaoketang.core.listener.CompleteListener;

/**
 * Opens app URIs (web links, screens, login and logout).
 */
public interface UIRouter {

    public boolean openUri(String uri, CompleteListener completeListener);

    public boolean openUri(String uri);

    public boolean openUri(Uri uri, CompleteListener completeListener);

    public boolean verifyUri(Uri uri);
}
