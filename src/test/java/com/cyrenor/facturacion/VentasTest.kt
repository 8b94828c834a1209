/*
 * Drives the Ventas screen through Compose test actions on Robolectric. BackendRule has order 0
 * and the app rule order 1, so the backend rule wraps the app rule and is set up first. One test
 * seeds extra invoices through Net.post, then walks paging, the Vencidas and Todas chips and text
 * search. The other opens one invoice and marks it collected through the method dialog. It then
 * checks both the screen and the record the backend stored.
 */
package com.cyrenor.facturacion

import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import kotlinx.coroutines.runBlocking
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class VentasTest {
    @get:Rule(order = 0) val backend = BackendRule()
    @get:Rule(order = 1) val rule = reglaApp()

    /** Job 4: chips, search and "Cargar más" change the list as the server's data says. */
    @Test fun filtrosBusquedaYPaginas() {
        // The label "Cargar más (40/44)" below expects 44 invoices in all, so three exist before
        // these 41 posts, and the first page shows 40.
        runBlocking {
            repeat(41) {
                Net.post("api/v1/factura_nueva.php", JSONObject().put("cliente_id", 3).put("clase", "FC").put("items",
                    JSONArray().put(JSONObject().put("descripcion", "Ítem $it").put("cantidad", 1).put("precio", 100).put("alicuota", 21))))
            }
        }
        // More than one node carries the text Ventas, so the first match is clicked.
        rule.onAllNodesWithText("Ventas")[0].performClick()
        rule.esperar("FC B 0003-00000193")
        // The button sits below the first page, so the list is scrolled until it is composed
        // before it can be tapped.
        rule.onNode(hasScrollToNodeAction()).performScrollToNode(hasText("Cargar más (40/44)"))
        rule.tocar("Cargar más (40/44)")
        rule.onNode(hasScrollToNodeAction()).performScrollToNode(hasText("FC A 0003-00000150"))
        // With all 44 loaded, no further page is offered.
        rule.onNodeWithText("Cargar más", substring = true).assertDoesNotExist()

        rule.tocar("Vencidas")
        // hasta waits until no FC B invoice is left under the Vencidas filter, while FC A
        // 0003-00000150 must stay.
        rule.hasta { rule.onAllNodesWithText("FC B", substring = true).fetchSemanticsNodes().isEmpty() }
        rule.onNodeWithText("FC A 0003-00000150").assertExists()

        rule.tocar("Todas")
        rule.esperar("FC B 0003-00000193")
        // A search for Gómez must drop the newest invoice but keep FC B 0003-00000151.
        rule.onNode(hasSetTextAction()).performTextInput("Gómez")
        rule.tocar("Buscar")
        rule.hasta { rule.onAllNodesWithText("FC B 0003-00000193").fetchSemanticsNodes().isEmpty() }
        rule.onNodeWithText("FC B 0003-00000151").assertExists()
    }

    /** Job 5: the detail shows the invoice; "Marcar cobrada" with a method updates it and Ventas reloads. */
    @Test fun detalleYCobro() {
        rule.onAllNodesWithText("Ventas")[0].performClick()
        rule.tocar("FC B 0003-00000151")
        rule.esperar("Instalación")
        rule.tocar("✓ Marcar cobrada")
        rule.esperar("¿Cómo se cobró?")
        // Index 1 is the second payment option; the asserts below expect it to be stored as
        // efectivo.
        rule.onAllNodes(esRadio)[1].performClick()
        // Matching the text alone could also hit a plain text node with the same words. Requiring
        // a click action leaves only the confirm button.
        rule.onNode(hasText("Marcar cobrada") and hasClickAction()).performClick()
        rule.esperar("2026-11-20 · cobrada")
        // Invoice id 2 of company 1 is read straight from the backend, to prove the payment
        // reached the server and not only the screen.
        val f = backend.backend.documentos(1, "facturas").first { it.getInt("id") == 2 }
        assertEquals("cobrada", f.getString("estado_cobro"))
        assertEquals("efectivo", f.getString("metodo_cobro"))
    }
}
