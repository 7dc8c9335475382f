package com.obrono.intelli.entities;

/**
 * One category's part of the dashboard usage bar: its share of the used space and its colour.
 */
public class DashboardStatProgressItem {

    public float progressItemPercentage;
    public int color;
}
