package io.elements.pay.exception.runtime

import org.json.JSONException

/**
 * A model could not be written to or read from JSON, for example because a required key is missing.
 */
class ModelSerializationException(modelClass: Class<*>, cause: JSONException) :
    RuntimeException("Unexpected exception while serializing ${modelClass.simpleName}.", cause)
