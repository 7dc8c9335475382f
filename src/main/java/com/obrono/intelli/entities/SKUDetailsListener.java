package com.obrono.intelli.entities;

import com.obrono.intelli.purchase.SkuDetails;

import java.util.Map;

/**
 * Receives the details of store items, or that they could not be had.
 */
public interface SKUDetailsListener {

    void onDetailsSuccess(Map<String, SkuDetails> details);

    void onDetailsFailed();
}
