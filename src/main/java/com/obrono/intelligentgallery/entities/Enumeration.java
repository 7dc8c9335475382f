package com.obrono.intelligentgallery.entities;

/**
 * The gallery's enumerations.
 */
public class Enumeration {

    /** How the gallery lays out its items. */
    public enum LayoutType {
        GRID, LIST
    }
}
