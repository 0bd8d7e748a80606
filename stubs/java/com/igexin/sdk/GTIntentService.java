// Stand-in for the Getui push SDK's intent-service base class (not served by any registry): the
// app's push intent service extends it; the stand-in delivers nothing, so handling is a no-op.
package com.igexin.sdk;

import android.app.IntentService;
import android.content.Intent;

public abstract class GTIntentService extends IntentService {

    public GTIntentService() {
        super("GTIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
    }
}
