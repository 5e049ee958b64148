/*
 * Hands out increasing int ids from one shared counter that starts at 1 and is incremented
 * atomically.
 */
package de.elvetec.deerberg_shopping_app.ui.menu;

import java.util.concurrent.atomic.AtomicInteger;

public class ViewId {
    private static ViewId INSTANCE = new ViewId();
    private AtomicInteger seq = new AtomicInteger(0);

    private ViewId() {

    }

    public int getUniqueId() {
        return seq.incrementAndGet();
    }

    public static ViewId getInstance() {
        return INSTANCE;
    }
}
