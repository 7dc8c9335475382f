/*
 * Builds the JSON object for a SocialAuthRequest by hand, so each field's null handling is chosen
 * per key.
 */
package com.obrono.gcloudbackup.data.remote.dto.auth

import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer

import java.lang.reflect.Type

class SocialAuthRequestSerializer : JsonSerializer<SocialAuthRequest> {
    override fun serialize(
        src: SocialAuthRequest,
        typeOfSrc: Type,
        context: JsonSerializationContext,
    ): JsonElement = JsonObject().apply {
        addProperty("provider", src.provider)
        addProperty("code", src.code)
        // redirect_uri and name are left out entirely when null.
        src.redirectUri?.let { addProperty("redirect_uri", it) }
        // The nested name goes through the context, so its own Gson mapping applies.
        src.name?.let { add("name", context.serialize(it)) }
        // device, referralCodeSource and timeZone always get a key, holding an explicit JSON null
        // when absent.
        add("device", src.device?.let { context.serialize(it) } ?: JsonNull.INSTANCE)
        // addProperty returns Unit, which is not null, so the elvis branch runs only when the
        // field itself is null.
        src.referralCodeSource
            ?.let { addProperty("referralCodeSource", it) }
            ?: add("referralCodeSource", JsonNull.INSTANCE)
        src.timeZone
            ?.let { addProperty("timeZone", it) }
            ?: add("timeZone", JsonNull.INSTANCE)
    }
}
