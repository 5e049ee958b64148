/*
 * Checked exception for failed server requests, with constructors for a message, a cause, or both.
 * When only a cause is given, the message is taken from the cause's toString.
 */
package de.elvetec.deerberg_shopping_app.remote;

/**
 * A request to the server failed: no connection, an error status or an unusable answer.
 */
public class RemoteException extends Exception {

    public RemoteException(String message) {
        super(message);
    }

    public RemoteException(Throwable cause) {
        super(cause);
    }

    public RemoteException(String message, Throwable cause) {
        super(message, cause);
    }
}
