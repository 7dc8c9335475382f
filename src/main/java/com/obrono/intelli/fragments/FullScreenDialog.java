/*
 * Empty DialogFragment subclass with no behaviour of its own.
 */
package com.obrono.intelli.fragments;

import androidx.fragment.app.DialogFragment;

public class FullScreenDialog extends DialogFragment {
}
