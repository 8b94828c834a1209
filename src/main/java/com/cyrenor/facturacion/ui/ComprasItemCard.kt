/*
 * Shows one entry of items as a clickable card, and its click handler receives that entry and the
 * shared detalle holder.
 */
package com.cyrenor.facturacion.ui

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Card
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import org.json.JSONObject

class ComprasItemCard(
    private val items: List<JSONObject>,
    private val detalle: MutableState<JSONObject?>,
) {
    @Suppress("UNUSED_PARAMETER")
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // index must be in range for items, or the lookup throws IndexOutOfBoundsException.
        val obj = items[index]
        Card(
            onClick = ComprasItemClick(obj, detalle),
            modifier = Modifier.fillMaxWidth(),
            content = { ComprasItemBody(obj) },
        )
    }
}
