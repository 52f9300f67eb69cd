/*
 * Carries the Environment whose base URL ElementsApiClient posts to.
 */
package io.elements.pay.api.client

import io.elements.pay.api.Environment

data class ElementsApiClientConfiguration(val environment: Environment)
