// Stand-in for the Getui push SDK's service manager (not served by any registry): holds the
// application context the push SDK was initialised with (set by PushManager.initialize).
package com.igexin.sdk;

import android.content.Context;

public class GTServiceManager {

    /** The application context given to PushManager.initialize; null before that. */
    public static Context context;

    private GTServiceManager() {
    }
}
