/*
 * Converts a server image with its order and source into a local Image, and returns null for null
 * input.
 */
package de.elvetec.deerberg_shopping_app.remote.beans;

import de.elvetec.deerberg_shopping_app.local.beans.Image;

public class RemoteImage {

    public int IMAGEORDER;

    public String SRC;

    public static Image toLocalImage(RemoteImage remote) {
        Image image;
        if (remote == null) {
            image = null;
        } else {
            image = new Image();
            image.setOrder(remote.IMAGEORDER);
            image.setSrc(remote.SRC);
        }
        return image;
    }
}
