/*
 * Calls ElementsApiClient against a PaymentsApiStub and against a closed port. Each callback is
 * turned into a Result by running the main looper until an answer arrives.
 */
package io.elements.pay.api.client

import io.elements.pay.api.Environment
import io.elements.pay.api.request.PaymentsSetupRequest
import io.elements.pay.api.response.PaymentsSetupResponse
import io.elements.pay.awaitMain
import io.elements.pay.model.PaymentsSetupModel
import io.elements.pay.model.public_.ApiResultCallback
import org.json.JSONObject
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.PaymentsApiStub
import java.io.IOException
import java.net.ServerSocket

@RunWith(RobolectricTestRunner::class)
class ElementsApiClientTest {
    /**
     * Both URLs share one value; the stub reads config.return_url.
     */
    private val config = PaymentsSetupModel("elementspay://app", "elementspay://app")

    private fun setup(baseUrl: String, request: PaymentsSetupRequest): Result<PaymentsSetupResponse> {
        var outcome: Result<PaymentsSetupResponse>? = null
        ElementsApiClient(ElementsApiClientConfiguration(Environment(baseUrl)))
            .performPaymentsSetup(request, object : ApiResultCallback<PaymentsSetupResponse> {
                override fun onSuccess(result: PaymentsSetupResponse) { outcome = Result.success(result) }
                override fun onError(e: Exception) { outcome = Result.failure(e) }
            })
        awaitMain { outcome != null }
        return outcome!!
    }

    @Test
    fun setupAnswersActionOrReachesOnError() {
        PaymentsApiStub().use { stub ->
            val action = setup(stub.baseUrl, PaymentsSetupRequest(JSONObject().put("type", "paypal"), config, null))
                .getOrThrow().action
            assertNotNull(action)
            // action is JSON text, and its url must point under the stub's /redirect/.
            assertTrue(JSONObject(action!!).getString("url").startsWith(stub.baseUrl + "/redirect/"))

            // Given an empty payment_method, the stub answers 400, and post puts that code into
            // the IOException message.
            val refused = setup(stub.baseUrl, PaymentsSetupRequest(JSONObject(), config, null)).exceptionOrNull()
            assertTrue(refused!!.message!!.contains("400"))
        }
        // Binds a free port and closes it at once, so nothing listens there and the connection
        // fails with an IOException.
        val closed = "http://127.0.0.1:" + ServerSocket(0).use { it.localPort }
        assertTrue(setup(closed, PaymentsSetupRequest(JSONObject(), config, null)).exceptionOrNull() is IOException)
    }
}
