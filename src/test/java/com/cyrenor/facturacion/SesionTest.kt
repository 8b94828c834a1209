/*
 * Checks under Robolectric, with BackendRule applied to each test, that Session keeps its login
 * and chosen company across a fresh init and that cerrar wipes them. It also checks that
 * Updater.check offers an update only when the served version code is above the build's, and gives
 * null once the server cannot be reached.
 */
package com.cyrenor.facturacion

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Session across restarts, and Updater.check's version comparison, against stubs/. */
@RunWith(RobolectricTestRunner::class)
class SesionTest {
    @get:Rule val backend = BackendRule()
    private val app = ApplicationProvider.getApplicationContext<Application>()

    @Test fun sobreviveReinicioYCerrarLaBorra() {
        // The asserts after init expect these two values back, so init must not reset the chosen
        // company while a user is logged in.
        Session.localId = 2
        Session.localNombre = "Sucursal Norte"
        Session.init(app)
        assertTrue(Session.logueado)
        assertEquals("Lucía Fernández", Session.nombre)
        assertEquals(2, Session.localId)
        assertEquals("Sucursal Norte", Session.localNombre)
        // A second init after cerrar must find no session: logueado false and localId back to 0.
        Session.cerrar()
        Session.init(app)
        assertFalse(Session.logueado)
        assertEquals(0, Session.localId)
    }

    @Test fun soloOfreceVersionesMasNuevas() {
        // The backend's starting version is not above BuildConfig.VERSION_CODE, so check is
        // expected to find nothing to offer.
        assertNull(runBlocking { Updater.check() })
        // One above the build's code is enough for check to return the served version name and
        // apk_url.
        backend.backend.version.put("version_code", BuildConfig.VERSION_CODE + 1)
        assertEquals(UpdateInfo("2.0.0", "descargas/cyrenor.apk"), runBlocking { Updater.check() })
        // With the server stopped the request fails, and check must give null rather than throw
        // out of runBlocking.
        backend.backend.stop()
        assertNull(runBlocking { Updater.check() })
    }
}
