/*
 * Writes a payment method as a JSON object holding only its type, and reads any such object back
 * as a GenericPaymentMethod.
 */
package io.elements.pay.components.model.payments.request

import io.elements.pay.model.ModelObject
import org.json.JSONObject

private const val TYPE = "type"

abstract class PaymentMethodDetails {
    abstract val type: String

    companion object {
        @JvmField
        val SERIALIZER: ModelObject.Serializer<PaymentMethodDetails> = object : ModelObject.Serializer<PaymentMethodDetails> {
            override fun serialize(modelObject: PaymentMethodDetails): JSONObject = JSONObject().put(TYPE, modelObject.type)

            // getString throws JSONException when type is absent.
            override fun deserialize(jsonObject: JSONObject): PaymentMethodDetails = GenericPaymentMethod(jsonObject.getString(TYPE))
        }
    }
}
