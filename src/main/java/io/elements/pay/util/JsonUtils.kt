/*
 * Reads optional JSON values, mapping an absent key and an explicit JSON null alike to Kotlin
 * null.
 */
package io.elements.pay.util

import org.json.JSONObject

object JsonUtils {
    /**
     * The string at key, or null when the key is absent or null.
     */
    fun getStringOrNull(jsonObject: JSONObject, key: String): String? =
        if (jsonObject.isNull(key)) null else jsonObject.getString(key)

    /**
     * The int at key, or null when the key is absent or null.
     */
    fun getIntOrNull(jsonObject: JSONObject, key: String): Int? =
        if (jsonObject.isNull(key)) null else jsonObject.getInt(key)
}
