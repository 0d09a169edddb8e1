package com.dorrero.guard

import android.graphics.Bitmap
import android.graphics.Canvas
import java.io.File
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/**
 * The start (README), not a test of the app: Robolectric plays the Android host. It starts the stub
 * backend, launches MainActivity, lets the main looper and the app's calls settle, then prints the
 * texts of the screen the app shows and the stub's request log.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class LaunchApp {
    private val host = GuardAppRule()
    private val compose = guardAppComposeRule()

    @get:Rule
    val chain: RuleChain = RuleChain.outerRule(host).around(compose)

    @Test
    fun launch() {
        val settleUntil = System.currentTimeMillis() + 5_000
        while (System.currentTimeMillis() < settleUntil) {
            compose.mainClock.advanceTimeBy(100)
            Thread.sleep(50)
        }
        println("=== Screen ===")
        compose.onAllNodes(SemanticsMatcher("any") { true }, useUnmergedTree = true).fetchSemanticsNodes()
            .flatMap { node ->
                node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } +
                    listOfNotNull(node.config.getOrNull(SemanticsProperties.EditableText)?.text?.let { "[$it]" })
            }
            .forEach(::println)
        val screen = compose.activity.window.decorView
        val bitmap = Bitmap.createBitmap(screen.width, screen.height, Bitmap.Config.ARGB_8888)
        screen.draw(Canvas(bitmap))
        File("target/app-screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("=== Screenshot: target/app-screen.png ===")
        println("=== Stub backend requests ===")
        host.stub.requestLog().forEach(::println)
    }
}
