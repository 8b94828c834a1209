/*
 * Exercises the purchases screen, then reads the backend's own records to confirm each change
 * reached the server. One test tries the status chips and the text search. The other opens three
 * purchases by number and date, then accepts one, rejects one with a reason and pays the third.
 * compra looks a purchase up by id in the backend's list, so each assertion reads state after the
 * action it checks.
 */
package com.cyrenor.facturacion

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import java.time.LocalDate
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ComprasTest {
    @get:Rule(order = 0) val backend = BackendRule()
    @get:Rule(order = 1) val rule = reglaApp()

    /**
     * first throws when no purchase has that id, which fails the test instead of asserting on a
     * wrong record.
     */
    private fun compra(id: Int) = backend.backend.documentos(1, "compras").first { it.getInt("id") == id }

    /** Job 7: chips and search filter the purchases as the server's data says. */
    @Test fun filtrosYBusqueda() {
        rule.onAllNodesWithText("Compras")[0].performClick()
        rule.esperar("Papelera Central")
        rule.tocar("Vencidas")
        rule.hasta { rule.onAllNodesWithText("Papelera Central").fetchSemanticsNodes().isEmpty() }
        rule.onNodeWithText("Luz y Fuerza SA").assertExists()
        rule.tocar("Todas")
        rule.esperar("Distribuidora Sur SA")
        rule.onNode(hasSetTextAction()).performTextInput("Papelera")
        rule.tocar("Buscar")
        // Waiting for Luz y Fuerza SA to disappear ensures the filtered response has arrived
        // before the absence check on the next line.
        rule.hasta { rule.onAllNodesWithText("Luz y Fuerza SA").fetchSemanticsNodes().isEmpty() }
        rule.onNodeWithText("Distribuidora Sur SA").assertDoesNotExist()
        assertEquals(2, rule.onAllNodesWithText("Papelera Central").fetchSemanticsNodes().size)
    }

    /** Job 8: accept one received purchase, reject another with a motivo, pay a pending one. */
    @Test fun aceptarRechazarYPagar() {
        rule.onAllNodesWithText("Compras")[0].performClick()
        // The row is found by its number-and-date text, and tocar scrolls to it before tapping.
        rule.tocar("A 0002-00004567 · 2026-12-01")
        rule.tocar("Aceptar")
        rule.esperar("Compra aceptada")
        assertEquals("aceptada", compra(1).getString("estado_aprobacion"))

        rule.tocar("A 0001-00000950 · 2026-12-05")
        rule.esperar("Rechazar")
        rule.onNode(hasText("Rechazar") and hasClickAction()).performClick()
        rule.cuadros()
        // Compose under Robolectric does not get idle again once the dialog's field holds text:
        // the confirm button's click action is taken beforehand and run directly.
        val confirmar = rule.onAllNodes(hasText("Rechazar") and hasClickAction()).fetchSemanticsNodes().last()
        rule.escribir("Motivo", "Importe mal")
        confirmar.config[SemanticsActions.OnClick].action!!.invoke()
        rule.esperar("Compra rechazada")
        // Both the snackbar and the row's new state are awaited, so the list has refreshed before
        // the server record is checked.
        rule.esperar("Rechazada")
        assertEquals("Importe mal", compra(5).getString("rechazo_motivo"))

        rule.tocar("A 0001-00000891 · 2026-11-15")
        rule.tocar("Registrar pago")
        rule.tocar("Confirmar")
        rule.esperar("Pago registrado")
        rule.esperar("Pagada")
        // fecha_pago is compared with today's ISO date, so the payment is stored with the current
        // date of the test run.
        assertEquals(LocalDate.now().toString(), compra(2).getString("fecha_pago"))
    }
}
