/*
 * Builder ignores its context and builds a configuration that holds only the Environment.
 */
package io.elements.pay.components.redirect

import android.content.Context
import io.elements.pay.api.Environment

class RedirectConfiguration(val environment: Environment) {
    class Builder(context: Context, private val environment: Environment) {
        fun build() = RedirectConfiguration(environment)
    }
}
