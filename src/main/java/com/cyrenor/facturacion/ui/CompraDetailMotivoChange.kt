package com.cyrenor.facturacion.ui

import androidx.compose.runtime.MutableState

/** Updates the rejection reason as it is typed. */
internal class CompraDetailMotivoChange(
    private val motivo: MutableState<String>
) : (String) -> Unit {
    override fun invoke(texto: String) {
        // Stores each edit unchanged; no trimming or length limit happens here.
        compraDetailSetMotivo(motivo, texto)
    }
}
