/*
 * Carries one device key and a flag for whether to subscribe or unsubscribe the device.
 */
package com.google.android.gcm;

public class SubscribeRequest {
    /**
     * Both fields are public so Jackson serializes them as JSON keys; register sends true and
     * unregister sends false.
     */
    public String deviceKey;
    public boolean subscribe;

    public SubscribeRequest(String deviceKey, boolean subscribe) {
        this.deviceKey = deviceKey;
        this.subscribe = subscribe;
    }
}
