/*
 * Adapts a nullable Int state into an (Int) -> Unit callback that forwards each id to
 * setFacturaId.
 */
package com.cyrenor.facturacion.ui

import androidx.compose.runtime.MutableState

private class FacturaIdSetter(
    private val facturaId: MutableState<Int?>,
) : (Int) -> Unit {
    override fun invoke(id: Int) {
        setFacturaId(facturaId, id)
    }
}
