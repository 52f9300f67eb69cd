/*
 * Pairs a token string with a flag for vaulting it, and maps both to and from a two-key JSON
 * object that also serves as its parcel payload. ChargeData nests this object under its
 * fidelius_token key by calling SERIALIZER here.
 */
package io.elements.pay.model

import android.os.Parcel
import android.os.Parcelable
import io.elements.pay.exception.runtime.ModelSerializationException
import io.elements.pay.util.ParcelUtils
import org.json.JSONException
import org.json.JSONObject

data class FideliusToken(
    val token: String,
    val shouldVault: Boolean
) : ModelObject() {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        ParcelUtils.writeJson(parcel, SERIALIZER.serialize(this))
    }

    companion object {

        private const val TOKEN = "token"
        private const val SHOULD_VAULT = "should_vault"


        @JvmField
        val CREATOR: Parcelable.Creator<FideliusToken> = Creator(FideliusToken::class.java)
        @JvmStatic
        val SERIALIZER: Serializer<FideliusToken> = object : Serializer<FideliusToken> {
            override fun serialize(modelObject: FideliusToken): JSONObject {
                return JSONObject().apply {
                    try {
                        putOpt(TOKEN, modelObject.token)
                        // Both fields are non-null, so putOpt always writes both keys.
                        putOpt(SHOULD_VAULT, modelObject.shouldVault)
                    } catch (e: JSONException) {
                        throw ModelSerializationException(FideliusToken::class.java, e)
                    }
                }
            }

            override fun deserialize(jsonObject: JSONObject): FideliusToken {
                return try {
                    // Both keys are required: getString or getBoolean throws JSONException on a
                    // missing key, and that error is rethrown as ModelSerializationException.
                    FideliusToken(
                        jsonObject.getString(TOKEN),
                        jsonObject.getBoolean(SHOULD_VAULT)
                    )
                } catch (e: JSONException) {
                    throw ModelSerializationException(FideliusToken::class.java, e)
                }
            }
        }
    }
}
