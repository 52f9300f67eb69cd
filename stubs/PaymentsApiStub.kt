/*
 * Stand-in for the payments API, a payment service that can't be had here (not a rebuild of it).
 * Tests and the example start it in-process on 127.0.0.1 on a free port. Every answer is computed
 * from the request:
 * - POST /payments/setup with payment_method.type and config.return_url issues an encoded token and
 *   answers a redirect action whose url, opened, sends the browser back to
 *   return_url?return_url=<encoded token>;
 * - POST /payments/setup with an encoded_token that it issued answers {"token": ...} derived from it;
 * - anything else gets a 4xx.
 */
package stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import org.json.JSONObject
import java.net.InetSocketAddress
import java.net.URLEncoder
import java.security.MessageDigest
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

class PaymentsApiStub : AutoCloseable {
    private class Issued(val type: String, val returnUrl: String)

    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    private val issued = ConcurrentHashMap<String, Issued>()

    val baseUrl: String get() = "http://127.0.0.1:${server.address.port}"

    init {
        server.createContext("/payments/setup") { exchange -> exchange.use { setup(it) } }
        server.createContext("/redirect/") { exchange -> exchange.use { redirect(it) } }
        server.start()
    }

    private fun setup(exchange: HttpExchange) {
        val request = runCatching { JSONObject(exchange.requestBody.reader().readText()) }.getOrNull()
            ?: return reply(exchange, 400, JSONObject().put("error", "body is not a JSON object"))
        val encodedToken = request.optString("encoded_token")
        val type = request.optJSONObject("payment_method")?.optString("type").orEmpty()
        val returnUrl = request.optJSONObject("config")?.optString("return_url").orEmpty()
        when {
            encodedToken.isNotEmpty() -> {
                val method = issued.remove(encodedToken)
                    ?: return reply(exchange, 400, JSONObject().put("error", "unknown encoded_token"))
                val digest = MessageDigest.getInstance("SHA-256").digest(encodedToken.toByteArray())
                reply(exchange, 200, JSONObject().put("token",
                    "ct_${method.type}_" + digest.take(12).joinToString("") { "%02x".format(it) }))
            }
            type.isNotEmpty() && returnUrl.isNotEmpty() -> {
                val token = "${type}_${UUID.randomUUID()}"
                issued[token] = Issued(type, returnUrl)
                reply(exchange, 200, JSONObject().put("type", "redirect").put("url", "$baseUrl/redirect/$token"))
            }
            else -> reply(exchange, 400, JSONObject().put("error", "payment_method.type and config.return_url, or encoded_token, needed"))
        }
    }

    private fun redirect(exchange: HttpExchange) {
        val token = exchange.requestURI.path.substringAfter("/redirect/")
        val method = issued[token] ?: return reply(exchange, 404, JSONObject().put("error", "unknown redirect"))
        exchange.responseHeaders.add("Location", method.returnUrl + "?return_url=" + URLEncoder.encode(token, "UTF-8"))
        exchange.sendResponseHeaders(302, -1)
    }

    private fun reply(exchange: HttpExchange, code: Int, body: JSONObject) {
        val bytes = body.toString().toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(code, bytes.size.toLong())
        exchange.responseBody.write(bytes)
    }

    override fun close() = server.stop(0)
}
