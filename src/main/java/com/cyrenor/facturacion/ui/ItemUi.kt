/*
 * Holds one editable line item as Compose state, so fields redraw when edited.
 */
package com.cyrenor.facturacion.ui

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

internal class ItemUi {
    var desc by mutableStateOf(""); var cant by mutableStateOf("1")
    /**
     * All fields stay strings; quantity starts at "1" and the rate at "21".
     */
    var precio by mutableStateOf(""); var alic by mutableStateOf("21") // aliq por ítem
}
