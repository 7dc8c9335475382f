package com.obrono.gcloudbackup.ai.model

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

/**
 * Top-level delegate keeps one DataStore per process; a second instance on this file fails.
 */
private val Context.aiModelDataStore: DataStore<Preferences> by preferencesDataStore(name = "ai_model_prefs")
