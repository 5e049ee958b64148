/*
 * Holds a single integer figure identifier from the server.
 */
package de.elvetec.deerberg_shopping_app.remote.beans;

public class RemoteFigure {

    public int FIGUREID;

}
