/*
 * Converts a server attribute into a local Attribute by copying name, allValuesName and id and
 * converting its option through RemoteOption. Null input gives null, and a null option gives a
 * null Option.
 */
package de.elvetec.deerberg_shopping_app.remote.beans;

import de.elvetec.deerberg_shopping_app.local.beans.Attribute;

public class RemoteAttribute {

    public String id;
    public String name;
    public String allValuesName;

    public RemoteOption option;



    public static Attribute toLocalAttribute(final RemoteAttribute remote) {
        Attribute attr;
        if (remote == null) {
            attr = null;
        } else {
            attr = new Attribute();
            attr.setName(remote.name);
            attr.setAllValuesName(remote.allValuesName);
            attr.setId(remote.id);

            attr.setOption(RemoteOption.toLocalOption(remote.option));
        }
        return attr;
    }


}
