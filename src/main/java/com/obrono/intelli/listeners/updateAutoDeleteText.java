package com.obrono.intelli.listeners;

import android.content.Context;

/**
 * Told the size that auto delete would free, to show it.
 */
public interface updateAutoDeleteText {

    void updateAutoDeleteSizeText(Context context, long size, boolean containsDocs);
}
