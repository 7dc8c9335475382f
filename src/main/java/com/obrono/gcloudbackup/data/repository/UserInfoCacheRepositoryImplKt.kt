/*
 * Declares the "user_info_cache" preferences DataStore once at file level through the
 * preferencesDataStore delegate, so it is reached as a Context extension.
 */
@file:JvmName("UserInfoCacheRepositoryImplKt")

package com.obrono.gcloudbackup.data.repository

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

internal val Context.userInfoCacheDataStore: DataStore<Preferences> by preferencesDataStore(name = "user_info_cache")
