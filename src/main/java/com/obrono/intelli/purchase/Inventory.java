package com.obrono.intelli.purchase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The purchases and item details that the store returned.
 */
public class Inventory {

    public Map<String, SkuDetails> mSkuMap = new HashMap<>();
    public Map<String, Purchase> mPurchaseMap = new HashMap<>();

    public List<Purchase> getAllPurchases() {
        return new ArrayList<>(mPurchaseMap.values());
    }
}
