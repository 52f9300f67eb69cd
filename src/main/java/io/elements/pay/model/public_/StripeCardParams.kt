/*
 * Holds raw card fields plus an optional billing name, address and currency, and flattens them
 * into a string-keyed map of request parameters in which null entries are dropped. @Parcelize
 * generates the Parcel code from the constructor properties.
 */
package io.elements.pay.model.public_

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class StripeCardParams(
    internal var number: String,
    internal var expMonth: Int,
    internal var expYear: Int,
    internal var cvc: String? = null,
    var name: String? = null,
    var address: AddressParams? = null,
    var currency: String? = null
) : Parcelable {

    private companion object {
        private const val PARAM_NUMBER = "number"
        private const val PARAM_EXP_MONTH = "exp_month"
        private const val PARAM_EXP_YEAR = "exp_year"
        private const val PARAM_CVC = "cvc"
        private const val PARAM_NAME = "name"
        /**
         * Address parts are sent as flat top-level keys, one per AddressParams field, not as a
         * nested object. For example, a null address drops all six keys.
         */
        private const val PARAM_ADDRESS_LINE1 = "address_line1"
        private const val PARAM_ADDRESS_LINE2 = "address_line2"
        private const val PARAM_ADDRESS_CITY = "address_city"
        private const val PARAM_ADDRESS_STATE = "address_state"
        private const val PARAM_ADDRESS_ZIP = "address_zip"
        private const val PARAM_ADDRESS_COUNTRY = "address_country"
        private const val PARAM_CURRENCY = "currency"
    }

    /**
     * Returns the last four characters of the card number, so "4242424242424242" gives "4242". A
     * number shorter than four characters is returned whole.
     */
    val last4: String get() = number.takeLast(4)

    // Only entries with a non-null value are kept
    val typeDataParams: Map<String, Any> get() = listOf(
        PARAM_NUMBER to number,
        PARAM_EXP_MONTH to expMonth,
        PARAM_EXP_YEAR to expYear,
        PARAM_CVC to cvc,
        PARAM_NAME to name,
        PARAM_CURRENCY to currency,
        PARAM_ADDRESS_LINE1 to address?.line1,
        PARAM_ADDRESS_LINE2 to address?.line2,
        PARAM_ADDRESS_CITY to address?.city,
        PARAM_ADDRESS_STATE to address?.state,
        PARAM_ADDRESS_ZIP to address?.postalCode,
        PARAM_ADDRESS_COUNTRY to address?.country,
    ).fold(mapOf()) { acc, next -> acc + (next.second?.let { mapOf(next.first to it) } ?: mapOf())}
}
