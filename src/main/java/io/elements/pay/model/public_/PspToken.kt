/*
 * Has the same shape as PspCustomer plus a required token string. SERIALIZER maps all three fields
 * to JSON and back, and writeToParcel stores that JSON in the Parcel. A JSONException in either
 * direction becomes ModelSerializationException.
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

data class PspToken(
    val pspAccount: PspAccount,
    val customerId: String?,
    val token: String
) : ModelObject() {
    companion object {
        private const val PSP_ACCOUNT = "psp_account"
        private const val CUSTOMER_ID = "customerId"
        private const val TOKEN = "token"

        @JvmField
        val CREATOR: Parcelable.Creator<PspToken> = Creator(PspToken::class.java)

        @JvmStatic
        val SERIALIZER: Serializer<PspToken> = object : Serializer<PspToken> {
            override fun serialize(modelObject: PspToken) = try {
                val json = JSONObject()
                json.putOpt(PSP_ACCOUNT, ModelUtils.serializeOpt(modelObject.pspAccount, PspAccount.SERIALIZER))
                // putOpt omits a null customerId, but token is non-null, so it is always written.
                json.putOpt(CUSTOMER_ID, modelObject.customerId)
                json.putOpt(TOKEN, modelObject.token)
                json
            } catch (e: JSONException) {
                throw ModelSerializationException(PspToken::class.java, e)
            }

            override fun deserialize(jsonObject: JSONObject) = try {
                // psp_account and token are required, because getJSONObject and getString throw
                // when either key is absent and the catch turns that into
                // ModelSerializationException. Only customerId may be missing, and it then becomes
                // null. A null from deserializeOpt gives a STRIPE account with null as its second
                // argument.
                PspToken(
                    ModelUtils.deserializeOpt(jsonObject.getJSONObject(PSP_ACCOUNT),PspAccount.SERIALIZER) ?: PspAccount(
                        SupportedPspType.STRIPE,
                        null
                    ),
                    JsonUtils.getStringOrNull(jsonObject,CUSTOMER_ID),
                    jsonObject.getString(TOKEN)
                )
            } catch (e: JSONException) {
                throw ModelSerializationException(PspToken::class.java, e)
            }
        }
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        ParcelUtils.writeJson(dest, PspToken.SERIALIZER.serialize(this))
    }
}
