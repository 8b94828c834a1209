/*
 * Click handler that clears the shared payment-confirmation flag through
 * compraDetailSetConfirmarPago.
 */
package com.cyrenor.facturacion.ui

import androidx.compose.runtime.MutableState

/** Closes the payment confirmation. */
internal class CompraDetailConfirmarPagoClose(
    private val confirmarPago: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        // Passes false, while the Open counterpart passes true.
        compraDetailSetConfirmarPago(confirmarPago, false)
    }
}
