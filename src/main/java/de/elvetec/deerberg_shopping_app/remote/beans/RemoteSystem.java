/*
 * Holds a name and value pair as plain public fields.
 */
package de.elvetec.deerberg_shopping_app.remote.beans;

public class RemoteSystem {

    public String name;
    public String value;

}
