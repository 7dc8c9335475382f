/*
 * Two store tabs, one for each billing period: monthly and yearly.
 */
package com.obrono.gcloudbackup.presentation.store.viewmodel

enum class StoreTab { MONTHLY, YEARLY }
