/*
 * Drives the app's update offer against the stub backend, whose data raises version_code above the
 * installed one so the dialog shows at start. The first test points apk_file at a path the server
 * cannot serve and checks the failure message. It then repoints apk_file at a real APK, retries,
 * and compares the installer intent's content byte for byte with that file. The second test only
 * dismisses the offer.
 */
package com.cyrenor.facturacion

import android.app.Application
import android.content.Intent
import androidx.compose.ui.test.onAllNodesWithText
import androidx.test.core.app.ApplicationProvider
import java.io.File
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ActualizacionTest {
    // The data file offers version_code 11, above BuildConfig's 10; the download at first fails.
    @get:Rule(order = 0) val backend = BackendRule { version.put("version_code", 11).put("apk_file", "no/existe.apk") }
    /**
     * order = 1 launches the activity only after BackendRule's before() has run, so the first
     * version check already sees code 11.
     */
    @get:Rule(order = 1) val rule = reglaApp()

    /** Job 12: offer, failed download with "Reintentar", then the installer gets the server's APK. */
    @Test fun ofreceDescargaEInstala() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        rule.esperar("Está disponible la versión 2.0.0", substring = true)
        rule.tocar("Actualizar")
        rule.esperar("No ha ido bien")
        rule.esperar("No se pudo descargar la actualización", substring = true)

        // The running backend's version object is edited in place, so the retry picks up the new
        // path without restarting the app.
        backend.backend.version.put("apk_file", "target/app.apk")
        rule.tocar("Reintentar")
        rule.hasta { shadowOf(app).peekNextStartedActivity() != null }
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("application/vnd.android.package-archive", intent.type)
        assertEquals("com.cyrenor.facturacion.fileprovider", intent.data!!.authority)
        // Reading through the app's ContentResolver shows that the FileProvider URI really
        // resolves to the downloaded bytes.
        val bajado = app.contentResolver.openInputStream(intent.data!!)!!.use { it.readBytes() }
        assertArrayEquals(File("target/app.apk").readBytes(), bajado)
        rule.hasta { rule.onAllNodesWithText("Actualizando").fetchSemanticsNodes().isEmpty() }
    }

    /** Job 12: "Más tarde" hides the offer. */
    @Test fun masTardeLaOculta() {
        rule.tocar("Más tarde")
        rule.hasta { rule.onAllNodesWithText("Hay una actualización").fetchSemanticsNodes().isEmpty() }
    }
}
