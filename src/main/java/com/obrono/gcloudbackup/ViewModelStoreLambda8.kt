/*
 * Each invoke reads the activity's current viewModelStore instead of storing it ahead of time.
 */
package com.obrono.gcloudbackup

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStore

class ViewModelStoreLambda8(
    private val activity: ComponentActivity
) : Function0<ViewModelStore> {
    override fun invoke(): ViewModelStore = activity.viewModelStore
}
