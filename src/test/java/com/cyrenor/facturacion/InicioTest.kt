/*
 * Checks the home screen's greeting, alert cards and shortcuts against dashboard data from the
 * stub backend. The backend's date is fixed through hoy so that day counts are stable. The first
 * test taps each card or action, checks that the list it opens keeps only matching documents, and
 * returns through Inicio each time. The second moves the date forward and reloads the home screen.
 */
package com.cyrenor.facturacion

import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import java.time.LocalDate
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class InicioTest {
    // The VAT return falls on the 18th: from March 2nd it is 16 days away.
    @get:Rule(order = 0) val backend = BackendRule { hoy = LocalDate.of(2026, 3, 2) }
    @get:Rule(order = 1) val rule = reglaApp()

    /** Job 3: greeting, alert cards from dashboard.php, and cards/actions opening a filtered list. */
    @Test fun avisosYAccesosAbrenListasFiltradas() {
        rule.esperar("Hola, Lucía 👋")
        rule.esperar("$ 84.700,00")
        rule.onNodeWithText("1 factura").assertExists()
        rule.onNodeWithText("$ 22.180,00").assertExists()
        rule.onNodeWithText("1 a proveedor").assertExists()

        rule.tocar("Cobros vencidos")
        rule.esperar("FC A 0003-00000150")
        rule.onNodeWithText("FC B 0003-00000151").assertDoesNotExist()

        rule.tocar("Inicio")
        rule.tocar("Cobrar")
        rule.esperar("FC B 0003-00000151")
        rule.onNodeWithText("FC B 0003-00000152").assertDoesNotExist()

        rule.tocar("Inicio")
        rule.tocar("Pagos vencidos")
        rule.esperar("Luz y Fuerza SA")
        rule.onNodeWithText("Papelera Central").assertDoesNotExist()
    }

    /** The VAT card shows from 15 days down, not at 16. */
    @Test fun avisoIvaDesdeQuinceDias() {
        rule.esperar("Por cobrar")
        rule.onNodeWithText("DDJJ de IVA").assertDoesNotExist()
        // March 3rd puts the return 15 days away. The trip to Clientes and back makes the home
        // screen fetch the dashboard again.
        backend.backend.hoy = LocalDate.of(2026, 3, 3)
        rule.onAllNodesWithText("Clientes").onFirst().performClick()
        rule.tocar("Inicio")
        rule.esperar("vence en 15 días")
    }
}
