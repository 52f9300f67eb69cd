/*
 * Holds the card details a caller supplies and converts them to and from a JSON object keyed by
 * the wire names below. SERIALIZER handles both directions and wraps any JSONException in
 * ModelSerializationException. writeToParcel hands SERIALIZER's output to ParcelUtils.writeJson,
 * so the parcel and JSON forms cannot drift apart. When reading, only the card number is required;
 * the other four fields go through JsonUtils helpers whose results may be null.
 */
package io.elements.pay.model.public_

import android.os.Parcel
import android.os.Parcelable
import io.elements.pay.exception.runtime.ModelSerializationException
import io.elements.pay.util.JsonUtils
import io.elements.pay.util.ParcelUtils
import io.elements.pay.model.ModelObject
import org.json.JSONException
import org.json.JSONObject

/**
 * The card number is non-null, so serialization always writes the pan key, while each of the four
 * nullable fields may be absent from the output.
 */
data class ElementsCardParams(
    val cardNumber: String,
    val expiryMonth: Int?,
    val expiryYear: Int?,
    val securityCode: String?,
    val holderName: String?
) : ModelObject() {
    companion object {
        /**
         * These are the JSON wire names. Renaming one changes the serialized format and the parcel
         * contents built from it.
         */
        private const val CARD_NUMBER = "pan"
        private const val EXPIRY_MONTH = "exp_month"
        private const val EXPIRY_YEAR = "exp_year"
        private const val SECURITY_CODE = "cvv"
        private const val HOLDER_NAME = "owner_name"

        /**
         * Android calls CREATOR to rebuild instances from a parcel; ModelObject.Creator builds it
         * for this class.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<ElementsCardParams> = ModelObject.Creator(ElementsCardParams::class.java)

        @JvmStatic
        val SERIALIZER: Serializer<ElementsCardParams> = object : Serializer<ElementsCardParams> {
            override fun serialize(modelObject: ElementsCardParams): JSONObject {
                return JSONObject().apply {
                    try {
                        // putOpt skips null values, so a missing expiry, security code or holder
                        // name leaves its key out entirely.
                        putOpt(CARD_NUMBER, modelObject.cardNumber)
                        putOpt(EXPIRY_MONTH, modelObject.expiryMonth)
                        putOpt(EXPIRY_YEAR, modelObject.expiryYear)
                        putOpt(SECURITY_CODE, modelObject.securityCode)
                        putOpt(HOLDER_NAME, modelObject.holderName)
                    } catch (e: JSONException) {
                        throw ModelSerializationException(ElementsCardParams::class.java, e)
                    }
                }
            }

            override fun deserialize(jsonObject: JSONObject): ElementsCardParams {
                return try {
                    // getString throws JSONException when pan is missing, and the catch below
                    // turns that into ModelSerializationException. For example, {"exp_month": 4}
                    // with no pan fails here instead of producing a card.
                    ElementsCardParams(
                        cardNumber = jsonObject.getString(CARD_NUMBER),
                        expiryMonth = JsonUtils.getIntOrNull(jsonObject, EXPIRY_MONTH),
                        expiryYear = JsonUtils.getIntOrNull(jsonObject, EXPIRY_YEAR),
                        securityCode = JsonUtils.getStringOrNull(jsonObject, SECURITY_CODE),
                        holderName = JsonUtils.getStringOrNull(jsonObject, HOLDER_NAME)
                    )
                } catch (e: JSONException) {
                    // Callers therefore see one runtime exception type for bad input, with the
                    // JSONException kept as its cause.
                    throw ModelSerializationException(ElementsCardParams::class.java, e)
                }
            }
        }
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The parcel carries the JSON object from SERIALIZER, so parcelling follows the same key
        // rules as JSON.
        ParcelUtils.writeJson(parcel, SERIALIZER.serialize(this))
    }
}
