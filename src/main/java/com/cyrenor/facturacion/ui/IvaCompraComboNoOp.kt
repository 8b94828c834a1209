/*
 * Callable that accepts a string and ignores it, doing nothing.
 */
package com.cyrenor.facturacion.ui

internal object IvaCompraComboNoOp : (String) -> Unit {
  override fun invoke(valor: String) {}
}
