package com.cyrenor.facturacion

import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.printToString
import com.google.firebase.messaging.FirebaseMessaging
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.IOException

@RunWith(RobolectricTestRunner::class)
class InicioSesionTest {
    /**
     * With no session, the app starts on the login screen.
     */
    @get:Rule(order = 0) val backend = BackendRule(logueado = false)
    @get:Rule(order = 1) val rule = reglaApp()

    private fun ingresar(clave: String) {
        rule.esperar("Entrar")
        rule.onNodeWithText("Email").performTextInput(DEMO)
        rule.onNodeWithText("Contraseña").performTextInput(clave)
        rule.tocar("Entrar")
    }

    /** Job 1: with no session the app starts on the login screen; prints what the screen shows. */
    @Test fun arrancaEnLogin() {
        rule.esperar("Entrar")
        println(rule.onRoot().printToString())
    }

    /** Job 2: a wrong password shows the server's error and stays on the login screen. */
    @Test fun claveErroneaMuestraElError() {
        ingresar("otra")
        rule.esperar("Email o contraseña incorrectos")
        assertTrue(!Session.logueado)
    }

    /** Jobs 1-2: login opens MainScreen, registers the push token, and the session survives a restart. */
    @Test fun ingresaRegistraPushYSobreviveReinicio() {
        ingresar(CLAVE)
        rule.esperar("Hola, Lucía 👋")
        // The push token is sent after login completes, so it has to be waited for.
        rule.hasta { backend.backend.pushTokens.isNotEmpty() }
        assertEquals(DEMO, backend.backend.pushTokens[0].getString("email"))
        assertTrue(backend.backend.pushTokens[0].getString("push_token").isNotBlank())
        // Recreating the activity shows the greeting only if the session was persisted.
        rule.activityRule.scenario.recreate()
        rule.esperar("Hola, Lucía 👋")
    }

    /** Job 2: with no push token to be had, login still opens MainScreen and registers nothing. */
    @Test fun ingresaSinTokenPush() {
        // falla makes the token request fail with this exception. The finally resets it because
        // the instance is shared by later tests.
        FirebaseMessaging.getInstance().falla = IOException("SERVICE_NOT_AVAILABLE")
        try {
            ingresar(CLAVE)
            rule.esperar("Hola, Lucía 👋")
            assertTrue(backend.backend.pushTokens.isEmpty())
        } finally { FirebaseMessaging.getInstance().falla = null }
    }
}
