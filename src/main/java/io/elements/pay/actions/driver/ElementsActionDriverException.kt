package io.elements.pay.actions.driver

/**
 * Represents an exception thrown when the ElementsActionDriver encounters an error.
 *
 * @param message A detailed description of the encountered exception.
 */
class ElementsActionDriverException(message: String) : Exception(message)
