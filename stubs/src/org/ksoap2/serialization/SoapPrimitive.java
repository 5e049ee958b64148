/*
 * Stand-in for the ksoap2 library (not served by any registry), written for this app: an element
 * of the answer that holds only text.
 */
package org.ksoap2.serialization;

public class SoapPrimitive {

    private final String value;

    /**
     * No namespace or name, unlike ksoap2.
     */
    public SoapPrimitive(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value;
    }
}
