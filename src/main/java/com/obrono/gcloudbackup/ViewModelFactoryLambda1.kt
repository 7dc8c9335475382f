/*
 * Returns the activity's default view model factory, reading it on each invoke rather than
 * capturing it at construction.
 */
package com.obrono.gcloudbackup

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider

class ViewModelFactoryLambda1(
    private val activity: ComponentActivity
) : Function0<ViewModelProvider.Factory> {
    override fun invoke(): ViewModelProvider.Factory = activity.defaultViewModelProviderFactory
}
