/*
 * Pairs a PSP account with an optional customer id and converts it to and from JSON through
 * SERIALIZER. The Parcel form reuses that JSON: writeToParcel writes the serialized object, and
 * CREATOR is built from the class. A JSONException in either direction is rethrown as
 * ModelSerializationException.
 */
package io.elements.pay.model.public_

import android.os.Parcel
import android.os.Parcelable
import io.elements.pay.exception.runtime.ModelSerializationException
import io.elements.pay.util.JsonUtils
import io.elements.pay.util.ParcelUtils
import io.elements.pay.model.ModelObject
import io.elements.pay.model.ModelUtils
import kotlin.jvm.JvmField
import kotlin.jvm.JvmStatic
import org.json.JSONException
import org.json.JSONObject

data class PspCustomer(
    val pspAccount: PspAccount,
    val customerId: String?
) : ModelObject() {
    companion object {
        private const val PSP_ACCOUNT = "psp_account"
        /**
         * The keys mix snake case and camel case, and both must match the JSON exchanged, so
         * renaming either one changes the wire format.
         */
        private const val CUSTOMER_ID = "customerId"

        @JvmField
        val CREATOR: Parcelable.Creator<PspCustomer> = Creator(PspCustomer::class.java)

        @JvmStatic
        val SERIALIZER: Serializer<PspCustomer> = object : Serializer<PspCustomer> {
            override fun serialize(modelObject: PspCustomer): JSONObject {
                return try {
                    val json = JSONObject()
                    json.putOpt(PSP_ACCOUNT, ModelUtils.serializeOpt(modelObject.pspAccount, PspAccount.SERIALIZER))
                    // putOpt skips a null value, so a null customerId leaves the key out instead
                    // of writing JSON null.
                    json.putOpt(CUSTOMER_ID, modelObject.customerId)
                    json
                } catch (e: JSONException) {
                    throw ModelSerializationException(PspCustomer::class.java, e)
                }
            }

            override fun deserialize(jsonObject: JSONObject): PspCustomer {
                return try {
                    // A missing psp_account object makes getJSONObject throw, so that key is
                    // required. If deserializeOpt returns null, the account falls back to STRIPE
                    // with null as its second argument.
                    PspCustomer(
                        ModelUtils.deserializeOpt(jsonObject.getJSONObject(PSP_ACCOUNT),PspAccount.SERIALIZER) ?: PspAccount(
                            SupportedPspType.STRIPE,
                            null
                        ),
                        JsonUtils.getStringOrNull(jsonObject,CUSTOMER_ID)
                    )
                } catch (e: JSONException) {
                    throw ModelSerializationException(PspCustomer::class.java, e)
                }
            }
        }
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        ParcelUtils.writeJson(dest, PspCustomer.SERIALIZER.serialize(this))
    }
}
