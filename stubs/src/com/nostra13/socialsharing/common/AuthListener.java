/*
 * Stand-in for the social sharing library (not served by any registry), written for this app.
 */
package com.nostra13.socialsharing.common;

public interface AuthListener {

    void onAuthSucceed();

    void onAuthFail(String error);
}
