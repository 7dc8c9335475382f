package com.obrono.gcloudbackup.data.remote.dto

import com.google.gson.Gson
import com.google.gson.TypeAdapter
import com.google.gson.TypeAdapterFactory
import com.google.gson.reflect.TypeToken
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter

/**
 * Writes the annotated class without its null fields, even when the Gson in use serializes nulls.
 */
class ExcludeNullsTypeAdapterFactory : TypeAdapterFactory {
    override fun <T> create(gson: Gson, type: TypeToken<T>): TypeAdapter<T> {
        val delegate = gson.getDelegateAdapter(this, type)
        return object : TypeAdapter<T>() {
            override fun write(out: JsonWriter, value: T?) {
                val serializeNulls = out.serializeNulls
                out.serializeNulls = false
                try {
                    delegate.write(out, value)
                } finally {
                    out.serializeNulls = serializeNulls
                }
            }

            override fun read(reader: JsonReader): T = delegate.read(reader)
        }
    }
}
