/*
 * Imitates an OpenAI-compatible chat-completions endpoint on a loopback port, recording every
 * request body before answering. Unlike a real service, no model runs: a matching key gets a plan
 * built only from the last message's "Idee:" line, wrapped as the assistant message's content
 * string.
 */
package art.dinkel.shizocam.testing

import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.concurrent.CopyOnWriteArrayList
import org.json.JSONArray
import org.json.JSONObject

/**
 * Stand-in for an OpenAI-compatible LLM server on 127.0.0.1 (JDK HttpServer, ephemeral port).
 * POST <baseUrl>/chat/completions with "Authorization: Bearer <apiKey>" answers with a sketch plan
 * built from the "Idee:" line of the request: the idea's nouns become the roles, its words the
 * scenes' overlays, and every scene's dialogue carries the idea. Any other key gets HTTP 401.
 */
class FakeLlmServer(private val apiKey: String) : AutoCloseable {
    /** Every request body received, in order. */
    val requests = CopyOnWriteArrayList<String>()
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
    val baseUrl: String get() = "http://127.0.0.1:${server.address.port}/v1"

    init {
        server.createContext("/v1/chat/completions") { exchange ->
            val body = exchange.requestBody.bufferedReader().readText()
            requests += body
            val (status, answer) = when {
                exchange.requestMethod != "POST" -> 405 to JSONObject().put("error", "POST only")
                exchange.requestHeaders.getFirst("Authorization") != "Bearer $apiKey" ->
                    401 to JSONObject().put("error", JSONObject().put("message", "invalid api key"))
                else -> 200 to completion(planFor(ideaOf(body)))
            }
            val bytes = answer.toString().toByteArray()
            exchange.responseHeaders.add("Content-Type", "application/json")
            exchange.sendResponseHeaders(status, bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
        server.start()
    }

    override fun close() = server.stop(0)

    private fun ideaOf(body: String): String {
        val messages = JSONObject(body).getJSONArray("messages")
        val user = messages.getJSONObject(messages.length() - 1).getString("content")
        // The first call throws when no line starts with "Idee:".
        return user.lineSequence().first { it.startsWith("Idee:") }.removePrefix("Idee:").trim()
    }

    private fun planFor(idea: String): JSONObject {
        val words = Regex("[\\p{L}\\p{N}]{4,}").findAll(idea).map { it.value }.distinct().toList()
            .ifEmpty { listOf("Idee", "Gegenstimme") }
        val nouns = words.filter { it.first().isUpperCase() }
        val roleNames = (nouns + words).distinct().take(2).let { if (it.size < 2) it + "Gegenstimme" else it }
        val roles = JSONArray()
        roleNames.forEach { name ->
            roles.put(
                JSONObject().put("name", name).put("description", "spielt $name aus der Idee")
                    .put("evidenceFromIdea", idea).put("lookDirection", "Camera").put("screenPosition", "Center"),
            )
        }
        val scenes = JSONArray()
        repeat(4) { index ->
            val role = roleNames[index % roleNames.size]
            scenes.put(
                JSONObject().put("sceneNumber", index + 1).put("roleName", role)
                    .put("dialogueText", "Ich bin $role: ${idea.take(160)}")
                    .put("emotion", "klar").put("lookDirection", if (index % 2 == 0) "Right" else "Left")
                    .put("cameraHint", "nah, vertikal").put("overlayText", words[index % words.size].take(60))
                    .put("estimatedDurationSeconds", 5),
            )
        }
        return JSONObject().put("title", idea.take(40)).put("roles", roles).put("scenes", scenes)
            .put("overlays", JSONArray(words)).put("caption", idea)
    }

    private fun completion(plan: JSONObject) = JSONObject().put(
        "choices",
        JSONArray().put(JSONObject().put("message", JSONObject().put("role", "assistant").put("content", plan.toString()))),
    )
}
