/*
 * Application entry point: on start it initializes the shared AppContext and installs a
 * HostUIRouter as its UI bus, which the list adapters later use to open links.
 */
package com.cydaria.xiaoketang;

import android.app.Application;

import com.cydaria.xiaoketang.context.HostUIRouter;
import com.cydaria.xiaoketang.core.context.AppContext;

/**
 * The application: sets up the app context first, then hands it the URI router.
 */
public class MainApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        AppContext.init(this);
        // HostUIRouter reads AppContext in its constructor, so it is made after init.
        AppContext.getInstance().setUiBus(new HostUIRouter());
    }
}
