/*
 * Draws the standard Material 3 dropdown arrow for the IVA field, reflecting whether the shared
 * flag says the menu is open.
 */
package com.cyrenor.facturacion.ui

import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class IvaCompraComboTrailingIcon(
  private val abierto: MutableState<Boolean>
) : @Composable () -> Unit {
  @Composable
  override fun invoke() {
    ExposedDropdownMenuDefaults.TrailingIcon(ivaCompraComboAbierto(abierto))
  }
}
