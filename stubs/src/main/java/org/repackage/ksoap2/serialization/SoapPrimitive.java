package org.repackage.ksoap2.serialization;

/**
 * Stand-in for ksoap2-android's SoapPrimitive (repackaged under org.repackage.ksoap2): the text of
 * an element that has no child elements.
 */
public class SoapPrimitive {

    private final String namespace;
    private final String name;
    private final String value;

    public SoapPrimitive(String namespace, String name, String value) {
        this.namespace = namespace;
        this.name = name;
        this.value = value;
    }

    public String getNamespace() {
        return namespace;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return value;
    }
}
