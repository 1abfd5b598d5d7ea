/*
 * Starts the app through its launcher intent and photographs the first screen. It waits for the
 * project list, then draws the window's decor view into a bitmap that is written as a PNG. Finally
 * it checks the order and card contents of the seeded demo projects. Native graphics mode and the
 * fixed screen qualifiers make the drawing real and its size fixed.
 */
package art.dinkel.shizocam

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performScrollToNode
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import art.dinkel.shizocam.core.demo.DemoProjectSeeder
import art.dinkel.shizocam.ui.MainActivity
import java.io.File
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * The start: launches the app from its launcher entry in the manifest, as a tap on its icon would,
 * writes a PNG of the screen that opens to target/screenshots/start.png, then checks that every
 * seeded demo project is listed, newest first, with its progress and next action.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h860dp-hdpi")
class StartApp {
    @get:Rule(order = 0) val app = AppRule()
    /**
     * The empty rule launches nothing, so the activity is started only by the launcher intent
     * below.
     */
    @get:Rule(order = 1) val compose = createEmptyComposeRule()

    @Test
    fun start() {
        val context = ApplicationProvider.getApplicationContext<ShizoCamApplication>()
        // The intent comes from the manifest's launcher entry; !! fails the test if the app
        // declares none.
        val launch = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        ActivityScenario.launch<MainActivity>(launch).use { scenario ->
            val titles = DemoProjectSeeder.demoProjects().map { it.project.title }.reversed()
            // Waiting for the second title ensures the list has rendered before the screenshot is
            // taken.
            compose.waitForText(titles[1])
            scenario.onActivity { activity ->
                val root = activity.window.decorView
                // The bitmap takes the decor view's measured size, so the PNG covers the whole
                // window.
                val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
                root.draw(Canvas(bitmap))
                // The path is relative to the working directory, and its folder is created if
                // missing.
                val out = File("target/screenshots/start.png").apply { parentFile!!.mkdirs() }
                // PNG is lossless, so the quality value has no effect on it.
                out.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
                println("start: ${activity.javaClass.simpleName} shown, screenshot ${out.absolutePath}")
            }
            val tops = titles.take(2).map { compose.onNodeWithText(it).fetchSemanticsNode().boundsInRoot.top }
            // The first title must sit above the second on screen.
            assertTrue(tops[0] < tops[1])
            titles.forEach { title ->
                compose.onNode(hasScrollToNodeAction()).performScrollToNode(hasText(title))
                // Every demo card shows no scenes ready and role preparation as its next action.
                compose.onNode(hasText("0/4 Szenen bereit") and hasAnySibling(hasText(title))).assertIsDisplayed()
                compose.onNode(hasText("Rollen vorbereiten") and hasAnySibling(hasText(title))).assertIsDisplayed()
            }
        }
    }
}
