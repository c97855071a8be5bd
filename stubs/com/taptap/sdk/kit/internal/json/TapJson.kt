/* Stand-in for the TapTap SDK's JSON helper (no registry serves the SDK): hands on to Gson. */
package com.taptap.sdk.kit.internal.json

import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.google.gson.reflect.TypeToken

object TapJson {
    @PublishedApi
    internal val gson = Gson()

    /** The value the text holds, or null when it is empty or does not parse as a T. */
    inline fun <reified T> decodeFromString(text: String): T? = try {
        gson.fromJson<T>(text, object : TypeToken<T>() {}.type)
    } catch (e: JsonParseException) {
        null
    }

    fun encodeToString(value: Any?): String? = gson.toJson(value)
}
