package io.elements.pay.components.model.payments.request

/**
 * A payment method known by its type alone, such as "paypal".
 */
class GenericPaymentMethod(override val type: String) : PaymentMethodDetails()
