/*
 * Adapts a Boolean state into a no-argument callback that passes it, with true, to
 * setNuevaFactura.
 */
package com.cyrenor.facturacion.ui

import androidx.compose.runtime.MutableState

private class NuevaFacturaOpener(
    private val nuevaFactura: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        setNuevaFactura(nuevaFactura, true)
    }
}
