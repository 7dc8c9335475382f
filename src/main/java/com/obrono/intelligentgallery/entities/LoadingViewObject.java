package com.obrono.intelligentgallery.entities;

/**
 * The item that stands in the gallery's list for the row that shows "loading more".
 */
public class LoadingViewObject {
}
