/*
 * Renders a role-preparation card: the role's name beside a speaking-time chip, its description,
 * and a summary of scene count, words and speaking pace. Below that come the role's voice, body,
 * outfit, prop, position and gaze hints, then one line per scene. The word and second totals are
 * passed in by the caller and are not derived from the scenes here.
 */
package art.dinkel.shizocam.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.AssistChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import art.dinkel.shizocam.core.model.SketchRole
import art.dinkel.shizocam.core.model.SketchScene
import java.util.Locale

@Composable
internal fun ColumnScope.RolePrepCardContent(
    role: SketchRole,
    scenes: List<SketchScene>,
    words: Int,
    seconds: Int
) {
    Column(
        modifier = Modifier.padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(role.name, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
            AssistChip(onClick = {}, label = { Text(speechLengthLabel(seconds)) })
        }
        Text(role.description)
        Text(
            "${scenes.size} Szene(n) · $words Wörter · ${speakingPaceLabel(words, seconds)}",
            color = MaterialTheme.colorScheme.primary,
            fontWeight = FontWeight.SemiBold
        )
        Text("Stimme: ${role.voiceStyle} · Körper: ${role.bodyLanguage}")
        Text("Outfit: ${role.outfitHint} · Prop: ${role.propHint}")
        Text("Position: ${role.screenPosition.label} · Blick: ${role.defaultLookDirection.label}")
        // Scenes are listed in the order given, and each line counts the words of that scene's own
        // dialogue with wordsIn.
        scenes.forEach { scene ->
            Text(
                "Szene ${scene.orderIndex}: ${scene.estimatedDurationSeconds}s · ${scene.dialogueText.wordsIn()} Wörter · ${scene.emotion}",
                color = MaterialTheme.colorScheme.onSurfaceVariant
            )
        }
    }
}

/**
 * Words are runs of non-whitespace; a blank text has none.
 */
internal fun String.wordsIn(): Int = trim().split(Regex("\\s+")).count { it.isNotBlank() }

internal fun speechLengthLabel(seconds: Int): String = "ca. ${seconds}s Sprechzeit"

/**
 * Natural German speech runs at about two words per second; clearly more reads as rushed.
 */
internal fun speakingPaceLabel(words: Int, seconds: Int): String {
    // A zero or negative duration returns a fixed label instead of dividing by zero.
    if (seconds <= 0) return "Tempo offen"
    // Converting to Double keeps the fraction: for example, 50 words in 20 s gives 2.5, which
    // falls in the middle bucket.
    val pace = words.toDouble() / seconds
    val feel = when {
        pace < 1.5 -> "ruhig"
        // The upper bound is inclusive, so exactly 2.6 words per second still counts as
        // "natürlich".
        pace <= 2.6 -> "natürlich"
        else -> "schnell"
    }
    // Locale.GERMANY prints a decimal comma, so a pace of 2.5 appears as "2,5 Wörter/s ·
    // natürlich".
    return String.format(Locale.GERMANY, "%.1f Wörter/s · %s", pace, feel)
}
