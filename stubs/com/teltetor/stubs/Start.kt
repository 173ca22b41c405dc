// The start: runs MainActivity under Robolectric, the phone's stand-in here, as the phone would run
// it (PhoneRule), over the folder named by -Dphotos (sample images when none is named). It prints
// the text on the home screen and the path of a screenshot PNG. Run it with the README's start
// command; `mvn test` leaves it out.
package com.teltetor.stubs

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onRoot
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.teltetor.MainActivity
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

@RunWith(AndroidJUnit4::class)
class Start {
    private val phone = PhoneRule(System.getProperty("photos")?.takeIf { it.isNotBlank() }?.let { File(it) })
    private val compose = createEmptyComposeRule()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(phone).around(compose)

    @Test
    fun start() {
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            compose.waitUntil(30_000) {
                shadowOf(Looper.getMainLooper()).idle()
                phone.deliverStartedServices()
                compose.onRoot().fetchSemanticsNode().texts().none { it == "Loading photos" }
            }
            // Coil decodes the images off the main thread and posts them back.
            repeat(30) {
                Thread.sleep(100)
                shadowOf(Looper.getMainLooper()).idle()
            }
            compose.waitForIdle()
            println("Screen text:")
            compose.onRoot().fetchSemanticsNode().texts().forEach { println("  $it") }

            val out = File(System.getProperty("screenshot") ?: "target/start/home.png").absoluteFile
            scenario.onActivity { activity ->
                val view = activity.window.decorView
                val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
                view.draw(Canvas(bitmap))
                out.parentFile.mkdirs()
                out.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            }
            println("Screenshot: $out")
        }
    }

    private fun SemanticsNode.texts(): List<String> =
        listOfNotNull(
            config.getOrNull(SemanticsProperties.Text)?.joinToString(" "),
            config.getOrNull(SemanticsProperties.ContentDescription)?.joinToString(" ")
        ) + children.flatMap { it.texts() }
}
