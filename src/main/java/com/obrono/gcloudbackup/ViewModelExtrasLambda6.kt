/*
 * Supplies view model CreationExtras, taking them from the optional producer when one exists.
 */
package com.obrono.gcloudbackup

import androidx.activity.ComponentActivity
import androidx.lifecycle.viewmodel.CreationExtras

class ViewModelExtrasLambda6(
    private val extrasProducer: Function0<CreationExtras>?,
    private val activity: ComponentActivity
) : Function0<CreationExtras> {
    /**
     * A null extrasProducer falls back to the activity's defaultViewModelCreationExtras.
     */
    override fun invoke(): CreationExtras =
        extrasProducer?.invoke() ?: activity.defaultViewModelCreationExtras
}
