/*
 * Callable that stores the paid checkbox value into the sheet's shared boolean state.
 */
package com.cyrenor.facturacion.ui

import androidx.compose.runtime.MutableState

internal class NuevaCompraSheetPagada(
  private val pagada: MutableState<Boolean>
) : (Boolean) -> Unit {
  override fun invoke(marcada: Boolean) {
    setNuevaCompraSheetPagada(pagada, marcada)
  }
}
