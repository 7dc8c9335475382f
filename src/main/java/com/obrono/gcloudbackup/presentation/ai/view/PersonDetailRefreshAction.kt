/*
 * Exposes the view model's refresh as a no-argument callback bound to that instance.
 */
package com.obrono.gcloudbackup.presentation.ai.view

import com.obrono.gcloudbackup.presentation.ai.viewmodel.PersonDetailViewModel

fun PersonDetailRefreshAction(viewModel: PersonDetailViewModel): () -> Unit = viewModel::refresh
