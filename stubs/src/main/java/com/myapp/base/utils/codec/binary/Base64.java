package com.myapp.base.utils.codec.binary;

/**
 * Stand-in for Apache commons-codec's Base64 as repackaged inside the base library
 * (com.myapp.base.utils.codec.binary): the called member only, handed on to the served
 * commons-codec.
 */
public class Base64 {

    public static byte[] decodeBase64(byte[] base64Data) {
        return org.apache.commons.codec.binary.Base64.decodeBase64(base64Data);
    }
}
