/*
 * Converts a server option into a local Option by copying order, id, name, image and path.
 */
package de.elvetec.deerberg_shopping_app.remote.beans;

import de.elvetec.deerberg_shopping_app.local.beans.Option;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class RemoteOption {


    public int order;
    public String id;
    public String name;
    public String image;

    public String[] path;

    public static Option toLocalOption(RemoteOption remote) {
        Option option;
        if (remote == null) {
            option = null;
        } else {
            option = new Option();
            option.setOrder(remote.order);
            option.setId(remote.id);
            option.setName(remote.name);
            option.setImage(remote.image);

            // The path array is copied into a new ArrayList, so the Option gets a growable list
            // that is independent of the array. A null array leaves the path unset, and an empty
            // array gives an empty list.
            if (remote.path != null) {
                List<String> pathList = new ArrayList<String>(remote.path.length);
                pathList.addAll(Arrays.asList(remote.path));
                option.setPath(pathList);
            }
        }
        return option;
    }


}
