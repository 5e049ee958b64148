/*
 * Holds an article as received from the server and converts it into a local Product. Images, price
 * and attributes are handed to the matching converter of each Remote bean, and a null article
 * yields null.
 */
package de.elvetec.deerberg_shopping_app.remote.beans;

import de.elvetec.deerberg_shopping_app.local.beans.Attribute;
import de.elvetec.deerberg_shopping_app.local.beans.Image;
import de.elvetec.deerberg_shopping_app.local.beans.Product;

import java.util.ArrayList;
import java.util.List;

public class RemoteArticle {

    public String ARTICLEGROUPID;
    public String ARTICLEID;
    public String HARDFACTS;
    public String SOFTFACTS;
    public String NAME;

    public RemoteImage[] IMAGES;

    public RemotePrice ARTICLEPRICE;

    public RemoteAttribute[] attributes;


    /**
     * Images and attributes are set only when their arrays are non-empty, so a missing or empty
     * array leaves the Product's lists as Product defines them. Null entries inside the arrays
     * pass through and become null elements. The price is always set, and it is null when
     * ARTICLEPRICE is null.
     */
    public static Product toLocalProduct(final RemoteArticle remote) {
        Product product;
        if (remote == null) {
            product = null;
        } else {
            product = new Product();

            product.setId(remote.ARTICLEID);
            product.setGroupId(remote.ARTICLEGROUPID);
            product.setName(remote.NAME);

            product.setSoftFacts(remote.SOFTFACTS);
            product.setHardFacts(remote.HARDFACTS);

            if (remote.IMAGES != null && remote.IMAGES.length > 0) {
                List<Image> images = new ArrayList<Image>(remote.IMAGES.length);
                for (RemoteImage remoteImage : remote.IMAGES) {
                    images.add(RemoteImage.toLocalImage(remoteImage));
                }
                product.setImages(images);
            }

            product.setArticlePrice(RemotePrice.toLocalPrice(remote.ARTICLEPRICE));

            if (remote.attributes != null && remote.attributes.length > 0) {
                List<Attribute> attributes = new ArrayList<Attribute>(remote.attributes.length);
                for (RemoteAttribute remoteAttr : remote.attributes) {
                    attributes.add(RemoteAttribute.toLocalAttribute(remoteAttr));
                }
                product.setAttributes(attributes);
            }

        }
        return product;
    }


}
