package com.obrono.intelligentgallery.entities;

/**
 * The item that stands in the gallery's list for the row that shows a loading error.
 */
public class ErrorViewObject {
}
