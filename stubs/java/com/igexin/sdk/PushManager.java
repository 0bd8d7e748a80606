// Stand-in for the Getui push SDK's entry point (not served by any registry). Nothing is contacted:
// it remembers the services it was given, whether push is on, and the alias bound to this device
// (read by tests through getBindAlias()).
package com.igexin.sdk;

import android.app.Service;
import android.content.Context;

public class PushManager {

    private static final PushManager INSTANCE = new PushManager();

    private Class<?> pushServiceClass;
    private Class<?> intentServiceClass;
    private boolean pushOn = true;
    private String bindAlias;

    private PushManager() {
    }

    public static PushManager getInstance() {
        return INSTANCE;
    }

    /** Starts the SDK with the app's push service; the application context becomes GTServiceManager.context. */
    public synchronized void initialize(Context context, Class<?> serviceClass) {
        if (context == null) {
            throw new IllegalArgumentException("context is null");
        }
        if (serviceClass != null && !Service.class.isAssignableFrom(serviceClass)) {
            throw new IllegalArgumentException(serviceClass.getName() + " is not a Service");
        }
        GTServiceManager.context = context.getApplicationContext() != null
                ? context.getApplicationContext() : context;
        // This stub only stores the class; the Getui SDK's initialize also starts the push service
        // and connects to its servers.
        pushServiceClass = serviceClass;
    }

    /** The app's service that receives messages; it must extend GTIntentService. */
    public synchronized void registerPushIntentService(Context context, Class<?> intentService) {
        if (context == null) {
            throw new IllegalArgumentException("context is null");
        }
        if (intentService == null || !GTIntentService.class.isAssignableFrom(intentService)) {
            throw new IllegalArgumentException("intent service must extend GTIntentService");
        }
        intentServiceClass = intentService;
    }

    public synchronized void turnOnPush(Context context) {
        pushOn = true;
    }

    public synchronized void turnOffPush(Context context) {
        pushOn = false;
    }

    public synchronized boolean isPushTurnedOn(Context context) {
        return pushOn;
    }

    /** Binds this device to an alias, replacing any earlier one; an empty alias is refused. */
    public synchronized boolean bindAlias(Context context, String alias) {
        if (alias == null || alias.length() == 0) {
            return false;
        }
        // This stub binds the alias at once, whereas the Getui SDK sends the request to its server
        // and reports the result asynchronously.
        bindAlias = alias;
        return true;
    }

    /** Removes the binding only when the given alias is the one bound; returns whether it did. */
    public synchronized boolean unBindAlias(Context context, String alias, boolean isSelf) {
        if (alias == null || !alias.equals(bindAlias)) {
            return false;
        }
        bindAlias = null;
        return true;
    }

    /** The alias bound now, or null. */
    public synchronized String getBindAlias() {
        return bindAlias;
    }

    public synchronized Class<?> getPushServiceClass() {
        return pushServiceClass;
    }

    public synchronized Class<?> getIntentServiceClass() {
        return intentServiceClass;
    }
}
