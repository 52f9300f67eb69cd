/*
 * Wraps the payment method JSON, the setup config and an optional encoded token for a payments
 * setup call, and converts them to and from JSON. Parceling goes through the same serializer,
 * because writeToParcel writes the serialized JSON. JSON errors in either direction surface as
 * ModelSerializationException.
 */
package io.elements.pay.api.request

import android.os.Parcel
import android.os.Parcelable

import io.elements.pay.util.ParcelUtils
import io.elements.pay.util.JsonUtils
import io.elements.pay.exception.runtime.ModelSerializationException
import io.elements.pay.model.ModelObject
import io.elements.pay.model.ModelUtils
import io.elements.pay.model.PaymentsSetupModel

import org.json.JSONException
import org.json.JSONObject

data class PaymentsSetupRequest(val paymentMethodJSON: JSONObject, val config: PaymentsSetupModel, val encodedToken: String?) : ModelObject() {
    public override fun writeToParcel(parcel: Parcel, flags: Int) {
        ParcelUtils.writeJson(parcel, SERIALIZER.serialize(this))
    }

    private class PaymentsSetupSerializer : Serializer<PaymentsSetupRequest> {
        override fun serialize(modelObject: PaymentsSetupRequest): JSONObject {
            val result = JSONObject()

            try {
                result.putOpt(DETAILS, modelObject.paymentMethodJSON)
                // The config is nested as its own JSON object through the model's serializer.
                result.putOpt(CONFIG, ModelUtils.serializeOpt(modelObject.config,
                        PaymentsSetupModel.SERIALIZER))
                // putOpt skips a null value, so a request without an encoded token leaves that key
                // out entirely.
                result.putOpt(ENCODED_TOKEN, modelObject.encodedToken)
                return result
            } catch (jsonException: JSONException) {
                throw ModelSerializationException(PaymentsSetupRequest::class.java, jsonException)
            }

        }

        override fun deserialize(jsonObject: JSONObject): PaymentsSetupRequest {
            try {
                val paymentDetails = jsonObject.getJSONObject(DETAILS)
                // getJSONObject throws JSONException when the config key is missing, so only a
                // null result from deserializeOpt reaches the default below.
                val configModel: PaymentsSetupModel? = ModelUtils.deserializeOpt(jsonObject.getJSONObject(CONFIG),
                        PaymentsSetupModel.SERIALIZER)
                // A null config is replaced by a model built from two empty strings, so the
                // non-null field always holds a value.
                val config = configModel ?: PaymentsSetupModel("", "")
                return PaymentsSetupRequest(paymentDetails, config, JsonUtils.getStringOrNull(jsonObject, ENCODED_TOKEN))
            } catch (jsonException: JSONException) {
                throw ModelSerializationException(PaymentsSetupRequest::class.java, jsonException)
            }

        }
    }

    companion object {
        private const val DETAILS = "payment_method"
        private const val CONFIG = "config"
        private const val ENCODED_TOKEN = "encoded_token"

        @JvmField
        val CREATOR: Parcelable.Creator<PaymentsSetupRequest> = Creator(PaymentsSetupRequest::class.java)

        @JvmStatic
        val SERIALIZER: ModelObject.Serializer<PaymentsSetupRequest> = PaymentsSetupSerializer()
    }
}
