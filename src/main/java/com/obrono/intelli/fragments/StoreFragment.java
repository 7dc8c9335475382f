package com.obrono.intelli.fragments;

/**
 * The store's list of plans.
 */
public class StoreFragment extends BaseStoreFragment {
}
