/*
 * Stand-in for the ksoap2 library (not served by any registry), written for this app: an element
 * with named properties, in a request or in an answer.
 */
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

public class SoapObject {

    private final String namespace;
    private final String name;
    private final List<PropertyInfo> properties = new ArrayList<PropertyInfo>();

    public SoapObject(String namespace, String name) {
        this.namespace = namespace;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public String getNamespace() {
        return namespace;
    }

    public List<PropertyInfo> getProperties() {
        return properties;
    }

    public SoapObject addProperty(PropertyInfo propertyInfo) {
        properties.add(propertyInfo);
        return this;
    }

    public SoapObject addProperty(String name, Object value) {
        PropertyInfo info = new PropertyInfo();
        info.setName(name);
        info.setValue(value);
        return addProperty(info);
    }

    public Object getPropertySafely(String name, Object defaultThing) {
        for (PropertyInfo info : properties) {
            if (name.equals(info.name)) {
                return info.value;
            }
        }
        return defaultThing;
    }

    public String getPropertyAsString(String name) {
        Object value = getPropertySafely(name, null);
        // A property that exists but holds null is reported here as illegal, like a missing one,
        // while ksoap2 calls toString on the null value and throws NullPointerException.
        if (value == null) {
            throw new RuntimeException("illegal property: " + name);
        }
        return value.toString();
    }
}
