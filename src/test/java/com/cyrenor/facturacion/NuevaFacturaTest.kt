/*
 * Issues invoices from the new-invoice sheet against the stub backend, after abrirConCliente picks
 * a client. One test adds two items at different VAT rates and follows the result through the
 * snackbar, the stored invoice with its 14-digit CAE, and the detail screen. The other removes the
 * only item to get the server's error while the sheet stays open.
 */
package com.cyrenor.facturacion

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class NuevaFacturaTest {
    @get:Rule(order = 0) val backend = BackendRule()
    @get:Rule(order = 1) val rule = reglaApp()

    private fun abrirConCliente() {
        rule.tocar("Nueva factura")
        rule.elegir("Buscar cliente", "Almacén", "Almacén Don Pedro")
        rule.esperar("Cliente: Almacén Don Pedro")
    }

    /** Job 6: two items at different rates are issued; snackbar, Ventas and the detail show it. */
    @Test fun emiteConDosAlicuotas() {
        abrirConCliente()
        rule.escribir("Descripción 1", "Diseño web")
        rule.escribir("Precio 1", "1000")
        rule.tocar("Agregar ítem")
        rule.escribir("Descripción 2", "Hosting")
        rule.escribir("Cantidad 2", "2")
        rule.escribir("Precio 2", "500")
        // indice = 1 takes the second node showing 21%, item 2's rate, which the next tap changes
        // to 10.5%.
        rule.tocar("21%", indice = 1)
        rule.tocar("10.5%")
        // 1000 at 21% is 1210, and 2 × 500 at 10.5% is 1105, giving 2315.
        rule.esperar("Total: $ 2.315,00")
        rule.tocar("Emitir")

        rule.esperar("Emitida FC A 0003-00000151", substring = true)
        val f = backend.backend.documentos(1, "facturas").last()
        assertEquals(2315.0, f.getDouble("total"), 0.001)
        assertTrue(f.getString("cae").matches(Regex("\\d{14}")))
        rule.tocar("FC A 0003-00000151")
        rule.esperar("Hosting")
        rule.esperar("Diseño web")
        rule.esperar(f.getString("cae"))
    }

    /** Job 6: "Emitir" with no item shows the server's error and keeps the sheet. */
    @Test fun sinItemsMuestraElError() {
        abrirConCliente()
        rule.tocar("Quitar ítem 1")
        rule.tocar("Emitir")
        rule.esperar("La factura no tiene ítems")
        rule.esperar("Cliente: Almacén Don Pedro")
    }
}
