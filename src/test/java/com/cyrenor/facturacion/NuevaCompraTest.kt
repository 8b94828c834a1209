/*
 * Fills the new-purchase sheet from the Compras tab and saves it to the stub backend. One test
 * supplies supplier, number, net and percepciones, then checks the total on screen, in the
 * snackbar, in the list and in the stored record. The other leaves out the supplier to get the
 * server's validation message. abrir opens the tab and the sheet.
 */
package com.cyrenor.facturacion

import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class NuevaCompraTest {
    @get:Rule(order = 0) val backend = BackendRule()
    @get:Rule(order = 1) val rule = reglaApp()

    private fun abrir() {
        rule.onAllNodesWithText("Compras")[0].performClick()
        rule.tocar("Nueva compra")
    }

    /** Job 9: type A, net 1000 at 21% plus 50 percepciones saves a purchase of 1260 that the list shows. */
    @Test fun guardaCompraConIvaYPercepciones() {
        abrir()
        rule.elegir("Buscar proveedor", "Distribuidora", "Distribuidora Sur SA")
        rule.escribir("Número", "0003-00000077")
        rule.escribir("Neto gravado", "1000")
        rule.escribir("Percepciones", "50")
        // 1000 net plus 21% IVA (210) plus 50 percepciones gives 1260.
        rule.esperar("Total: $ 1.260,00")
        rule.tocar("Guardar")
        rule.esperar("Compra cargada — $ 1.260,00")
        rule.esperar("A 0003-00000077", substring = true)
        val c = backend.backend.documentos(1, "compras").last()
        assertEquals(1260.0, c.getDouble("total"), 0.001)
        assertEquals(210.0, c.getDouble("iva_total"), 0.001)
    }

    /** Job 9: without a supplier the server's error shows in the sheet. */
    @Test fun sinProveedorMuestraElError() {
        abrir()
        rule.escribir("Neto gravado", "1000")
        rule.tocar("Guardar")
        rule.esperar("Elegí un proveedor")
    }
}
