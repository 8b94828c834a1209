/*
 * Composable menu content that renders one dropdown item per option, each labelled with a trailing
 * percent sign. Clicking an item reports that option and then closes the menu.
 */
package com.cyrenor.facturacion.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class IvaCompraComboOpciones(
  private val opciones: List<String>,
  private val onChange: (String) -> Unit,
  private val abierto: MutableState<Boolean>
) : @Composable (ColumnScope) -> Unit {
  @Composable
  override fun invoke(scope: ColumnScope) {
    for (op in opciones)
      DropdownMenuItem(
        text = { Text("$op%") },
        onClick = {
          onChange(op)
          setIvaCompraComboAbierto(abierto, false)
        }
      )
  }
}
