// Stand-in for the BleuBox, the controller on board that the app synchronises holds and boxes
// with over HTTP. It serves the calls the app makes, on 127.0.0.1 and a free port: the holds come
// from holds.json beside this file, the boxes are kept in memory. Compiled with the test sources.
package com.syrotro.fishtracing.stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.long

class BleuBoxStub(holdsFile: File = File("stubs/holds.json")) : AutoCloseable {
    private val holds = Json.parseToJsonElement(holdsFile.readText()).jsonArray

    /** The stored boxes by id, in the order they were first stored. */
    val boxes = LinkedHashMap<String, JsonObject>()

    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)

    val port: Int get() = server.address.port

    init {
        server.createContext("/api/v1/") { exchange -> exchange.use { respond(it) } }
        server.start()
    }

    private fun respond(exchange: HttpExchange) {
        val path = exchange.requestURI.path.removePrefix("/api/v1/").trimEnd('/').split("/")
        val query = exchange.requestURI.query.orEmpty().split("&")
            .associate { it.substringBefore("=") to it.substringAfter("=", "") }
        val body = exchange.requestBody.readBytes().decodeToString()
        val (status, answer) = synchronized(boxes) { route(exchange.requestMethod, path, query, body) }
        val bytes = answer?.toString()?.toByteArray() ?: ByteArray(0)
        exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        exchange.responseBody.write(bytes)
    }

    private fun route(method: String, path: List<String>, query: Map<String, String>, body: String): Pair<Int, JsonElement?> {
        return when {
            method == "GET" && path == listOf("holds") -> 200 to holds
            method == "GET" && path.size == 3 && path[0] == "holds" && path[2] == "layout" ->
                holds.firstOrNull { it.jsonObject["id"]?.jsonPrimitive?.content == path[1] }
                    ?.let { 200 to it } ?: (404 to null)
            method == "GET" && path == listOf("boxes") -> {
                val since = query["since"]?.toLongOrNull() ?: 0L
                val amount = query["amount"]?.toIntOrNull() ?: Int.MAX_VALUE
                200 to JsonArray(boxes.values.filter { timeOf(it) > since }.sortedBy { timeOf(it) }.take(amount))
            }
            method == "POST" && path.size == 2 && path[0] == "boxes" -> {
                boxes[path[1]] = Json.parseToJsonElement(body).jsonObject
                200 to null
            }
            method == "PATCH" && path.size == 2 && path[0] == "boxes" -> {
                val stored = boxes[path[1]] ?: return 404 to null
                boxes[path[1]] = JsonObject(stored + Json.parseToJsonElement(body).jsonObject)
                200 to null
            }
            else -> 404 to null
        }
    }

    private fun timeOf(box: JsonObject) = box["time"]?.jsonPrimitive?.long ?: 0L

    override fun close() = server.stop(0)
}
