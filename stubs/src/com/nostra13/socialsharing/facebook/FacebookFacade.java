/*
 * Stand-in for the social sharing library (not served by any registry), written for this app. It
 * is a stand-in for Facebook's sign-in and posting: sign-in always succeeds, and posts are kept
 * here instead of being sent.
 */
package com.nostra13.socialsharing.facebook;

import android.app.Activity;

import com.nostra13.socialsharing.common.AuthListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class FacebookFacade {

    /** Every post published, each as {message, link, linkName, linkDescription, pictureUrl}. */
    public static final List<String[]> posts = new CopyOnWriteArrayList<String[]>();

    private boolean authorized;

    public FacebookFacade(Activity context, String appId) {
    }

    public boolean isAuthorized() {
        return authorized;
    }

    public void authorize(AuthListener listener) {
        authorized = true;
        FacebookEvents.onAuthSucceed();
        listener.onAuthSucceed();
    }

    public void publishMessage(String message, String link, String linkName, String linkDescription, String pictureUrl) {
        if (authorized) {
            posts.add(new String[]{message, link, linkName, linkDescription, pictureUrl});
        }
        FacebookEvents.onPostPublished(authorized);
    }
}
