/*
 * Click handler that dismisses the rejection dialog by setting the shared flag to false.
 */
package com.cyrenor.facturacion.ui

import androidx.compose.runtime.MutableState

/** Closes the rejection dialog. */
internal class CompraDetailRechazarClose(
    private val rechazando: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        compraDetailSetRechazando(rechazando, false)
    }
}
