/*
 * Records which supported PSP an account belongs to, along with an optional account id, and
 * converts it to and from JSON under psp_type and account_id. SERIALIZER performs the conversion
 * and wraps JSONException in ModelSerializationException. writeToParcel stores that JSON in the
 * parcel.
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

data class PspAccount (
    val pspType: SupportedPspType,
    val accountId: String?) : ModelObject() {
    companion object {
        private const val PSP_TYPE = "psp_type"
        private const val ACCOUNT_ID = "account_id"

        /**
         * Android uses CREATOR, built by ModelObject.Creator, to rebuild a PspAccount from a
         * parcel.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<PspAccount> = ModelObject.Creator(PspAccount::class.java)

        @JvmStatic
        val SERIALIZER: Serializer<PspAccount> = object : Serializer<PspAccount> {
            override fun serialize(modelObject: PspAccount): JSONObject {
                return JSONObject().apply {
                    try {
                        // The enum's value property is written here, while reading matches against
                        // the enum's constant names.
                        putOpt(PSP_TYPE, modelObject.pspType.value)
                        // A null accountId is left out of the output.
                        putOpt(ACCOUNT_ID, modelObject.accountId)
                    } catch (e: JSONException) {
                        throw ModelSerializationException(PspAccount::class.java, e)
                    }
                }
            }

            override fun deserialize(jsonObject: JSONObject): PspAccount {
                return try {
                    // getString throws when psp_type is absent, so that key is required. Its value
                    // must then match a SupportedPspType constant name exactly, because valueOf is
                    // case-sensitive. On a mismatch valueOf throws IllegalArgumentException, which
                    // the JSONException catch does not wrap.
                    PspAccount(
                        pspType = SupportedPspType.valueOf(jsonObject.getString(PSP_TYPE) ?: "STRIPE"),
                        accountId = JsonUtils.getStringOrNull(jsonObject, ACCOUNT_ID)
                    )
                } catch (e: JSONException) {
                    throw ModelSerializationException(PspAccount::class.java, e)
                }
            }
        }
    }
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Parcelling reuses the JSON form, so the same psp_type rules apply.
        ParcelUtils.writeJson(parcel, SERIALIZER.serialize(this))
    }
}
