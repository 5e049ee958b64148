/*
 * Tells the push receiver which intent service to start by reading that service's class name from
 * a string resource.
 */
package com.google.android.gcm;

import android.content.Context;

import de.elvetec.deerberg_shopping_app.R;

public class GCMReceiver extends GCMBroadcastReceiver {

    @Override
    protected String getGCMIntentServiceClassName(Context context) {
        // The name comes from a resource, so switching the service means editing that string
        // rather than this code.
        return context.getString(R.string.gcm_service_class);
    }
}
