/*
 * Builds a full SketchPlan offline from fixed German templates, with no external call. The idea
 * and audience are trimmed and given defaults when blank, and keyword checks on the idea pick two
 * role names. The requested duration sets how many of eight alternating scene seeds are used and
 * how the seconds are split between them. Each seed's dialogue is then padded with filler
 * sentences until it reaches a word target derived from that scene's seconds. Hooks, roles,
 * overlays, caption and CTAs are filled in from the same cleaned inputs.
 */
package art.dinkel.shizocam.core.ai

import art.dinkel.shizocam.core.model.GeneratedRole
import art.dinkel.shizocam.core.model.GeneratedScene
import art.dinkel.shizocam.core.model.LookDirection
import art.dinkel.shizocam.core.model.ScreenPosition
import art.dinkel.shizocam.core.model.SketchPlan
import art.dinkel.shizocam.core.model.VideoGoal
import art.dinkel.shizocam.core.model.VideoPlatform

class MockAiProvider : AiProvider {
    override suspend fun generateSketchPlan(
        idea: String,
        targetAudience: String,
        platform: VideoPlatform,
        durationSeconds: Int,
        goal: VideoGoal,
    ): SketchPlan {
        // The input is trimmed before ifBlank, so an idea or audience made only of whitespace also
        // gets the default text.
        val cleanIdea = idea.trim().ifBlank { "dein Alltag, der sichtbar werden will" }
        val cleanAudience = targetAudience.trim().ifBlank { "Menschen, die sich darin wiedererkennen" }
        val platformName = platform.label
        // Used as an expression, this when must cover every VideoGoal. A new goal therefore needs
        // a phrase here. The phrase is only used as the emotion of the fourth scene.
        val emotionalFrame = when (goal) {
            VideoGoal.Selling -> "klar, nutzenorientiert und aktivierend"
            VideoGoal.Educating -> "verständlich und erklärend"
            VideoGoal.Provoking -> "direkt und provokant"
            VideoGoal.Inspiring -> "ermutigend und aufrichtend"
            VideoGoal.Touching -> "verletzlich und warm"
            VideoGoal.Entertaining -> "überspitzt und witzig"
        }
        // Uppercases only the first character, so "stress im Job" becomes "Stress im Job". The
        // result appears only in the plan title.
        val conflict = cleanIdea.replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() }
        val firstRole = detectFirstRole(cleanIdea)
        val secondRole = detectSecondRole(cleanIdea)
        // Shortened idea used inside dialogue, overlays and texts
        val compactIdea = cleanIdea.take(80)
        // Examples: 15 s gives 3 scenes, 16–30 s gives 4, 60 s gives 6, and anything above 60 s
        // gives all 8. Zero and negative values fall into the first branch.
        val sceneCount = when {
            durationSeconds <= 15 -> 3
            durationSeconds <= 30 -> 4
            durationSeconds <= 45 -> 5
            durationSeconds <= 60 -> 6
            else -> 8
        }
        val durations = distributeDuration(durationSeconds, sceneCount)
        // The seeds alternate between the first and second role, starting with the first. take
        // keeps the first sceneCount seeds in order, so short videos still open with the conflict.
        val sceneSeeds = listOf(
            SceneSeed(
                roleName = firstRole,
                text = "Ich dachte, bei $compactIdea habe ich alles im Griff – aber genau da merke ich, wie sehr ich nur funktioniere und trotzdem lächle.",
                emotion = if (goal == VideoGoal.Entertaining) "überfordert-komisch" else "angespannt",
                look = LookDirection.Right,
                camera = "nah, schneller Einstieg, Requisite aus der Idee sichtbar machen",
                overlay = "Wenn $compactIdea plötzlich real wird",
            ),
            SceneSeed(
                roleName = secondRole,
                text = "Stopp. Das Problem ist nicht nur $compactIdea. Das Problem ist, dass du so tust, als müsstest du damit allein klarkommen.",
                emotion = when (goal) {
                    VideoGoal.Entertaining -> "trocken-witzig"
                    VideoGoal.Provoking -> "konfrontierend"
                    else -> "ruhig klar"
                },
                look = LookDirection.Left,
                camera = "Gegenposition, ruhiger Blick, klare Pause vor der Pointe",
                overlay = "Der wahre Konflikt dahinter",
            ),
            SceneSeed(
                roleName = firstRole,
                text = "Aber wenn ich das laut ausspreche, sehen $cleanAudience mein Chaos. Dann sehen sie, dass ich nicht souverän bin, sondern improvisiere.",
                emotion = if (goal == VideoGoal.Selling) "unsicher, aber kaufnah" else "ehrlich nervös",
                look = LookDirection.Right,
                camera = "leicht näher, Hände/Prop als Stresssignal nutzen",
                overlay = "$cleanAudience kennen genau diesen Moment",
            ),
            SceneSeed(
                roleName = secondRole,
                text = "Genau deshalb funktioniert der Sketch. $compactIdea ist nicht peinlich, sondern der Moment, in dem deine Zuschauer sich ertappt fühlen.",
                emotion = emotionalFrame,
                look = LookDirection.Left,
                camera = "ruhiger Gegenpart, bewusst eine Sekunde Pause vor der Erkenntnis",
                overlay = "Aus Schwäche wird Wiedererkennung",
            ),
            SceneSeed(
                roleName = firstRole,
                text = "Also zeige ich nicht die perfekte Version. Ich zeige den echten Gedanken, die kleine Ausrede und den Moment, in dem es kippt.",
                emotion = "mutiger, klarer",
                look = LookDirection.Camera,
                camera = "Blick kurz in Kamera, dann zurück zur Gegenrolle",
                overlay = "Nicht perfekt. Echt.",
            ),
            SceneSeed(
                roleName = secondRole,
                text = "Und am Ende gibst du ihnen einen Satz, den sie speichern wollen: Du bist nicht allein mit $compactIdea – du brauchst nur eine klarere nächste Entscheidung.",
                emotion = "warm aktivierend",
                look = LookDirection.Camera,
                camera = "Abschluss nah, CTA ruhig und direkt sprechen",
                overlay = "Speichern, wenn du dich wiedererkennst",
            ),
            SceneSeed(
                roleName = firstRole,
                text = "Vielleicht war genau diese Unsicherheit der Hook. Nicht das große Drama, sondern der kleine ehrliche Satz, den sonst niemand ausspricht.",
                emotion = "verwundert, verletzlich",
                look = LookDirection.Right,
                camera = "kurzer Reaction-Shot, weicher Blick",
                overlay = "Der Hook ist der ehrliche Satz",
            ),
            SceneSeed(
                roleName = secondRole,
                text = "Dann lass ihn stehen. Kurz, scharf und menschlich. So wird aus einer groben Idee ein Short, der nicht nach Vorlage klingt.",
                emotion = "souverän, final",
                look = LookDirection.Left,
                camera = "finaler Punch, kleine Geste, dann Freeze/Overlay",
                overlay = "Kein Template. Eine Szene mit Punkt.",
            ),
        ).take(sceneCount)
        // durations has exactly sceneCount entries, the same as sceneSeeds, so durations[index] is
        // always in range.
        val scenes = sceneSeeds.mapIndexed { index, seed ->
            val sceneSeconds = durations[index]
            GeneratedScene(
                sceneNumber = index + 1,
                roleName = seed.roleName,
                dialogueText = seed.text.fitDialogueToDuration(compactIdea, cleanAudience, sceneSeconds),
                emotion = seed.emotion,
                lookDirection = seed.look,
                cameraHint = seed.camera,
                overlayText = seed.overlay,
                estimatedDurationSeconds = sceneSeconds,
            )
        }
        // Both roles are placed on opposite sides, each looking toward the other: the first on the
        // left looking right, the second on the right looking left. This matches the look
        // directions in the alternating scenes.
        return SketchPlan(
            title = "$conflict – MultiRole Sketch",
            hookOptions = listOf(
                "Wenn $compactIdea plötzlich eine eigene Rolle bekommt",
                "POV: $compactIdea eskaliert in 30 Sekunden",
                "$cleanAudience: Das hier ist euer Mini-Sketch über $compactIdea",
                "Was du bei $compactIdea sagst vs. was wirklich los ist",
                "Ein $platformName-Sketch über $compactIdea",
            ),
            roles = listOf(
                GeneratedRole(firstRole, "Der Anteil, der bei '$compactIdea' Druck, Ausrede oder Chaos zeigt.", LookDirection.Right, ScreenPosition.Left),
                GeneratedRole(secondRole, "Der Gegenpart, der '$compactIdea' einordnet und die Pointe/Erkenntnis bringt.", LookDirection.Left, ScreenPosition.Right),
            ),
            scenes = scenes,
            overlays = listOf("Hook: $compactIdea", "Konflikt für $cleanAudience", "Pointe: ${goal.label}"),
            caption = "$compactIdea – als kurzer $platformName-MultiRole-Sketch für $cleanAudience. Ziel: ${goal.label}. Speichern, wenn du dich wiedererkennst.",
            ctaOptions = listOf(
                "Speichere dir das, wenn $compactIdea dich erwischt hat.",
                "Welche Rolle wärst du in diesem Sketch?",
                "Schick das jemandem aus: $cleanAudience.",
            ),
        )
    }

    /**
     * Splits the total into count whole seconds, with each scene getting at least 4. Example: 50 s
     * over 6 scenes gives 8 remainder 2, so the result is 9,9,8,8,8,8. For 10 s over 3 scenes, the
     * total is raised to 12, giving 4,4,4, so the sum can exceed the requested duration. count is
     * at least 3 here, so the division never sees zero.
     */
    private fun distributeDuration(total: Int, count: Int): List<Int> {
        val safeTotal = total.coerceAtLeast(count * 4)
        val base = safeTotal / count
        val remainder = safeTotal % count
        return List(count) { index -> base + if (index < remainder) 1 else 0 }
    }

    private fun String.fitDialogueToDuration(idea: String, audience: String, seconds: Int): String {
        // Truncated product with a floor of 10 words. Example: 4 s gives 8.6, which is raised to
        // 10, and 9 s gives 19.35, which becomes 19.
        val targetWords = (seconds * 2.15).toInt().coerceAtLeast(10)
        val extensions = listOf(
            "Ich sage es bewusst laut, damit es nicht nur im Kopf bleibt.",
            "Genau dieser Satz gibt der Szene den Rhythmus und macht die Rolle klar.",
            "Für $audience fühlt sich das nicht wie Theorie an, sondern wie ein echter Moment.",
            "Und $idea wird dadurch nicht größer, sondern endlich spielbar.",
        )
        var result = this
        var extensionIndex = 0
        // The four filler sentences are cycled, with at most eight appended. Very long scenes can
        // therefore still end below targetWords. Text already at or above the target is returned
        // unchanged.
        while (result.wordCount() < targetWords && extensionIndex < extensions.size * 2) {
            result = "$result ${extensions[extensionIndex % extensions.size]}"
            extensionIndex++
        }
        return result
    }

    /**
     * Splits on runs of whitespace and skips blanks. Leading or trailing spaces and double spaces
     * therefore do not add phantom words.
     */
    private fun String.wordCount(): Int = trim().split(Regex("\\s+")).count { it.isNotBlank() }

    /**
     * The first match wins, so the order of checks decides the role. An idea containing both
     * "Mutter" and "Coach" yields "Gestresste Mutter". "Kund" matches any word containing it, such
     * as "Kunde" or "Kundin".
     */
    private fun detectFirstRole(idea: String): String = when {
        idea.contains("Kritiker", ignoreCase = true) -> "Innere Kritikerin"
        idea.contains("Königin", ignoreCase = true) -> "Zweifelnde Seite"
        idea.contains("Mutter", ignoreCase = true) -> "Gestresste Mutter"
        idea.contains("Steuerberater", ignoreCase = true) -> "Steuerberater im Stress"
        idea.contains("Coach", ignoreCase = true) -> "Coach"
        idea.contains("Kund", ignoreCase = true) -> "Kundin"
        else -> "Chaos-Seite"
    }

    /**
     * Checked separately from detectFirstRole, so one idea can trigger both. An idea with "Coach"
     * produces the pair "Coach" and "Kundin". An idea with "Königin" produces "Zweifelnde Seite"
     * and "Innere Königin".
     */
    private fun detectSecondRole(idea: String): String = when {
        idea.contains("Königin", ignoreCase = true) -> "Innere Königin"
        idea.contains("Drache", ignoreCase = true) || idea.contains("Drachen", ignoreCase = true) -> "Drachen-Pointe"
        idea.contains("Mutter", ignoreCase = true) -> "Innere Stimme"
        idea.contains("Coach", ignoreCase = true) -> "Kundin"
        else -> "Klare Gegenstimme"
    }

    /**
     * Template for one scene before its number and duration are known. fitDialogueToDuration later
     * turns text into the final dialogue.
     */
    private data class SceneSeed(
        val roleName: String,
        val text: String,
        val emotion: String,
        val look: LookDirection,
        val camera: String,
        val overlay: String,
    )
}
