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
    private val pageDelegate: MutableIntState,
    private val scope: CoroutineScope,
    private val cargandoDelegate: MutableState<Boolean>,
    private val errorDelegate: MutableState<String>,
    private val filtroDelegate: MutableState<String>,
    private val qDelegate: MutableState<String>,
    private val totalDelegate: MutableIntState,
    private val itemsDelegate: MutableState<List<JSONObject>>,
) {

    /**
     * Draws the load-more button; the LazyItemScope parameter is taken so it can be called as a
     * list item but is not used.
     */
    @Composable
    operator fun invoke(itemScope: LazyItemScope) {
        // The click handler and the content share the same state holders, so a load started here
        // updates the label and disables this button through cargandoDelegate.
        OutlinedButton(
            onClick = VentasScreenItemButtonClick(
                pageDelegate,
                scope,
                cargandoDelegate,
                errorDelegate,
                filtroDelegate,
                qDelegate,
                totalDelegate,
                itemsDelegate
            ),
            modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = 8.dp),
            enabled = !cargandoDelegate.value,
            content = VentasScreenItemButtonContent(
                cargandoDelegate = cargandoDelegate,
                itemsDelegate = itemsDelegate,
                totalDelegate = totalDelegate,
            )
        )
    }
}
