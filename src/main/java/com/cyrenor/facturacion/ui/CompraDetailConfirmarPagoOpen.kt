/*
 * Click handler that sets the shared payment-confirmation flag to true through
 * compraDetailSetConfirmarPago.
 */
package com.cyrenor.facturacion.ui

import androidx.compose.runtime.MutableState

/** Opens the payment confirmation. */
internal class CompraDetailConfirmarPagoOpen(
    private val confirmarPago: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        compraDetailSetConfirmarPago(confirmarPago, true)
    }
}
