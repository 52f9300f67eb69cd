/*
 * A mutable address parcelled by Parcelize; StripeCardParams flattens it into address_ keys.
 */
package io.elements.pay.model.public_

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class AddressParams(
    var line1: String? = null,
    var line2: String? = null,
    var city: String? = null,
    var state: String? = null,
    var postalCode: String? = null,
    var country: String? = null
) : Parcelable
