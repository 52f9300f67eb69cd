/*
 * Applies a Serializer to optional values, where null in gives null out, so optional nested models
 * and lists take one call each.
 */
package io.elements.pay.model

import org.json.JSONArray
import org.json.JSONObject

/**
 * Null-tolerant serialization of nested models and lists of models.
 */
object ModelUtils {
    fun <T> serializeOpt(modelObject: T?, serializer: ModelObject.Serializer<T>): JSONObject? =
        modelObject?.let { serializer.serialize(it) }

    fun <T> deserializeOpt(jsonObject: JSONObject?, serializer: ModelObject.Serializer<T>): T? =
        jsonObject?.let { serializer.deserialize(it) }

    fun <T> serializeOptList(modelList: List<T>?, serializer: ModelObject.Serializer<T>): JSONArray? =
        modelList?.let { list -> JSONArray(list.map { serializer.serialize(it) }) }

    /**
     * Each array element must be a JSON object; otherwise getJSONObject throws JSONException.
     */
    fun <T> deserializeOptList(jsonArray: JSONArray?, serializer: ModelObject.Serializer<T>): List<T>? =
        jsonArray?.let { array -> (0 until array.length()).map { serializer.deserialize(array.getJSONObject(it)) } }
}
