package com.obrono.intelli.managers;

/**
 * Keeps the life event (emoji) tags of the user's photos for the discover page's emoji filters.
 */
public class LifeEmojisManager {
}
