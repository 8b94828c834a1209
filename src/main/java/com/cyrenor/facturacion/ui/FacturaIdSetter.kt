package com.cyrenor.facturacion.ui

private class FacturaIdSetter(
    private val facturaId: androidx.compose.runtime.MutableState<Int?>,
) : kotlin.jvm.internal.Lambda<Unit>(1), (Int) -> Unit {
    /**
     * Every call overwrites any earlier id; null is never written here.
     */
    override fun invoke(id: Int) {
        setFacturaId(facturaId, id)
    }
}
