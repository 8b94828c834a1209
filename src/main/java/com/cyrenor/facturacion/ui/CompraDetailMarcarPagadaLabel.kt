/*
 * Composable label for the mark-as-paid button that switches its text while the shared busy flag
 * is set.
 */
package com.cyrenor.facturacion.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

/** Text body for “Marcar pagada”. */
internal class CompraDetailMarcarPagadaLabel(
    private val trabajando: MutableState<Boolean>
) {
    @Composable
    operator fun invoke(buttonScope: RowScope) {
        // Reading trabajando.value here makes the label recompose when the flag flips.
        Text(if (trabajando.value) "Marcando…" else "✓ Marcar pagada")
    }
}
