/*
 * Draws a full-width outlined button as a lazy-list item. Every state holder it keeps is handed
 * unchanged to ComprasButtonClick for the click, and cargando, items and total also go to
 * ComprasButtonContent for the label.
 */
package com.cyrenor.facturacion.ui

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.OutlinedButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import org.json.JSONObject

/**
 * Keeps references, not copies, of the caller's state holders, so each recomposition builds the
 * click handler and content over the current values.
 */
class ComprasButtonItem(
    private val page: MutableIntState,
    private val scope: CoroutineScope,
    private val cargando: MutableState<Boolean>,
    private val error: MutableState<String>,
    private val filtro: MutableState<String>,
    private val q: MutableState<String>,
    private val total: MutableIntState,
    private val items: MutableState<List<JSONObject>>,
) {
    /**
     * itemScope is needed by the item signature but is not used.
     */
    @Suppress("UNUSED_PARAMETER")
    @Composable
    operator fun invoke(itemScope: LazyItemScope) {
        OutlinedButton(
            onClick = ComprasButtonClick(page, scope, cargando, error, filtro, q, total, items),
            modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp),
            enabled = !cargando.value,
            content = { ComprasButtonContent(cargando, items, total) },
        )
    }
}
