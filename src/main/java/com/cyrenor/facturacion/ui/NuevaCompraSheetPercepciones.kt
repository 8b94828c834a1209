/*
 * Callable that stores the typed percepciones text, unchanged, into the sheet's shared state.
 */
package com.cyrenor.facturacion.ui

import androidx.compose.runtime.MutableState

internal class NuevaCompraSheetPercepciones(
  private val percepciones: MutableState<String>
) : (String) -> Unit {
  override fun invoke(texto: String) {
    setNuevaCompraSheetPercepciones(percepciones, texto)
  }
}
