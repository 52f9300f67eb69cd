/*
 * Carries either a charge token or a raw action JSON string returned by payments setup, and maps
 * it to and from JSON. The two fields act as alternatives: serialize writes only the token when
 * one is set, and deserialize fills exactly one field depending on whether a token is found.
 * Parceling reuses the same serializer.
 */
package io.elements.pay.api.response

import android.os.Parcel
import android.os.Parcelable

import io.elements.pay.util.ParcelUtils
import io.elements.pay.util.JsonUtils
import io.elements.pay.exception.runtime.ModelSerializationException
import io.elements.pay.model.ModelObject

import org.json.JSONException
import org.json.JSONObject

data class PaymentsSetupResponse(val action: String?, var chargeToken: String?) : ModelObject() {

    public override fun writeToParcel(parcel: Parcel, flags: Int) {
        ParcelUtils.writeJson(parcel, SERIALIZER.serialize(this))
    }

    companion object {
        private const val CHARGE_TOKEN = "token"

        @JvmField
        val CREATOR: Parcelable.Creator<PaymentsSetupResponse> = Creator(PaymentsSetupResponse::class.java)

        @JvmStatic
        val SERIALIZER: Serializer<PaymentsSetupResponse> = object : Serializer<PaymentsSetupResponse> {

            override fun serialize(modelObject: PaymentsSetupResponse): JSONObject {
                var result = JSONObject()

                try {
                    // A charge token takes precedence over the raw action JSON
                    if (modelObject.chargeToken != null && result.putOpt(CHARGE_TOKEN, modelObject.chargeToken) != null) {
                        return result
                    }

                    if (modelObject.action != null) {
                        // The action string is parsed as a whole JSON object, and text that is not
                        // a JSON object throws JSONException.
                        result = JSONObject(modelObject.action)
                    }

                    return result
                } catch (jsonException: JSONException) {
                    throw ModelSerializationException(PaymentsSetupResponse::class.java, jsonException)
                }

            }

            override fun deserialize(jsonObject: JSONObject): PaymentsSetupResponse {
                return try {
                    val chargeToken = JsonUtils.getStringOrNull(jsonObject, CHARGE_TOKEN)
                    if (chargeToken != null) {
                        PaymentsSetupResponse(null, chargeToken)
                    } else {
                        // Without a token, the whole incoming object is kept as the action string,
                        // so {"type":"redirect"} becomes the action and chargeToken stays null.
                        PaymentsSetupResponse(jsonObject.toString(), null)
                    }
                } catch (jsonException: JSONException) {
                    throw ModelSerializationException(PaymentsSetupResponse::class.java, jsonException)
                }

            }
        }
    }
}
