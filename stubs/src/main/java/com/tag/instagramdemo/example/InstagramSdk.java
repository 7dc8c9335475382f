/*
 * Stand-in for the app's Instagram sign-in module (com.tag.instagramdemo), a local library module
 * of the product that is not in this tree: the request code of its sign-in screen.
 */
package com.tag.instagramdemo.example;

public class InstagramSdk {
    public static final int instagramRequestCode = 1907;
}
