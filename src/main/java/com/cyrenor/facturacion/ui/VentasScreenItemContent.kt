/*
 * Looks up a sale by list index and hands that one JSONObject to both the card's click handler and
 * its content, so the card shows and opens the same record.
 */
package com.cyrenor.facturacion.ui

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Card
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

import org.json.JSONObject

/** Renders one sale as a clickable card that opens its invoice. */
class VentasScreenItemContent(
    private val items: List<JSONObject>,
    private val abrirFactura: (JSONObject) -> Unit,
) {

    @Composable
    operator fun invoke(
        itemScope: LazyItemScope,
        index: Int,
    ) {
        // The index must lie within items, or this throws IndexOutOfBoundsException.
        val factura = items[index]
        Card(
            onClick = VentasScreenCardClick(abrirFactura, factura),
            modifier = Modifier
                .fillMaxWidth(),
            content = VentasScreenCardContent(factura)
        )
    }
}
