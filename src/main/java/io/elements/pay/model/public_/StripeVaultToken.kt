/*
 * Holds a token id and an optional type, and converts them to and from a JSONObject through
 * SERIALIZER. It parcels itself by writing that serialized JSON. The type may be missing from the
 * JSON, but the id must be present for deserialization to succeed.
 */
package io.elements.pay.model.public_

import android.os.Parcel
import android.os.Parcelable
import io.elements.pay.exception.runtime.ModelSerializationException
import io.elements.pay.util.JsonUtils
import io.elements.pay.util.ParcelUtils
import io.elements.pay.model.ModelObject
import kotlin.jvm.JvmField
import kotlin.jvm.JvmStatic
import org.json.JSONException
import org.json.JSONObject

data class StripeVaultToken (val id: String, val type: String?) : ModelObject() {
    companion object {

        /**
         * These key names are shared by serialize and deserialize, so changing one breaks reading
         * JSON written with the other.
         */
        private const val ID = "id"
        private const val TYPE = "type"


        @JvmField val CREATOR: Parcelable.Creator<StripeVaultToken> = ModelObject.Creator(
            StripeVaultToken::class.java)


        @JvmStatic
        val SERIALIZER: Serializer<StripeVaultToken> = object : Serializer<StripeVaultToken> {
            override fun serialize(modelObject: StripeVaultToken): JSONObject {
                val jsonObject = JSONObject()
                try {
                    jsonObject.putOpt(ID, modelObject.id)
                    // putOpt skips a null value, so a token with no type produces JSON that holds
                    // only the id key.
                    jsonObject.putOpt(TYPE, modelObject.type)

                } catch (jsonException: JSONException) {
                    throw ModelSerializationException(StripeVaultToken::class.java, jsonException)
                }

                return jsonObject
            }

            override fun deserialize(jsonObject: JSONObject): StripeVaultToken {
                return try {
                    // getString throws JSONException when the id is missing or null, which the
                    // catch turns into ModelSerializationException.
                    StripeVaultToken(
                        id = jsonObject.getString(ID),
                        type = JsonUtils.getStringOrNull(jsonObject, TYPE),
                    )
                } catch (jsonException: JSONException) {
                    throw ModelSerializationException(StripeVaultToken::class.java, jsonException)
                }
            }

        }
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        ParcelUtils.writeJson(parcel, SERIALIZER.serialize(this))
    }
}
