package com.cyrenor.facturacion.ui

import androidx.compose.runtime.MutableState

/** Per-option onClick that selects the payment method [k]. */
internal class CompraDetailMetodoSelect(
    private val k: String,
    private val metodo: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        // Each option instance holds its own key k and writes it unchanged.
        compraDetailSetMetodo(metodo, k)
    }
}
