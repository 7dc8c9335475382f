/*
 * Stand-in for AdColony 2.x's AdColonyV4VCReward (com.jirbo.adcolony, not served): never earned.
 */
package com.jirbo.adcolony;

public class AdColonyV4VCReward {
    public boolean success() {
        return false;
    }

    public int amount() {
        return 0;
    }
}
