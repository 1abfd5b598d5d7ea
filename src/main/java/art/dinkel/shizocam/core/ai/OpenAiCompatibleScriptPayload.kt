/*
 * Builds a chat-completion request body for an OpenAI-compatible endpoint that asks a model for a
 * German multi-role short-video script as JSON, then turns the model's reply back into a
 * SketchPlan. build combines a fixed system prompt, an example schema and a user brief that
 * carries anchor terms taken from the idea by ScriptQualityGate. extractAssistantContent pulls the
 * message text out of the raw response body, and that text is what parseSketchPlan expects.
 * parseSketchPlan finds the JSON object in the text and maps roles and scenes, filling defaults
 * wherever optional fields are missing. The object holds no state between calls.
 */
package art.dinkel.shizocam.core.ai

import art.dinkel.shizocam.core.model.GeneratedRole
import art.dinkel.shizocam.core.model.GeneratedScene
import art.dinkel.shizocam.core.model.LookDirection
import art.dinkel.shizocam.core.model.ScreenPosition
import art.dinkel.shizocam.core.model.SketchPlan
import art.dinkel.shizocam.core.model.VideoGoal
import art.dinkel.shizocam.core.model.VideoPlatform

import org.json.JSONArray
import org.json.JSONObject

object OpenAiCompatibleScriptPayload {
    fun build(
        model: String,
        idea: String,
        targetAudience: String,
        platform: VideoPlatform,
        durationSeconds: Int,
        goal: VideoGoal,
        repairInstruction: String? = null
    ): JSONObject {
        // When no anchor terms are found, joinToString yields an empty string, and the ifBlank
        // further down tells the model to derive the anchors itself.
        val anchors = ScriptQualityGate.extractAnchorTerms(idea)
        val system = """
            Du bist Head Writer, Creative Director und Fakten-Gatekeeper für deutschsprachige One-Person-MultiRole-Shorts.
            Ziel: sehr hochwertige, konkrete, aufnehmbare Kurzvideo-Skripte, die exakt zum Thema passen.

            Harte Regeln:
            - Output ausschließlich als valides JSON-Objekt nach dem Schema; kein Markdown, keine Erklärung außerhalb JSON.
            - Schreibe echten Dialog für Kameraaufnahme, keinen Kommentar darüber, warum ein Sketch funktioniert.
            - Jede Szene muss die konkrete Idee sichtbar und hörbar machen; verwende mehrere Ankerbegriffe aus der Idee.
            - Rollen müssen aus der Idee erkannt werden: keine generischen Rollen wie "Rolle A", "Herz", "Innere Kritikerin", außer sie stehen wirklich in der Idee.
            - Nicht erfinden: keine Studien, Prozentzahlen, Quellen, rechtlichen/medizinischen/finanziellen Tatsachenbehauptungen oder Weltwissen-Fakten, wenn sie nicht in der Idee stehen.
            - Wenn Details fehlen, mache daraus spielbare Unsicherheit oder Comedy, aber erfinde keine präzisen Fakten.
            - Für Verkauf/Aufklärung: Nutzen und CTA dürfen kreativ sein, aber keine unbelegten Wirkversprechen.
            - Keine Meta-Zeilen wie "Genau deshalb funktioniert der Sketch", "in diesem Sketch" oder "dieser Sketch zeigt".
            - Sprache: Deutsch, mündlich, kurz, konkret, nicht generisch, nicht nach KI klingend.

            Qualitätscheck vor Ausgabe:
            1. Passt jede Rolle nachweisbar zur Idee?
            2. Enthält jede Szene konkrete Thema-Anker statt Austauschbarkeit?
            3. Hat das Skript Hook, Konflikt, Eskalation/Twist und Pointe/CTA?
            4. Sind alle Dialogzeilen in 1 Take sprechbar?
            5. Gibt es keine erfundenen Fakten/Statistiken?
        """.trimIndent()

        // The schema is only example text placed inside the prompt and nothing validates it.
        // parseSketchPlan reads title, hookOptions, roles, scenes, overlays, caption and
        // ctaOptions, and ignores topicAnalysis and qualityChecklist.
        val schema = """
            {
              "topicAnalysis": {
                "oneSentencePremise": "konkrete Prämisse aus der Idee",
                "anchorTermsUsed": ["wichtige Begriffe aus der Idee"],
                "conflict": "sichtbarer Konflikt",
                "twist": "Wendung/Pointe"
              },
              "title": "kurzer Titel",
              "hookOptions": ["5 konkrete, nicht generische Hooks"],
              "roles": [
                {"name":"konkrete Rolle aus der Idee", "description":"spielbare Beschreibung", "evidenceFromIdea":"welcher Teil der Idee diese Rolle begründet", "lookDirection":"Right", "screenPosition":"Left"}
              ],
              "scenes": [
                {"sceneNumber":1, "beat":"HOOK|CONFLICT|TWIST|PUNCHLINE", "roleName":"muss exakt einer Rollenname sein", "dialogueText":"1-2 gesprochene Sätze", "emotion":"spielbare Emotion", "lookDirection":"Right", "cameraHint":"konkrete Aufnahme-Anweisung", "overlayText":"kurzer On-Screen-Text", "estimatedDurationSeconds":5}
              ],
              "overlays": ["3 globale Overlay-Ideen"],
              "caption": "Caption mit CTA",
              "ctaOptions": ["3 CTAs"],
              "qualityChecklist": {
                "topicMatchesIdea": true,
                "rolesDerivedFromIdea": true,
                "noInventedFacts": true,
                "recordableDialogue": true,
                "noGenericSelfHelp": true
              }
            }
        """.trimIndent()

        val user = buildString {
            appendLine("Idee: $idea")
            appendLine("Zielgruppe: $targetAudience")
            appendLine("Plattform: ${platform.label}")
            appendLine("Länge: ${durationSeconds}s")
            appendLine("Ziel/Ton: ${goal.label}")
            appendLine("Thema-Anker, die sichtbar bleiben müssen: ${anchors.joinToString(", ").ifBlank { "aus der Idee ableiten" }}")
            appendLine()
            appendLine("JSON-Schema:")
            appendLine(schema)
            appendLine()
            appendLine("Struktur-Regeln:")
            appendLine("- 3 Szenen bei <= 15s, sonst 4 Szenen; maximal 5 Szenen.")
            appendLine("- Rollenanzahl: 2 bis 4. Jede Rolle braucht evidenceFromIdea.")
            appendLine("- Jede scene.roleName muss exakt einem roles.name entsprechen.")
            appendLine("- lookDirection nur: Left, Right, Camera, Down.")
            appendLine("- screenPosition nur: Left, Right, Center, SplitLeft, SplitRight.")
            appendLine("- beat pro Szene in sinnvoller Reihenfolge: HOOK, CONFLICT, TWIST, PUNCHLINE.")
            // A non-blank repair instruction is appended after every other rule, so a retry can
            // add corrective text at the very end of the user message. Null or blank values add
            // nothing.
            if (!repairInstruction.isNullOrBlank()) {
                appendLine()
                appendLine(repairInstruction)
            }
        }

        // response_format asks the endpoint for JSON mode. Temperature and token limit are fixed
        // here rather than passed in by the caller.
        return JSONObject()
            .put("model", model)
            .put("temperature", 0.78)
            .put("max_tokens", 2400)
            .put("response_format", JSONObject().put("type", "json_object"))
            .put(
                "messages",
                JSONArray()
                    .put(JSONObject().put("role", "system").put("content", system))
                    .put(JSONObject().put("role", "user").put("content", user))
            )
    }

    /**
     * Reads only the first choice. The org.json getters throw JSONException if the body is not
     * JSON, choices is empty, or message or content is missing.
     */
    fun extractAssistantContent(responseBody: String): String = JSONObject(responseBody)
        .getJSONArray("choices")
        .getJSONObject(0)
        .getJSONObject("message")
        .getString("content")

    /**
     * Roles are parsed first because scenes validate their roleName against them. Missing "roles"
     * or "scenes" keys, a role without name, or a scene without dialogueText make the getters
     * throw.
     */
    fun parseSketchPlan(content: String, fallbackDurationSeconds: Int): SketchPlan {
        val json = JSONObject(extractJsonObject(content))
        val roles = json.getJSONArray("roles").let { array ->
            (0 until array.length()).map { index ->
                val role = array.getJSONObject(index)
                GeneratedRole(
                    name = role.getString("name").trim(),
                    description = buildString {
                        append(role.optString("description", "spielbare Rolle").trim())
                        val evidence = role.optString("evidenceFromIdea", "").trim()
                        // For example, description "Kunde" with evidence "steht im Laden" becomes
                        // "Kunde | Aus Idee: steht im Laden". Blank evidence leaves the
                        // description unchanged.
                        if (evidence.isNotBlank()) append(" | Aus Idee: ").append(evidence)
                    },
                    lookDirection = toLookDirection(role.optString("lookDirection", "Camera")),
                    screenPosition = toScreenPosition(role.optString("screenPosition", "Center"))
                )
            }
        }.ifEmpty {
            // An empty roles array is replaced by two opposing default roles, so roles is never
            // empty and the index % roles.size fallback below cannot divide by zero.
            listOf(
                GeneratedRole("Rolle A", "erste Perspektive", LookDirection.Right, ScreenPosition.Left),
                GeneratedRole("Rolle B", "Gegenperspektive", LookDirection.Left, ScreenPosition.Right)
            )
        }
        // The set is used only for exact, case-sensitive membership checks on the already trimmed
        // names.
        val roleNames = roles.map { it.name }.toSet()

        val scenes = json.getJSONArray("scenes").let { array ->
            (0 until array.length()).map { index ->
                val scene = array.getJSONObject(index)
                // A missing or unknown roleName falls back to round-robin assignment by scene
                // index. With two roles, scene index 3 gets roles[1].
                val requestedRole = scene.optString("roleName", roles[index % roles.size].name).trim()
                // If the model gives no duration, the default is fallbackDurationSeconds / 4, but
                // at least 4. Any value is then raised to at least 3. For example, a fallback of
                // 12 gives 3, which is raised to 4, and a model value of 1 becomes 3.
                GeneratedScene(
                    sceneNumber = scene.optInt("sceneNumber", index + 1),
                    roleName = if (roleNames.contains(requestedRole)) requestedRole else roles[index % roles.size].name,
                    dialogueText = scene.getString("dialogueText").trim(),
                    emotion = scene.optString("emotion", "klar").trim(),
                    lookDirection = toLookDirection(scene.optString("lookDirection", "Camera")),
                    cameraHint = scene.optString("cameraHint", "nah, vertikal 9:16").trim(),
                    overlayText = scene.optString("overlayText", "").trim(),
                    estimatedDurationSeconds = scene.optInt("estimatedDurationSeconds", (fallbackDurationSeconds / 4).coerceAtLeast(4)).coerceAtLeast(3)
                )
            }
        }
        // Throws IllegalArgumentException when the scenes array is empty. Roles have a fallback,
        // but there is none for scenes.
        require(scenes.isNotEmpty()) { "Script AI lieferte keine Szenen" }

        // An empty hook list falls back to the first scene's dialogue, which the require above
        // guarantees exists. Overlays fall back to the non-blank scene overlay texts, and
        // ctaOptions to a single fixed line.
        return SketchPlan(
            title = json.optString("title", "ShizoCam Sketch").trim().ifBlank { "ShizoCam Sketch" },
            hookOptions = json.optStringArray("hookOptions").ifEmpty { listOf(scenes.first().dialogueText) },
            roles = roles,
            scenes = scenes,
            overlays = json.optStringArray("overlays").ifEmpty { scenes.map { it.overlayText }.filter { it.isNotBlank() } },
            caption = json.optString("caption", "").trim(),
            ctaOptions = json.optStringArray("ctaOptions").ifEmpty { listOf("Speichern, wenn du dich wiedererkennst.") }
        )
    }

    // Accepts plain JSON, a fenced ```json block, or the outermost braces inside free text.
    private fun extractJsonObject(content: String): String {
        val trimmed = content.trim()
        // A reply that already starts with an opening brace and ends with a closing brace is
        // returned as is, without checking that it parses.
        if (trimmed.startsWith("{") && trimmed.endsWith("}")) return trimmed
        // The lazy match keeps expanding until it reaches a closing brace followed only by
        // whitespace and a closing fence, so nested objects inside the fence stay whole.
        val fenced = Regex("```(?:json)?\\s*(\\{.*?})\\s*```", RegexOption.DOT_MATCHES_ALL)
            .find(trimmed)
            ?.groupValues
            ?.get(1)
        if (fenced != null) return fenced
        // Takes the first opening brace and the last closing brace, so surrounding prose is
        // dropped, but anything between two separate objects is kept.
        val start = trimmed.indexOf('{')
        val end = trimmed.lastIndexOf('}')
        // Throws IllegalArgumentException when there is no opening brace, or no closing brace
        // after it.
        require(start >= 0 && end > start) { "Script AI Antwort enthält kein JSON-Objekt" }
        return trimmed.substring(start, end + 1)
    }

    private fun JSONObject.optStringArray(name: String): List<String> {
        // A missing key or a value that is not an array gives an empty list, and then the caller's
        // ifEmpty default applies.
        val array = optJSONArray(name) ?: return emptyList()
        // Entries that are not strings are converted by optString. Entries that are blank after
        // trimming are dropped, so an array made only of blanks also counts as empty.
        return (0 until array.length()).mapNotNull { index -> array.optString(index).trim().takeIf { it.isNotBlank() } }
    }

    /**
     * Matches either the enum name or its label, ignoring case. Any unrecognised value becomes
     * Camera.
     */
    private fun toLookDirection(value: String): LookDirection = LookDirection.entries.firstOrNull {
        it.name.equals(value, ignoreCase = true) || it.label.equals(value, ignoreCase = true)
    } ?: LookDirection.Camera

    /**
     * Same matching rule as toLookDirection, but an unrecognised value becomes Center.
     */
    private fun toScreenPosition(value: String): ScreenPosition = ScreenPosition.entries.firstOrNull {
        it.name.equals(value, ignoreCase = true) || it.label.equals(value, ignoreCase = true)
    } ?: ScreenPosition.Center
}
