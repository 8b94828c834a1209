package com.cyrenor.facturacion

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.printToString
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class InicioSesionTest {
    @get:Rule(order = 0) val backend = BackendRule(logueado = false)
    @get:Rule(order = 1) val rule = createAndroidComposeRule<MainActivity>()

    /** Job 1: with no session the app starts on the login screen; prints what the screen shows. */
    @Test fun arrancaEnLogin() {
        rule.esperar("Entrar")
        println(rule.onRoot().printToString())
    }
}
