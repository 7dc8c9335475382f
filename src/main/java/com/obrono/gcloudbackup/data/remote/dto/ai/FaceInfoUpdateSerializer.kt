/*
 * Turns a FaceInfoUpdate into a JSON object holding only its non-null fields, so the request
 * carries just the attributes being changed; Gson reaches serialize through the JsonAdapter
 * annotation on the data class.
 */
package com.obrono.gcloudbackup.data.remote.dto.ai

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer

import java.lang.reflect.Type

class FaceInfoUpdateSerializer : JsonSerializer<FaceInfoUpdate> {
    override fun serialize(
        src: FaceInfoUpdate,
        typeOfSrc: Type,
        context: JsonSerializationContext
    ): JsonElement {
        val jsonObject = JsonObject()

        // Only non-null fields are written, so the update stays partial
        src.let {
            it.name?.let { name -> jsonObject.addProperty("name", name) }
            it.relation?.let { relation -> jsonObject.addProperty("relation", relation) }
            it.hidden?.let { hidden -> jsonObject.addProperty("hidden", hidden) }
            // Example: FaceInfoUpdate(hidden = true) yields {"hidden":true}, and an all-null
            // update yields {}.
            it.newPrimaryFileId?.let { newPrimaryFileId ->
                jsonObject.addProperty("new_primary_file_id", newPrimaryFileId)
            }
        }

        return jsonObject
    }
}
