package com.obrono.gcloudbackup.presentation

import android.app.Application
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.test.core.app.ApplicationProvider
import java.io.File
import java.lang.reflect.Proxy
import java.nio.file.Files
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.runBlocking

/**
 * Builds [type] for a view model test through its widest public constructor, as the app's
 * injection would: a type in [given] gets that object, a Context the test application, an
 * interface a proxy that fails when called, and any other class is built the same way.
 */
@Suppress("UNCHECKED_CAST")
fun <T> build(type: Class<T>, given: Map<Class<*>, Any> = emptyMap()): T {
    given[type]?.let { return it as T }
    if (type.isAssignableFrom(Application::class.java)) {
        return ApplicationProvider.getApplicationContext<Application>() as T
    }
    if (type.isInterface) return fake(type) { name, _ -> throw UnsupportedOperationException("${type.simpleName}.$name") }
    val constructor = type.constructors.maxByOrNull { it.parameterCount } ?: error("no public constructor: $type")
    return constructor.newInstance(*constructor.parameterTypes.map { build(it, given) }.toTypedArray()) as T
}

/** An object of interface [type] whose calls go to [answer] (method name, arguments). */
@Suppress("UNCHECKED_CAST")
fun <T> fake(type: Class<T>, answer: (String, List<Any?>) -> Any?): T =
    Proxy.newProxyInstance(type.classLoader, arrayOf(type)) { proxy, method, args ->
        val list = args.orEmpty().filter { it !is Continuation<*> }
        when (method.name) {
            "toString" -> "fake ${type.simpleName}"
            "hashCode" -> System.identityHashCode(proxy)
            "equals" -> proxy === list.firstOrNull()
            else -> answer(method.name, list)
        }
    } as T

/**
 * A preferences store in a fresh file holding [values], as the app's settings would. It reads
 * and writes in the calling thread, so a view model's reads finish before the call returns.
 */
fun testPreferences(vararg values: Pair<String, Any>): DataStore<Preferences> {
    val dir = Files.createTempDirectory("prefs").toFile()
    val store = PreferenceDataStoreFactory.create(scope = CoroutineScope(Dispatchers.Unconfined + SupervisorJob())) {
        File(dir, "t.preferences_pb")
    }
    runBlocking {
        store.edit { prefs ->
            values.forEach { (key, value) ->
                if (value is Int) prefs[intPreferencesKey(key)] = value
                else prefs[stringPreferencesKey(key)] = value.toString()
            }
        }
    }
    return store
}
