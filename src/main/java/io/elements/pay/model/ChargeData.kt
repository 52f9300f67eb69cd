/*
 * Holds the fields of a charge request and converts them to and from JSON under snake_case keys.
 * Writing to a parcel goes through the same JSON serializer, so the parcel payload and the JSON
 * form share one key set. The optional token is nested as its own JSON object through
 * FideliusToken's serializer. A JSONException in either direction is rethrown as
 * ModelSerializationException tagged with this class.
 */
package io.elements.pay.model

import android.os.Parcel
import android.os.Parcelable
import io.elements.pay.exception.runtime.ModelSerializationException
import io.elements.pay.util.JsonUtils
import io.elements.pay.util.ParcelUtils
import org.json.JSONException
import org.json.JSONObject

data class ChargeData(
    val amount: Int,
    val currency: String,
    val fundingSource: String?,
    val fideliusToken: FideliusToken?,
    val capture: Boolean,
    val customerId: String,
    val description: String,
    val referenceId: String
) : ModelObject() {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Writes the whole object as one JSON payload rather than field by field, so any key added
        // to SERIALIZER is carried in the parcel too.
        ParcelUtils.writeJson(parcel, SERIALIZER.serialize(this))
    }

    companion object {

        private const val AMOUNT = "amount"
        private const val CURRENCY = "currency"
        private const val FUNDING_SOURCE = "funding_source"
        private const val FIDELIUS_TOKEN = "fidelius_token"
        private const val CAPTURE = "capture"
        private const val CUSTOMER_ID = "customer_id"
        private const val DESCRIPTION = "description"
        private const val REFERENCE_ID = "reference_id"


        @JvmField
        val CREATOR: Parcelable.Creator<ChargeData> = Creator(ChargeData::class.java)
        @JvmStatic
        val SERIALIZER: Serializer<ChargeData> = object : Serializer<ChargeData> {
            override fun serialize(modelObject: ChargeData): JSONObject {
                return JSONObject().apply {
                    try {
                        putOpt(AMOUNT, modelObject.amount)
                        putOpt(CURRENCY, modelObject.currency)
                        // putOpt skips a null value, so a charge without a funding source has no
                        // funding_source key at all rather than a JSON null.
                        putOpt(FUNDING_SOURCE, modelObject.fundingSource)
                        putOpt(
                            FIDELIUS_TOKEN,
                            ModelUtils.serializeOpt(modelObject.fideliusToken, FideliusToken.SERIALIZER)
                        )
                        putOpt(CAPTURE, modelObject.capture)
                        putOpt(CUSTOMER_ID, modelObject.customerId)
                        putOpt(DESCRIPTION, modelObject.description)
                        putOpt(REFERENCE_ID, modelObject.referenceId)
                    } catch (e: JSONException) {
                        throw ModelSerializationException(ChargeData::class.java, e)
                    }
                }
            }

            override fun deserialize(jsonObject: JSONObject): ChargeData {
                return try {
                    // Required keys are read with get methods, which throw JSONException when a
                    // key is missing, so an absent amount, currency, capture, customer_id,
                    // description or reference_id fails the whole parse. For fidelius_token,
                    // optJSONObject yields null when the key is missing or holds no object, and
                    // that null goes on to ModelUtils.deserializeOpt.
                    ChargeData(
                        jsonObject.getInt(AMOUNT),
                        jsonObject.getString(CURRENCY),
                        JsonUtils.getStringOrNull(jsonObject, FUNDING_SOURCE),
                        ModelUtils.deserializeOpt(jsonObject.optJSONObject(FIDELIUS_TOKEN), FideliusToken.SERIALIZER),
                        jsonObject.getBoolean(CAPTURE),
                        jsonObject.getString(CUSTOMER_ID),
                        jsonObject.getString(DESCRIPTION),
                        jsonObject.getString(REFERENCE_ID)
                    )
                } catch (e: JSONException) {
                    throw ModelSerializationException(ChargeData::class.java, e)
                }
            }
        }
    }
}
