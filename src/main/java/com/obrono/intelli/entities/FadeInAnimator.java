package com.obrono.intelli.entities;

import androidx.recyclerview.widget.DefaultItemAnimator;

/**
 * Fades new items of a list in.
 */
public class FadeInAnimator extends DefaultItemAnimator {
}
