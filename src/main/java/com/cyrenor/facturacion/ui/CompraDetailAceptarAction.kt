/*
 * Builds the click handler for accepting a purchase record: it sends only the record's id to the
 * accept endpoint through compraDetailAccion, sharing the busy and error states with the other
 * actions.
 */
package com.cyrenor.facturacion.ui

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import org.json.JSONObject

/** onClick for “✓ Aceptar — entra a la cola de pago”. */
internal class CompraDetailAceptarAction(
    private val compra: JSONObject,
    private val scope: CoroutineScope,
    private val trabajando: MutableState<Boolean>,
    private val error: MutableState<String?>,
    private val onCambio: (String) -> Unit
) : () -> Unit {
    override fun invoke() {
        // optInt yields 0 when "id" is absent or not numeric.
        compraDetailAccion(scope, trabajando, error, onCambio, "api/compra_aceptar.php",
            JSONObject().put("id", compra.optInt("id")), "Recibida aceptada — entró a la cola de pago")
    }
}
