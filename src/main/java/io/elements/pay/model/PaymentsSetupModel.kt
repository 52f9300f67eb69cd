/*
 * Carries a return URL and a cancel URL and converts them to and from JSON under return_url and
 * cancel_url. writeToParcel reuses that JSON as the parcel payload. The creator and serializer
 * follow the same pattern as ChargeData, but name the nested ModelObject types in full.
 */
package io.elements.pay.model

import android.os.Parcel
import android.os.Parcelable
import io.elements.pay.exception.runtime.ModelSerializationException
import io.elements.pay.util.ParcelUtils
import org.json.JSONException
import org.json.JSONObject

data class PaymentsSetupModel(
    val returnURL: String,
    val cancelURL: String
) : ModelObject() {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Any field added to the class must also be added to serialize, or it is left out of the
        // parcel.
        ParcelUtils.writeJson(parcel, SERIALIZER.serialize(this))
    }

    companion object {

        private const val RETURN_URL = "return_url"
        private const val CANCEL_URL = "cancel_url"


        @JvmField
        val CREATOR: Parcelable.Creator<PaymentsSetupModel> = ModelObject.Creator(PaymentsSetupModel::class.java)
        @JvmStatic
        val SERIALIZER: ModelObject.Serializer<PaymentsSetupModel> =
            object : ModelObject.Serializer<PaymentsSetupModel> {
                override fun serialize(modelObject: PaymentsSetupModel): JSONObject {
                    return JSONObject().apply {
                        try {
                            putOpt(RETURN_URL, modelObject.returnURL)
                            putOpt(CANCEL_URL, modelObject.cancelURL)
                        } catch (e: JSONException) {
                            throw ModelSerializationException(PaymentsSetupModel::class.java, e)
                        }
                    }
                }

                override fun deserialize(jsonObject: JSONObject): PaymentsSetupModel {
                    return try {
                        // Both URLs are required: a missing key makes getString throw, and the
                        // error is rethrown wrapped with this class.
                        PaymentsSetupModel(
                            jsonObject.getString(RETURN_URL),
                            jsonObject.getString(CANCEL_URL)
                        )
                    } catch (e: JSONException) {
                        throw ModelSerializationException(PaymentsSetupModel::class.java, e)
                    }
                }
            }
    }
}
