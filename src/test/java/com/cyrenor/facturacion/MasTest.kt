/*
 * Covers the Más screen: the session's company, branch and email, switching branch through its
 * radio buttons, and logging out. The branch switch is checked in Session.localId and in the
 * invoices Ventas then lists. The logout is checked by calling dashboard.php directly with the old
 * token and by recreating the activity.
 */
package com.cyrenor.facturacion

import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MasTest {
    @get:Rule(order = 0) val backend = BackendRule()
    @get:Rule(order = 1) val rule = reglaApp()

    /** Job 11: session data; switching company makes Ventas show that company's invoices. */
    @Test fun cambiaDeEmpresa() {
        rule.tocar("Más")
        rule.esperar("Fernández Servicios SRL")
        rule.onNodeWithText("Empresa: Casa central").assertExists()
        rule.onNodeWithText(DEMO).assertExists()
        // Index 1 is the second radio option, which the snackbar names Sucursal Norte and Session
        // stores as id 2.
        rule.onAllNodes(esRadio)[1].performClick()
        rule.esperar("Cambiaste a Sucursal Norte", substring = true)
        assertEquals(2, Session.localId)
        rule.onAllNodesWithText("Ventas")[0].performClick()
        rule.esperar("FC A 0004-00000020")
        rule.onNodeWithText("FC A 0003-00000150").assertDoesNotExist()
    }

    /** Job 11: logout ends the server session and returns to login, also after a restart. */
    @Test fun cierraSesion() {
        // The token is captured before logout so that it can be replayed afterwards to show the
        // server now rejects it.
        val token = Session.token
        rule.tocar("Más")
        rule.tocar("Cerrar sesión")
        rule.esperar("Entrar")
        val r = OkHttpClient().newCall(Request.Builder().url(Net.baseUrl + "api/v1/dashboard.php")
            .header("Authorization", "Bearer $token").build()).execute()
        assertEquals(401, r.code)
        rule.activityRule.scenario.recreate()
        rule.esperar("Entrar")
        assertFalse(Session.logueado)
    }
}
