/*
 * Class built through injection, keeping a GetSelectedDataSelectionsUseCase as a private property.
 */
package com.obrono.gcloudbackup.domain.usecase

import com.obrono.gcloudbackup.domain.usecase.dataselection.GetSelectedDataSelectionsUseCase
import javax.inject.Inject

class CheckSelectedDataPermissionsUseCase @Inject constructor(
    private val getSelectedDataSelectionsUseCase: GetSelectedDataSelectionsUseCase
)
