/*
 * Holds the base URL that ElementsApiClient puts before each request path.
 */
package io.elements.pay.api

/**
 * The payments API that the library talks to; the caller sets its base URL.
 */
data class Environment(val baseUrl: String) {
    companion object {
        @JvmField
        val UNKNOWN = Environment("")
    }
}
