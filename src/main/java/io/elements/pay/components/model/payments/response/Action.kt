/*
 * Turns an action to and from JSON with optional type and url keys, so either may be missing in
 * both directions.
 */
package io.elements.pay.components.model.payments.response

import io.elements.pay.util.JsonUtils
import io.elements.pay.model.ModelObject
import org.json.JSONObject

private const val TYPE = "type"
private const val URL = "url"

/**
 * A step that the payments API asks for, such as a redirect to the URL.
 */
class Action(val type: String?, val url: String?) {
    companion object {
        @JvmField
        val SERIALIZER: ModelObject.Serializer<Action> = object : ModelObject.Serializer<Action> {
            // putOpt leaves a key out when its value is null, so Action(null, null) becomes {}.
            override fun serialize(modelObject: Action): JSONObject =
                JSONObject().putOpt(TYPE, modelObject.type).putOpt(URL, modelObject.url)

            // Absent or JSON-null keys read back as null.
            override fun deserialize(jsonObject: JSONObject): Action =
                Action(JsonUtils.getStringOrNull(jsonObject, TYPE), JsonUtils.getStringOrNull(jsonObject, URL))
        }
    }
}
