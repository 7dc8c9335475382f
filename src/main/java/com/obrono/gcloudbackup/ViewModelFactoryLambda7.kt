/*
 * Yields the activity's default ViewModelProvider.Factory, fetched fresh from the activity
 * whenever this is invoked.
 */
package com.obrono.gcloudbackup

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider

class ViewModelFactoryLambda7(
    private val activity: ComponentActivity
) : Function0<ViewModelProvider.Factory> {
    override fun invoke(): ViewModelProvider.Factory = activity.defaultViewModelProviderFactory
}
