/*
 * Callable that stores the typed no-gravado amount text into the sheet's shared state.
 */
package com.cyrenor.facturacion.ui

import androidx.compose.runtime.MutableState

internal class NuevaCompraSheetNoGravado(
  private val noGravado: MutableState<String>
) : (String) -> Unit {
  override fun invoke(texto: String) {
    setNuevaCompraSheetNoGravado(noGravado, texto)
  }
}
