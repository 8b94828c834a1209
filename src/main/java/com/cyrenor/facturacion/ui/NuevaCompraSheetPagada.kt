package com.cyrenor.facturacion.ui

import androidx.compose.runtime.MutableState

internal class NuevaCompraSheetPagada(
  private val pagada: MutableState<Boolean>
) : (Boolean) -> Unit {
  /**
   * Stores the paid flag that saving reads.
   */
  override fun invoke(p1: Boolean) {
    setNuevaCompraSheetPagada(pagada, p1)
  }
}
