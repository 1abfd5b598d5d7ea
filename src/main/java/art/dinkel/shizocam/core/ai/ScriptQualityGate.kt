/*
 * Checks a generated SketchPlan against the idea text it came from and collects German rejection
 * reasons. validate pulls anchor words from the idea and flattens the plan into one text. It then
 * runs role, scene, coverage, meta-phrase and claim checks in turn and returns Accepted or a
 * Rejected holding every failed reason. validationRepairInstruction turns those reasons plus the
 * idea into a prompt that asks for fully rewritten JSON. The stop words, meta phrases and claim
 * patterns are fixed lists that no method changes.
 */
package art.dinkel.shizocam.core.ai

import art.dinkel.shizocam.core.model.GeneratedRole
import art.dinkel.shizocam.core.model.GeneratedScene
import art.dinkel.shizocam.core.model.SketchPlan
import java.util.Locale

object ScriptQualityGate {
    /**
     * Rejected carries the reason of every check that failed, in check order, not just the first.
     */
    sealed interface Result {
        data object Accepted : Result
        data class Rejected(val reasons: List<String>) : Result
    }

    fun validate(plan: SketchPlan, idea: String): Result {
        val reasons = mutableListOf<String>()
        val anchors = extractAnchorTerms(idea)
        // Lowercased, so anchor and meta checks are plain substring tests; the anchor "haus" would
        // also match "hausboot".
        val allText = plan.toSearchableText()

        if (plan.roles.size < 2) reasons.add("Rollen unvollständig: mindestens zwei spielbare Rollen erforderlich.")
        // The placeholder names are compared ignoring case, so "rolle a" is also rejected.
        if (plan.roles.any { it.name.isBlank() || it.name.equals("Rolle A", true) || it.name.equals("Rolle B", true) }) {
            reasons.add("Rollen sind zu generisch und nicht aus der Idee erkannt.")
        }

        val roleText = (plan.roles.joinToString(" ") { "${it.name} ${it.description}" }).lowercase()
        // Skipped when the idea yields no anchors, so such ideas can never fail this check.
        if (anchors.isNotEmpty() && anchors.none { roleText.contains(it) }) {
            reasons.add("Rollen passen nicht sichtbar zum Thema/der Idee.")
        }

        if (plan.scenes.size !in 3..5) reasons.add("Skript braucht 3 bis 5 konkrete Szenen.")
        val roleNames = plan.roles.map { it.name }.toSet()
        // Role names must match exactly, including case and spaces.
        if (plan.scenes.any { it.roleName !in roleNames }) reasons.add("Szenen verweisen auf Rollen, die nicht erkannt/definiert wurden.")
        // Length counts characters, inclusive on both ends: 18 passes, 17 and 221 fail.
        if (plan.scenes.any { it.dialogueText.length !in 18..220 }) reasons.add("Dialogzeilen müssen kurz, konkret und aufnehmbar sein.")
        if (plan.scenes.any { it.overlayText.length > 60 }) reasons.add("Overlays müssen kurz genug für Shorts/Reels sein.")

        val covered = anchors.count { allText.contains(it) }
        // Small idea: every anchor (up to 2) must appear; larger: at least 45 %, never fewer than 2
        val minimumCoverage = when {
            anchors.size <= 1 -> anchors.size
            anchors.size <= 3 -> 2
            else -> kotlin.math.ceil(anchors.size * 0.45).toInt().coerceAtLeast(2)
        }
        if (anchors.isNotEmpty() && covered < minimumCoverage) {
            reasons.add("Thema/Idee nicht ausreichend sichtbar: nur $covered von ${anchors.size} Ankerbegriffen im Skript.")
        }

        val metaHits = bannedMetaPhrases.filter { allText.contains(it) }
        if (metaHits.isNotEmpty()) reasons.add("Meta-Kommentar statt spielbarem Dialog gefunden: ${metaHits.joinToString()}")

        // Keeps the original case; only the second claim pattern ignores case.
        val humanText = plan.toHumanText()
        if (unsupportedClaimPatterns.any { it.containsMatchIn(humanText) }) {
            reasons.add("Nicht belegte Fakten/Statistiken erkannt; Skripte dürfen ohne Quelle nichts erfinden.")
        }

        return if (reasons.isEmpty()) Result.Accepted else Result.Rejected(reasons)
    }

    /**
     * The idea and reasons are interpolated before trimIndent, one "- " line per reason.
     */
    fun validationRepairInstruction(reasons: List<String>, idea: String): String = """
        Qualitätscheck fehlgeschlagen. Schreibe das JSON vollständig neu.
        Idee, die zwingend sichtbar bleiben muss: $idea
        Probleme:
        ${reasons.joinToString("\n") { "- $it" }}

        Korrigiere ohne Ausreden:
        - Rollen müssen aus der konkreten Idee erkennbar sein.
        - Jede Szene braucht spielbaren Dialog, keinen Meta-Kommentar.
        - Keine Zahlen, Studien, Quellen oder Fakten erfinden.
        - Dialog und Overlays müssen mehrere konkrete Begriffe aus der Idee enthalten.
        - Gib wieder ausschließlich valides JSON im vereinbarten Schema zurück.
    """.trimIndent()

    /**
     * Lowercases first, then keeps runs of four or more Unicode letters or digits, dropping stop
     * words and repeats and keeping the first eight in idea order. Example: "Der Kaffee verwandelt
     * sich in Tee" yields only "kaffee".
     */
    fun extractAnchorTerms(idea: String): List<String> = Regex("[\\p{L}\\p{N}]{4,}")
        .findAll(idea.lowercase())
        .map { it.value.trim() }
        .filter { it !in stopWords }
        .distinct()
        .take(8)
        .toList()

    private fun SketchPlan.toSearchableText(): String = toHumanText().lowercase()

    /**
     * One line each for title, hooks, every role, every scene with all its fields, overlays,
     * caption and calls to action.
     */
    private fun SketchPlan.toHumanText(): String = buildString {
        appendLine(title)
        appendLine(hookOptions.joinToString(" "))
        roles.forEach { appendLine("${it.name} ${it.description}") }
        scenes.forEach { appendLine("${it.roleName} ${it.dialogueText} ${it.emotion} ${it.cameraHint} ${it.overlayText}") }
        appendLine(overlays.joinToString(" "))
        appendLine(caption)
        appendLine(ctaOptions.joinToString(" "))
    }

    /**
     * Compared against lowercase tokens from extractAnchorTerms.
     */
    private val stopWords = setOf(
        "aber", "alle", "alles", "auch", "auf", "aus", "bei", "bin", "bis", "das", "dass", "dem", "den", "der", "die", "dies",
        "ein", "eine", "einen", "einer", "eines", "er", "es", "für", "hat", "habe", "haben", "ich", "ihn", "ihr", "ihre", "im",
        "in", "ist", "mit", "nicht", "noch", "oder", "sich", "sie", "sind", "und", "von", "wenn", "wer", "wie", "wird", "zu", "zum", "zur",
        "sich", "verwandelt"
    )

    /**
     * Matched as lowercase substrings of the whole plan text.
     */
    private val bannedMetaPhrases = listOf(
        "funktioniert der sketch",
        "dieser sketch zeigt",
        "als sketch",
        "in diesem sketch",
        "das ist ein sketch",
        "genau deshalb funktioniert"
    )

    /**
     * The first pattern flags one to three digits followed by a percent sign, such as "45 %". The
     * second flags study or source wording in any case.
     */
    private val unsupportedClaimPatterns = listOf(
        Regex("\\b\\d{1,3}\\s*%"),
        Regex("\\b(laut|studie|studien|wissenschaftlich|bewiesen|experten sagen|statistisch)\\b", RegexOption.IGNORE_CASE)
    )
}
