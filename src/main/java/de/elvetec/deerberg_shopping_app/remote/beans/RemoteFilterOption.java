/*
 * Converts a server filter option and its nested options into a tree of local Filter nodes, each
 * linked to its parent.
 */
package de.elvetec.deerberg_shopping_app.remote.beans;

import de.elvetec.deerberg_shopping_app.local.beans.Filter;

import java.util.ArrayList;
import java.util.List;

public class RemoteFilterOption {

    public String ID;
    public String ATTRIBUTEID;

    public String PARENT;

    public String NAME;
    public String ATTRIBUTENAME;
    public int COUNT;

    public String IMAGE;

    public RemoteFilterOption[] child;


    /**
     * ATTRIBUTEID becomes the node's root id. IMAGE is copied only when it is non-empty, so an
     * empty string leaves the Filter's image unchanged. The recursion passes the new node as
     * parent to each child, a null child becomes a null list entry, and children are set only for
     * a non-empty array.
     */
    public static Filter toLocalFilter(RemoteFilterOption remote, Filter parent) {
        Filter localFilter;
        if (remote == null) {
            localFilter = null;
        } else {
            localFilter = new Filter();
            localFilter.setId(remote.ID);

            localFilter.setRootId(remote.ATTRIBUTEID);

            localFilter.setName(remote.NAME);
            localFilter.setCount(remote.COUNT);

            if (remote.IMAGE != null && remote.IMAGE.length() > 0) {
                localFilter.setImage(remote.IMAGE);
            }

            localFilter.setParent(parent);

            if (remote.child != null && remote.child.length > 0) {
                final List<Filter> children = new ArrayList<Filter>(remote.child.length);
                for (int i = 0; i < remote.child.length; i++) {
                    children.add(RemoteFilterOption.toLocalFilter(remote.child[i], localFilter));
                }

                localFilter.setChildren(children);
            }


        }
        return localFilter;
    }


}
