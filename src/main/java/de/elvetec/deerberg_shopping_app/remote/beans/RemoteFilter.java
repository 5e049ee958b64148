/*
 * Converts a server filter attribute into a local Filter node whose children are built from its
 * options by RemoteFilterOption.
 */
package de.elvetec.deerberg_shopping_app.remote.beans;

import de.elvetec.deerberg_shopping_app.local.beans.Filter;

import java.util.ArrayList;
import java.util.List;

public class RemoteFilter {

    public String ATTRIBUTEID;
    public String ATTRIBUTENAME;

    public RemoteFilterOption[] ATTRIBUTEOPTIONS;


    /**
     * The top-level node gets a null id and a count of 0. Each option is converted with this node
     * as its parent, and the children list is set only when there is at least one option.
     */
    public static Filter toLocalFilter(RemoteFilter remote, Filter parent) {
        Filter localFilter;
        if (remote == null) {
            localFilter = null;
        } else {
            localFilter = new Filter();
            localFilter.setId(null);

            localFilter.setName(remote.ATTRIBUTENAME);
            localFilter.setCount(0);

            localFilter.setParent(parent);

            if (remote.ATTRIBUTEOPTIONS != null && remote.ATTRIBUTEOPTIONS.length > 0) {
                final List<Filter> children = new ArrayList<Filter>(remote.ATTRIBUTEOPTIONS.length);
                for (int i = 0; i < remote.ATTRIBUTEOPTIONS.length; i++) {
                    children.add(RemoteFilterOption.toLocalFilter(remote.ATTRIBUTEOPTIONS[i], localFilter));
                }

                localFilter.setChildren(children);
            }

        }
        return localFilter;
    }


}
