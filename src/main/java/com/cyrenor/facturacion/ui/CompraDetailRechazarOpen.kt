/*
 * Click handler that opens the rejection dialog by setting the shared flag to true.
 */
package com.cyrenor.facturacion.ui

import androidx.compose.runtime.MutableState

/** Opens the rejection dialog. */
internal class CompraDetailRechazarOpen(
    private val rechazando: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        compraDetailSetRechazando(rechazando, true)
    }
}
