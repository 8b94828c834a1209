/*
 * Callable that closes the IVA dropdown by setting its open state false.
 */
package com.cyrenor.facturacion.ui

import androidx.compose.runtime.MutableState

internal class IvaCompraComboCerrar(
  private val abierto: MutableState<Boolean>
) : () -> Unit {
  override fun invoke() {
    setIvaCompraComboAbierto(abierto, false)
  }
}
