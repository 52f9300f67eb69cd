/*
 * Pairs an optional ElementsToken with an optional fallback StripeVaultToken and moves the pair to
 * and from JSON, handing each nested token to its own SERIALIZER through ModelUtils. serialize and
 * deserialize rely on the same key constants. writeToParcel stores the serialized JSON in the
 * parcel, so the JSON shape is also the parcel format. Both fields are nullable, so a VaultToken
 * holding neither token can be represented.
 */
package io.elements.pay.model.public_

import android.os.Parcel
import android.os.Parcelable
import io.elements.pay.exception.runtime.ModelSerializationException
import io.elements.pay.util.ParcelUtils
import io.elements.pay.model.ModelObject
import io.elements.pay.model.ModelUtils
import kotlin.jvm.JvmField
import kotlin.jvm.JvmStatic
import org.json.JSONException
import org.json.JSONObject

data class VaultToken(
    val elementsToken: ElementsToken?,
    val fallbackStripToken: StripeVaultToken?,
) :
    ModelObject() {
    companion object {

        /**
         * Keys are matched exactly, case included; JSON whose keys differ reads both tokens as
         * absent rather than failing.
         */
        private const val ELEMENTS_TOKEN = "elements_Token"
        private const val STRIPE_TOKEN = "stripe_token"

        @JvmField val CREATOR: Parcelable.Creator<VaultToken> = ModelObject.Creator(
            VaultToken::class.java)


        @JvmStatic
        val SERIALIZER: Serializer<VaultToken> = object : Serializer<VaultToken> {
            override fun serialize(modelObject: VaultToken): JSONObject {
                val jsonObject = JSONObject()
                try {
                    // putOpt drops the key whenever the serialized value is null, leaving no entry
                    // in the JSON.
                    jsonObject.putOpt(
                        ELEMENTS_TOKEN,
                        ModelUtils.serializeOpt(
                            modelObject.elementsToken,
                            ElementsToken.SERIALIZER
                        )
                    )

                    jsonObject.putOpt(
                        STRIPE_TOKEN,
                        ModelUtils.serializeOpt(
                            modelObject.fallbackStripToken,
                            StripeVaultToken.SERIALIZER
                        )
                    )

                } catch (jsonException: JSONException) {
                    throw ModelSerializationException(VaultToken::class.java, jsonException)
                }

                return jsonObject
            }

            override fun deserialize(jsonObject: JSONObject): VaultToken {
                // optJSONObject returns null both when a key is missing and when its value is not
                // a JSON object, so a non-object entry is read as an absent token instead of
                // raising an error.
                return try {
                    // Either token may be absent, since serialize skips null values
                    VaultToken(
                        elementsToken = ModelUtils.deserializeOpt(
                            jsonObject.optJSONObject(ELEMENTS_TOKEN),
                            ElementsToken.SERIALIZER
                        ),
                        fallbackStripToken = ModelUtils.deserializeOpt(
                            jsonObject.optJSONObject(STRIPE_TOKEN),
                            StripeVaultToken.SERIALIZER
                        )
                    )
                } catch (jsonException: JSONException) {
                    throw ModelSerializationException(VaultToken::class.java, jsonException)
                }
            }

        }
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        ParcelUtils.writeJson(parcel, SERIALIZER.serialize(this))
    }
}
