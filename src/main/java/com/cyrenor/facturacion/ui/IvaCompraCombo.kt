package com.cyrenor.facturacion.ui

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.MenuAnchorType
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier

/** Alícuotas de IVA ofrecidas. */
internal val alicuotasIva = listOf("0", "2.5", "5", "10.5", "21", "27")

internal fun setIvaCompraComboAbierto(abierto: MutableState<Boolean>, v: Boolean) { abierto.value = v }
internal fun ivaCompraComboAbierto(abierto: MutableState<Boolean>): Boolean = abierto.value

/** Combo de alícuota de IVA: campo de solo lectura "21%" y menú con las opciones. */
@Composable
internal fun IvaCompraCombo(valor: String, opciones: List<String>, onChange: (String) -> Unit, modifier: Modifier = Modifier) {
    val abierto = remember { mutableStateOf(false) }
    ExposedDropdownMenuBox(ivaCompraComboAbierto(abierto), { setIvaCompraComboAbierto(abierto, it) }, modifier) {
        OutlinedTextField(
            value = "$valor%",
            onValueChange = IvaCompraComboNoOp,
            readOnly = true,
            label = { Text("IVA") },
            trailingIcon = { IvaCompraComboTrailingIcon(abierto)() },
            modifier = Modifier.menuAnchor(MenuAnchorType.PrimaryNotEditable).fillMaxWidth(),
        )
        // The parts are called directly: through their composable function types they would hit the
        // broken bridge described at VentasScreenCardContent.
        ExposedDropdownMenu(ivaCompraComboAbierto(abierto), IvaCompraComboCerrar(abierto)) {
            IvaCompraComboOpciones(opciones, onChange, abierto)(this)
        }
    }
}
