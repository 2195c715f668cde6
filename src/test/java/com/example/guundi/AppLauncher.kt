/*
 * The app's launcher (not a test; the default test run leaves it out): under Robolectric it creates
 * GuundiApp and MainActivity as Android would, lets the splash route, and after each step prints
 * the texts on screen and writes a PNG of it with Robolectric's native graphics
 * (target/launcher-1-splash.png, target/launcher-2-screen.png).
 * Start it with: mvn -B -q test -Dtest=AppLauncher -Dsurefire.failIfNoSpecifiedTests=false
 */
package com.example.guundi

import android.graphics.Bitmap
import androidx.compose.ui.graphics.asAndroidBitmap
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.captureToImage
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onRoot
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.io.File
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
class AppLauncher {
    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun launch() {
        compose.waitForText("Gũundi")
        show("1-splash")
        compose.mainClock.advanceTimeBy(2_500)
        compose.waitUntil(15_000) { texts().none { it == "Gũundi" } || texts().size > 3 }
        compose.waitForIdle()
        show("2-screen")
    }

    private fun texts(): List<String> = buildList {
        fun visit(node: SemanticsNode) {
            node.config.getOrNull(SemanticsProperties.Text)?.forEach { add(it.text) }
            node.config.getOrNull(SemanticsProperties.EditableText)?.let { add(it.text) }
            node.children.forEach(::visit)
        }
        visit(compose.onRoot(useUnmergedTree = true).fetchSemanticsNode())
    }

    private fun show(step: String) {
        println("== Gũundi, $step: texts on screen ==")
        texts().forEach { println("  $it") }
        val file = File("target/launcher-$step.png")
        file.outputStream().use {
            compose.onRoot().captureToImage().asAndroidBitmap().compress(Bitmap.CompressFormat.PNG, 100, it)
        }
        println("== screenshot: ${file.absolutePath}")
    }

    companion object {
        @BeforeClass @JvmStatic
        fun backend() { TestBackend.stub }
    }
}
