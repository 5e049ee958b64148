/*
 * Stand-in for the ksoap2 library (not served by any registry): a small SOAP 1.1 envelope,
 * written for this app. Only the members the app uses.
 */
package org.ksoap2;

public class SoapEnvelope {

    public static final int VER11 = 110;

    /** The first element of the answer's Body, set by the transport. */
    public Object bodyIn;

    /** The request object, serialized into the Body. */
    public Object bodyOut;

    /** Only SOAP 1.1 is written, whatever the version. */
    public SoapEnvelope(int version) {
    }

    public void setOutputSoapObject(Object soapObject) {
        bodyOut = soapObject;
    }
}
