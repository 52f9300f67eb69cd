/*
 * Sends a payments setup request as a JSON POST and hands the parsed response, or any exception,
 * to a callback. performPaymentsSetup moves the work onto ThreadManager.executor, and post makes
 * the blocking call there. Both outcomes go back through ThreadManager.mainHandler, so the
 * callback gets exactly one of onSuccess or onError.
 */
package io.elements.pay.api.client

import io.elements.pay.api.ThreadManager
import io.elements.pay.api.request.PaymentsSetupRequest
import io.elements.pay.api.response.PaymentsSetupResponse
import io.elements.pay.model.public_.ApiResultCallback
import org.json.JSONObject
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

private const val PAYMENTS_SETUP_PATH = "/payments/setup"

/**
 * Calls the payments API on a background thread and answers on the main thread.
 */
class ElementsApiClient(private val configuration: ElementsApiClientConfiguration) {

    fun performPaymentsSetup(request: PaymentsSetupRequest, callback: ApiResultCallback<PaymentsSetupResponse>) {
        ThreadManager.executor.execute {
            try {
                // Serializing, the network call and parsing share this try, so a non-JSON answer
                // reaches onError the same way an I/O failure does.
                val body = post(PAYMENTS_SETUP_PATH, PaymentsSetupRequest.SERIALIZER.serialize(request))
                val response = PaymentsSetupResponse.SERIALIZER.deserialize(JSONObject(body))
                ThreadManager.mainHandler.post { callback.onSuccess(response) }
            } catch (e: Exception) {
                ThreadManager.mainHandler.post { callback.onError(e) }
            }
        }
    }

    private fun post(path: String, json: JSONObject): String {
        val connection = URL(configuration.environment.baseUrl + path).openConnection() as HttpURLConnection
        try {
            connection.requestMethod = "POST"
            connection.doOutput = true
            connection.setRequestProperty("Content-Type", "application/json")
            connection.outputStream.use { it.write(json.toString().toByteArray()) }
            val code = connection.responseCode
            // Any status outside 2xx, such as 400 or 302, becomes an IOException carrying the code
            // and the error body (the text null when there is no body).
            if (code !in 200..299) {
                throw IOException("Payments API answered $code: " +
                        connection.errorStream?.bufferedReader()?.use { it.readText() })
            }
            return connection.inputStream.bufferedReader().use { it.readText() }
        } finally {
            // Runs on success and on failure alike, after the body has been read.
            connection.disconnect()
        }
    }
}
