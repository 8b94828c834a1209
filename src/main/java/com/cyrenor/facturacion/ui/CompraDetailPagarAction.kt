/*
 * Click handler that confirms a payment: it hides the confirmation, then posts the record id and
 * the selected method to the pay endpoint through compraDetailAccion.
 */
package com.cyrenor.facturacion.ui

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import org.json.JSONObject

/** Confirms the payment: closes the confirmation and posts the chosen method. */
internal class CompraDetailPagarAction(
    private val compra: JSONObject,
    private val confirmarPago: MutableState<Boolean>,
    private val metodo: MutableState<String>,
    private val scope: CoroutineScope,
    private val trabajando: MutableState<Boolean>,
    private val error: MutableState<String?>,
    private val onCambio: (String) -> Unit
) : () -> Unit {
    override fun invoke() {
        // Cleared before the request is started, so the confirmation closes however the request
        // ends.
        compraDetailSetConfirmarPago(confirmarPago, false)
        // optInt gives 0 when "id" is missing.
        val body = JSONObject().put("id", compra.optInt("id"))
            .put("metodo", compraDetailGetMetodo(metodo))
        compraDetailAccion(scope, trabajando, error, onCambio, "api/compra_pagar.php",
            body, "Compra marcada como pagada")
    }
}
