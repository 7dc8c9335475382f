/*
 * Maps a sku to a purchase type by its first dot-separated segment. Plan_sub is both the default
 * and the result for a leading "s", so "s.100" and "x.100" both give Plan_sub.
 */
package com.obrono.intelli.purchase;

import com.obrono.intelli.enumerations.Enumeration;

public class PurchaseUtils {
    public static Enumeration.PurchaseType iPlanType(String sku) {
        Enumeration.PurchaseType purchaseType;
        purchaseType = Enumeration.PurchaseType.Plan_sub;
        String[] splitSKU = sku.split("\\.");
        if (splitSKU.length > 0) {
            switch (splitSKU[0]) {
                case "s":
                    purchaseType = Enumeration.PurchaseType.Plan_sub;
                    break;
                default:
                    break;
            }
        }
        return purchaseType;
    }
}
