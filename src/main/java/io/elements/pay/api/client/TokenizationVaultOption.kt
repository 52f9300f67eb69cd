/*
 * Lists the two vault options, each carrying its exact string value.
 */
package io.elements.pay.api.client

enum class TokenizationVaultOption(val value: String) {
    REUSABLE("REUSABLE"),
    SINGLE_USE("SINGLE_USE")
}
