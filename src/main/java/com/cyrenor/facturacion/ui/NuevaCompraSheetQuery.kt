/*
 * Callable that stores the typed search query text into the sheet's shared state.
 */
package com.cyrenor.facturacion.ui

import androidx.compose.runtime.MutableState

internal class NuevaCompraSheetQuery(
  private val query: MutableState<String>
) : (String) -> Unit {
  override fun invoke(texto: String) {
    setNuevaCompraSheetQuery(query, texto)
  }
}
