/*
 * Lists three provider kinds, each paired with a string value equal to its constant name.
 */
package io.elements.pay.model.public_

enum class SupportedPspType(val value: String) {
    STRIPE("STRIPE"),
    ADYEN("ADYEN"),
    BRAINTREE("BRAINTREE");
}
