/*
 * Click handler that confirms a rejection: it closes the dialog, then posts the record id and the
 * typed reason to the reject endpoint through compraDetailAccion.
 */
package com.cyrenor.facturacion.ui

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import org.json.JSONObject

/** Confirms the rejection: closes the dialog and posts the reason. */
internal class CompraDetailRechazarAction(
    private val compra: JSONObject,
    private val rechazando: MutableState<Boolean>,
    private val motivo: MutableState<String>,
    private val scope: CoroutineScope,
    private val trabajando: MutableState<Boolean>,
    private val error: MutableState<String?>,
    private val onCambio: (String) -> Unit
) : () -> Unit {
    override fun invoke() {
        // Done first, so the dialog closes before the request is handed off.
        compraDetailSetRechazando(rechazando, false)
        // The reason is read at click time, so the last typed text is sent.
        val body = JSONObject().put("id", compra.optInt("id"))
            .put("motivo", compraDetailGetMotivo(motivo))
        compraDetailAccion(scope, trabajando, error, onCambio, "api/compra_rechazar.php",
            body, "Comprobante rechazado — avisamos al emisor")
    }
}
