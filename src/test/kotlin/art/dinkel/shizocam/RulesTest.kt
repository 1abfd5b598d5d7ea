/*
 * Runs the pure rules without UI: the workflow state calculator, the auto-cut render plan, the
 * script quality gate, and parsing of an AI script reply. Every case derives from the first seeded
 * demo project, with takes added through copy. Scene indices in the take helper are 0-based
 * positions in demo.scenes. The gate and parser tests build SketchPlan values and JSON by hand.
 */
package art.dinkel.shizocam

import art.dinkel.shizocam.core.ai.OpenAiCompatibleScriptPayload
import art.dinkel.shizocam.core.ai.ScriptQualityGate
import art.dinkel.shizocam.core.demo.DemoProjectSeeder
import art.dinkel.shizocam.core.media.buildAutoCutRenderPlan
import art.dinkel.shizocam.core.model.GeneratedRole
import art.dinkel.shizocam.core.model.GeneratedScene
import art.dinkel.shizocam.core.model.LookDirection
import art.dinkel.shizocam.core.model.ProjectDetail
import art.dinkel.shizocam.core.model.ProjectStatus
import art.dinkel.shizocam.core.model.ScreenPosition
import art.dinkel.shizocam.core.model.SketchPlan
import art.dinkel.shizocam.core.model.SketchTake
import art.dinkel.shizocam.core.workflow.ProjectWorkflowCalculator
import art.dinkel.shizocam.core.workflow.ProjectWorkflowState
import art.dinkel.shizocam.ui.ExportEditSettings
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RulesTest {
    /**
     * Builds a detail from the first demo project's project, roles and scenes only, so it starts
     * without takes.
     */
    private val demo = DemoProjectSeeder.demoProjects().first().let { ProjectDetail(it.project, it.roles, it.scenes) }
    /**
     * The id combines the scene and the seconds, so takes stay distinct. Takes default to
     * selected, with a playable file URI.
     */
    private fun take(scene: Int, seconds: Int, selected: Boolean = true, uri: String = "file:///take$scene.mp4") =
        SketchTake(id = "t$scene-$seconds", sceneId = demo.scenes[scene].id, videoUri = uri, durationSeconds = seconds, isSelected = selected)

    @Test
    fun workflowStatesAndCanExport() {
        fun state(detail: ProjectDetail?) = ProjectWorkflowCalculator.calculate(detail).state
        val recording = demo.copy(project = demo.project.copy(status = ProjectStatus.Recording))
        // The states run in order: null is DraftIdea, no scenes is GeneratedScript, and the demo
        // as seeded needs role prep. Recording with no takes is ready to record, and a single
        // unselected take needs review.
        assertEquals(ProjectWorkflowState.DraftIdea, state(null))
        assertEquals(ProjectWorkflowState.GeneratedScript, state(demo.copy(scenes = emptyList())))
        assertEquals(ProjectWorkflowState.RolePrepNeeded, state(demo))
        assertEquals(ProjectWorkflowState.ReadyToRecord, state(recording))
        assertEquals(ProjectWorkflowState.NeedsTakeReview, state(recording.copy(takes = listOf(take(0, 3, selected = false)))))
        // A selected take for each of the four scenes permits export; with only three of them,
        // export stays off.
        val allSelected = recording.copy(takes = (0..3).map { take(it, 3) })
        val progress = ProjectWorkflowCalculator.calculate(allSelected)
        assertEquals(ProjectWorkflowState.ReadyForAutoCut, progress.state)
        assertTrue(progress.canExport)
        assertFalse(ProjectWorkflowCalculator.calculate(recording.copy(takes = (0..2).map { take(it, 3) })).canExport)
        // Setting exportedVideoUri moves an exportable project to ReadyToShare.
        assertEquals(ProjectWorkflowState.ReadyToShare, state(allSelected.copy(project = allSelected.project.copy(exportedVideoUri = "file:///out.mp4"))))
    }

    @Test
    fun autoCutPlanTrimsClampsDropsAndFails() {
        // Takes of 4, 0 (counted as 1) and 6 seconds; the fallback take of scene 4 is not playable.
        val detail = demo.copy(takes = listOf(take(0, 4), take(1, 0), take(2, 6), take(3, 5, uri = "app://take/x.mp4")))
        val plan = buildAutoCutRenderPlan(detail, ExportEditSettings(trimStartSeconds = 5, trimEndSeconds = 3))
        assertEquals(listOf(demo.scenes[2].id), plan.clips.map { it.sceneId })
        assertEquals(0L to 3000L, plan.clips[0].clipStartMs to plan.clips[0].clipEndMs)
        // Trims of 20 s each leave a single clip of 1000 ms, spanning 5000–6000 ms, which is the
        // last second of the 6-second take.
        val clamped = buildAutoCutRenderPlan(detail, ExportEditSettings(trimStartSeconds = 20, trimEndSeconds = 20))
        assertEquals(1000L, clamped.estimatedDurationMs)
        assertEquals(5000L to 6000L, clamped.clips.single().clipStartMs to clamped.clips.single().clipEndMs)
        val error = assertThrows(IllegalArgumentException::class.java) {
            // When every take is unplayable, the plan throws IllegalArgumentException instead of
            // returning an empty plan.
            buildAutoCutRenderPlan(demo.copy(takes = listOf(take(3, 5, uri = "app://take/x.mp4"))), ExportEditSettings())
        }
        assertTrue(error.message!!.startsWith("Keine abspielbaren MP4-Takes gefunden."))
    }

    private val goodRoles = listOf(
        GeneratedRole("Pinguin", "verkauft am Nordpol", LookDirection.Right, ScreenPosition.Left),
        GeneratedRole("Eisbär", "Kunde am Nordpol", LookDirection.Left, ScreenPosition.Right),
    )
    /**
     * The scene number, role and text vary; every other field is fixed, with 5 as the last
     * argument.
     */
    private fun scene(n: Int, role: String, text: String, overlay: String = "Pinguin") =
        GeneratedScene(n, role, text, "klar", LookDirection.Camera, "nah", overlay, 5)

    @Test
    fun qualityGateCollectsEveryReason() {
        val idea = "Ein Pinguin verkauft Kühlschränke am Nordpol"
        // it % 2 alternates roles across the three scenes: Eisbär, Pinguin, Eisbär. Every line
        // repeats the idea's words.
        val good = SketchPlan("Pinguin", emptyList(), goodRoles, (1..3).map { scene(it, goodRoles[it % 2].name, "Der Pinguin verkauft Kühlschränke am Nordpol.") }, emptyList(), "", emptyList())
        assertEquals(ScriptQualityGate.Result.Accepted, ScriptQualityGate.validate(good, idea))

        // The bad plan has one generic role and only two scenes, one of which names an unknown
        // role. It also has a 61-character overlay, a statistic claim, and a comment about the
        // sketch itself.
        val bad = SketchPlan(
            "Titel", emptyList(), listOf(GeneratedRole("Rolle A", "irgendwer", LookDirection.Camera, ScreenPosition.Center)),
            listOf(scene(1, "Rolle A", "Kurz.", overlay = "Eis"), scene(2, "Fremder", "Laut einer Studie mögen 90 % das, genau deshalb funktioniert der Sketch.", overlay = "x".repeat(61))),
            emptyList(), "", emptyList(),
        )
        val reasons = (ScriptQualityGate.validate(bad, idea) as ScriptQualityGate.Result.Rejected).reasons
        // The reasons must appear in this order. For this idea the gate counts 4 theme terms and
        // finds none of them in the bad plan.
        val expected = listOf(
            "Rollen unvollständig", "Rollen sind zu generisch", "Rollen passen nicht", "Skript braucht 3 bis 5", "Szenen verweisen", "Dialogzeilen",
            "Overlays", "Thema/Idee nicht ausreichend sichtbar: nur 0 von 4", "Meta-Kommentar", "Nicht belegte Fakten",
        )
        // The sizes are compared first because zip stops at the shorter list, which would hide
        // extra or missing reasons.
        assertEquals(expected.size, reasons.size)
        // Passing the reason as the assertion message shows the actual text when a prefix does not
        // match.
        expected.zip(reasons).forEach { (prefix, reason) -> assertTrue(reason, reason.startsWith(prefix)) }
    }

    @Test
    fun parseSketchPlanReadsFencedJsonAndMapsUnknownRoles() {
        val json = """{"title":"T","roles":[{"name":" Pinguin ","evidenceFromIdea":"Idee"},{"name":"Eisbär","lookDirection":"nach links","screenPosition":"rechts"}],
            "scenes":[{"roleName":"Pinguin","dialogueText":" Hallo "},{"roleName":"Walross","dialogueText":"Na?","overlayText":"Eis"}]}"""
        // The JSON is wrapped in prose and a ```json fence; the parser must still extract it. 40
        // is passed as the second argument.
        val plan = OpenAiCompatibleScriptPayload.parseSketchPlan("Hier:\n```json\n$json\n```\nfertig", 40)
        // The name " Pinguin " is trimmed.
        assertEquals(listOf("Pinguin", "Eisbär"), plan.roles.map { it.name })
        // The evidenceFromIdea value ends up in the description after a fixed prefix.
        assertEquals("spielbare Rolle | Aus Idee: Idee", plan.roles[0].description)
        // German direction and position words map to the enum values.
        assertEquals(LookDirection.Left to ScreenPosition.Right, plan.roles[1].lookDirection to plan.roles[1].screenPosition)
        // An unknown role name falls back to the role at the scene's index.
        assertEquals(listOf("Pinguin", "Eisbär"), plan.scenes.map { it.roleName })
        // The first scene's trimmed dialogue becomes the only hook option.
        assertEquals(listOf("Hallo"), plan.hookOptions)
        // Only scenes that have overlayText contribute to the overlays.
        assertEquals(listOf("Eis"), plan.overlays)
        // With 40 passed and two scenes, the first scene is estimated at 10 seconds.
        assertEquals(10, plan.scenes[0].estimatedDurationSeconds)

        // A reply without a scenes key fails in JSON parsing; an empty scenes array fails with its
        // own message.
        assertThrows(org.json.JSONException::class.java) { OpenAiCompatibleScriptPayload.parseSketchPlan("""{"roles":[]}""", 30) }
        val empty = assertThrows(IllegalArgumentException::class.java) { OpenAiCompatibleScriptPayload.parseSketchPlan("""{"roles":[],"scenes":[]}""", 30) }
        assertEquals("Script AI lieferte keine Szenen", empty.message)
    }
}
