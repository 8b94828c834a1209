package com.cyrenor.facturacion.ui

/**
 * Captures only the state holder, so each invocation sets the same nuevaFactura state.
 */
private class NuevaFacturaOpener(
    private val nuevaFactura: androidx.compose.runtime.MutableState<Boolean>,
) : kotlin.jvm.internal.Lambda<Unit>(0), () -> Unit {
    override fun invoke() {
        setNuevaFactura(nuevaFactura, true)
    }
}
