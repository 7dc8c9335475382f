/*
 * Declares AdHasBeenLoaded, an empty class with no fields or methods.
 */
package com.obrono.timeline;

public class AdHasBeenLoaded
{
}
