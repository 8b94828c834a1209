/*
 * Stores the typed net amount and resets the manual IVA to "0", discarding any earlier override.
 */
package com.cyrenor.facturacion.ui

import androidx.compose.runtime.MutableState

internal class NuevaCompraSheetNetoIva(
  private val neto: MutableState<String>,
  private val ivaManual: MutableState<String>
) : (String) -> Unit {
  override fun invoke(texto: String) {
    setNuevaCompraSheetNeto(neto, texto)
    setNuevaCompraSheetIvaManual(ivaManual, "0")
  }
}
