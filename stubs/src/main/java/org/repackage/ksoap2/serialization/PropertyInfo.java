package org.repackage.ksoap2.serialization;

/**
 * Stand-in for ksoap2-android's PropertyInfo (repackaged under org.repackage.ksoap2): the name
 * and value of one property of a SoapObject.
 */
public class PropertyInfo {

    public String name;
    public String namespace;
    public Object value;

    public String getName() {
        return name;
    }

    public Object getValue() {
        return value;
    }
}
