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

/** Full-width button at the end of the sales list; disabled while a page is loading. */
internal class VentasScreenItemButton(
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
     * Draws the load-more button; the LazyItemScope parameter is taken so it can be called as a
     * list item but is not used.
     */
    @Composable
    operator fun invoke(itemScope: LazyItemScope) {
        // The click handler and the content share the same state holders, so a load started here
        // updates the label and disables this button through cargando.
        OutlinedButton(
            onClick = VentasScreenItemButtonClick(
                page,
                scope,
                cargando,
                error,
                filtro,
                q,
                total,
                items
            ),
            modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = 8.dp),
            enabled = !cargando.value,
            content = VentasScreenItemButtonContent(
                cargando = cargando,
                items = items,
                total = total,
            )
        )
    }
}
