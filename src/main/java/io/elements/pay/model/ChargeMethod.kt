/*
 * Sealed choice between charging with a token or a stored method's id.
 */
package io.elements.pay.model

sealed class ChargeMethod {
    class directCharge(val token: String) : ChargeMethod()
    class storedPaymentMethod(val id: String) : ChargeMethod()
}
