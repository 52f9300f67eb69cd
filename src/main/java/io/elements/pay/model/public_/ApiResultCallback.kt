/*
 * Contract for an asynchronous call that ends with either a ModelObject result or an exception.
 */
package io.elements.pay.model.public_

import io.elements.pay.model.ModelObject

interface ApiResultCallback<ResultType : ModelObject> {
    fun onSuccess(result: ResultType)

    fun onError(e: Exception)
}
