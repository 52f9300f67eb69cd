/*
 * Models a payment card and converts it to and from JSON, and parceling reuses that same JSON
 * form. writeToParcel passes the serializer's output to ParcelUtils.writeJson, and CREATOR is
 * built from the class so the card can be read back. The key constants are shared by serialize and
 * deserialize, so both sides always use the same names.
 */
package io.elements.pay.model.public_

import android.os.Parcel
import android.os.Parcelable
import io.elements.pay.exception.runtime.ModelSerializationException
import io.elements.pay.util.ParcelUtils
import io.elements.pay.util.JsonUtils
import io.elements.pay.model.ModelObject
import kotlin.jvm.JvmField
import org.json.JSONException
import org.json.JSONObject

/**
 * Represents a payment card.
 */
data class ElementsCard(
    val id: String,
    val last4: String? = null,
    val expiryMonth: Int? = null,
    val expiryYear: Int? = null,
    val brand: String? = null,
    val fingerprint: String? = null,
) : ModelObject() {

    /**
     * No field is written to the Parcel directly; only SERIALIZER's JSON is. A field added to the
     * class must therefore also be added to serialize and deserialize to survive parceling.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        ParcelUtils.writeJson(parcel, SERIALIZER.serialize(this))
    }

    companion object {

        private const val ID = "id"
        private const val LAST4 = "last4"
        /**
         * Key names differ from property names: for example, expiryMonth 7 is stored as
         * "exp_month": 7.
         */
        private const val EXPIRY_MONTH = "exp_month"
        private const val EXPIRY_YEAR = "exp_year"
        private const val BRAND = "brand"
        private const val FINGERPRINT = "fingerprint"

        @JvmField
        val CREATOR: Parcelable.Creator<ElementsCard> = Creator(ElementsCard::class.java)

        @JvmStatic
        val SERIALIZER: Serializer<ElementsCard> = object : Serializer<ElementsCard> {
            override fun serialize(modelObject: ElementsCard): JSONObject {
                return JSONObject().apply {
                    try {
                        // putOpt skips null values, so a card with only an id serializes to {"id":
                        // ...} with no other keys.
                        putOpt(ID, modelObject.id)
                        putOpt(LAST4, modelObject.last4)
                        putOpt(EXPIRY_MONTH, modelObject.expiryMonth)
                        putOpt(EXPIRY_YEAR, modelObject.expiryYear)
                        putOpt(BRAND, modelObject.brand)
                        putOpt(FINGERPRINT, modelObject.fingerprint)
                    } catch (jsonException: JSONException) {
                        // A JSON failure is rethrown as ModelSerializationException naming
                        // ElementsCard, with the original exception passed along.
                        throw ModelSerializationException(
                            ElementsCard::class.java,
                            jsonException
                        )
                    }
                }
            }

            override fun deserialize(jsonObject: JSONObject): ElementsCard {
                return try {
                    // getString throws when id is absent, so that key is required; the expiry
                    // keys that serialize leaves out read back as null.
                    ElementsCard(
                        jsonObject.getString(ID),
                        JsonUtils.getStringOrNull(jsonObject, LAST4),
                        JsonUtils.getIntOrNull(jsonObject, EXPIRY_MONTH),
                        JsonUtils.getIntOrNull(jsonObject, EXPIRY_YEAR),
                        JsonUtils.getStringOrNull(jsonObject, BRAND),
                        JsonUtils.getStringOrNull(jsonObject, FINGERPRINT),
                    )
                } catch (jsonException: JSONException) {
                    throw ModelSerializationException(ElementsCard::class.java, jsonException)
                }
            }
        }
    }
}
