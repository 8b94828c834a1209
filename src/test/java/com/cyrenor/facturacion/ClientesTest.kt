/*
 * Checks the client list against the stub backend. One test runs a search that narrows the list.
 * The other stops the server mid-test to force a load failure, then restarts it on the same port
 * and recovers through the retry button. buscar opens the tab, waits for the first load and
 * submits a query.
 */
package com.cyrenor.facturacion

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ClientesTest {
    @get:Rule(order = 0) val backend = BackendRule()
    @get:Rule(order = 1) val rule = reglaApp()

    private fun buscar(q: String) {
        rule.onAllNodesWithText("Clientes")[0].performClick()
        rule.esperar("Almacén Don Pedro")
        rule.onNode(hasSetTextAction()).performTextInput(q)
        rule.tocar("Buscar")
    }

    /** Job 10: the search narrows the list to what the server finds. */
    @Test fun buscaClientes() {
        buscar("Taller")
        rule.hasta { rule.onAllNodesWithText("Almacén Don Pedro").fetchSemanticsNodes().isEmpty() }
        rule.onNodeWithText("Taller El Rayo").assertExists()
    }

    /** Job 13: a failed load shows ErrorCard, and its "Reintentar" button loads again. */
    @Test fun errorConReintentar() {
        rule.onAllNodesWithText("Clientes")[0].performClick()
        rule.esperar("Almacén Don Pedro")
        // Stopping the server makes the next search fail. start(backend.puerto) reuses the port
        // read from base_url, which Net.baseUrl still points at.
        backend.backend.stop()
        rule.tocar("Buscar")
        rule.esperar("No se pudo cargar")
        backend.backend.start(backend.puerto)
        rule.tocar("Reintentar")
        rule.hasta { rule.onAllNodesWithText("No se pudo cargar").fetchSemanticsNodes().isEmpty() }
        rule.esperar("Almacén Don Pedro")
    }
}
