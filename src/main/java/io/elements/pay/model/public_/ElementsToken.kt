/*
 * Pairs a list of PSP tokens with the card they belong to and maps the pair to and from JSON under
 * psp_tokens and card. Each list element passes through PspToken.SERIALIZER and the card through
 * ElementsCard.SERIALIZER, by way of ModelUtils helpers. Parcelling stores the same JSON.
 */
package io.elements.pay.model.public_

import android.os.Parcel
import android.os.Parcelable
import io.elements.pay.exception.runtime.ModelSerializationException
import io.elements.pay.util.ParcelUtils
import io.elements.pay.model.ModelObject
import io.elements.pay.model.ModelUtils
import org.json.JSONException
import org.json.JSONObject

data class ElementsToken(
    val pspTokens: List<PspToken>,
    val card: ElementsCard
) : ModelObject() {
    companion object {
        private const val PSP_TOKENS = "psp_tokens"
        private const val CARD = "card"

        /**
         * Android uses CREATOR to recreate this object from a parcel.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<ElementsToken> = ModelObject.Creator(ElementsToken::class.java)

        @JvmStatic
        val SERIALIZER: Serializer<ElementsToken> = object : Serializer<ElementsToken> {
            override fun serialize(modelObject: ElementsToken): JSONObject {
                return JSONObject().apply {
                    try {
                        // putOpt leaves out a key whose serialized value is null.
                        putOpt(PSP_TOKENS, ModelUtils.serializeOptList(modelObject.pspTokens, PspToken.SERIALIZER))
                        putOpt(CARD, ModelUtils.serializeOpt(modelObject.card, ElementsCard.SERIALIZER))
                    } catch (e: JSONException) {
                        throw ModelSerializationException(ElementsToken::class.java, e)
                    }
                }
            }

            override fun deserialize(jsonObject: JSONObject): ElementsToken {
                return try {
                    // getJSONArray and getJSONObject throw JSONException when their key is missing
                    // or holds the wrong type, so both keys must be present. The values after ?:
                    // are used only when the ModelUtils helper itself returns null.
                    ElementsToken(
                        pspTokens = ModelUtils.deserializeOptList(jsonObject.getJSONArray(PSP_TOKENS), PspToken.SERIALIZER) ?: ArrayList(),
                        card = ModelUtils.deserializeOpt(jsonObject.getJSONObject(CARD), ElementsCard.SERIALIZER) ?: ElementsCard("")
                    )
                } catch (e: JSONException) {
                    // A missing psp_tokens or card key therefore reaches the caller as
                    // ModelSerializationException.
                    throw ModelSerializationException(ElementsToken::class.java, e)
                }
            }
        }
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Parcels hold the JSON form from SERIALIZER, so both representations share one format.
        ParcelUtils.writeJson(parcel, SERIALIZER.serialize(this))
    }
}
