/*
 * Stand-in for AdColony 2.x's AdColonyAd (com.jirbo.adcolony, not served): an ad that is never
 * shown (no fill).
 */
package com.jirbo.adcolony;

public class AdColonyAd {
    public boolean shown() {
        return false;
    }

    public boolean noFill() {
        return true;
    }
}
