/*
 * Mutable description of one request. Both what and get must be set before getAction or
 * getRequestObject is called; otherwise those throw IllegalStateException. The body is either the
 * explicit request object or a map built from value and mode. The hidden values travel alongside
 * the request for the caller.
 */
package de.elvetec.deerberg_shopping_app.remote.request;

import de.elvetec.deerberg_shopping_app.Constants;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One request to the JSON API: it goes to /API/&lt;what&gt;/&lt;get&gt; with the request object as
 * its body. The hidden values stay on the client and are handed back to the listener.
 */
public class Params {

    public String what;
    public String get;
    public String value;
    public String mode;
    public Object requestObject;

    private Integer hiddenInt;
    private Object hiddenObj;

    public String getAction() {
        checkState();
        // Example: what "A" and get "B" give "A/B".
        return what + "/" + get;
    }

    /**
     * The request object, or for requests that have none an object of their value and mode.
     */
    public Object getRequestObject() {
        checkState();
        // An explicit request object takes priority, and value and mode are then ignored.
        if (requestObject != null) {
            return requestObject;
        }
        // A LinkedHashMap keeps value before mode in the serialized body. With neither set, the
        // map is empty, not null.
        Map<String, String> body = new LinkedHashMap<String, String>();
        if (value != null) {
            body.put("value", value);
        }
        if (mode != null) {
            body.put("mode", mode);
        }
        return body;
    }

    public Integer getHiddenInt() {
        return hiddenInt;
    }

    public void setHiddenInt(Integer hiddenInt) {
        this.hiddenInt = hiddenInt;
    }

    public Object getHiddenObj() {
        return hiddenObj;
    }

    public void setHiddenObj(Object hiddenObj) {
        this.hiddenObj = hiddenObj;
    }

    private void checkState() {
        if (what == null || get == null) {
            throw new IllegalStateException(Constants.Exceptions.PARAMS_ILLEGAL_STATE);
        }
    }
}
