/*
 * Stand-in for the social sharing library (not served by any registry), written for this app:
 * the listeners told of every sign-in and post.
 */
package com.nostra13.socialsharing.facebook;

import com.nostra13.socialsharing.common.AuthListener;
import com.nostra13.socialsharing.common.PostListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class FacebookEvents {

    private static final List<AuthListener> authListeners = new CopyOnWriteArrayList<AuthListener>();
    private static final List<PostListener> postListeners = new CopyOnWriteArrayList<PostListener>();

    private FacebookEvents() {
    }

    public static void addAuthListener(AuthListener listener) {
        authListeners.add(listener);
    }

    public static void removeAuthListener(AuthListener listener) {
        authListeners.remove(listener);
    }

    public static void addPostListener(PostListener listener) {
        postListeners.add(listener);
    }

    public static void removePostListener(PostListener listener) {
        postListeners.remove(listener);
    }

    static void onAuthSucceed() {
        for (AuthListener listener : authListeners) {
            listener.onAuthSucceed();
        }
    }

    static void onPostPublished(boolean published) {
        for (PostListener listener : postListeners) {
            if (published) {
                listener.onPostPublished();
            } else {
                listener.onPostPublishingFailed();
            }
        }
    }
}
