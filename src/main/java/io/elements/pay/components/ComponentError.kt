/*
 * A message that RedirectComponent posts when an action or redirect fails.
 */
package io.elements.pay.components

class ComponentError(val errorMessage: String)
