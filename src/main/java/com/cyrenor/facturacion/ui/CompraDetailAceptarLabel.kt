package com.cyrenor.facturacion.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

/** Text body for “✓ Aceptar — entra a la cola de pago”. */
internal class CompraDetailAceptarLabel(
    private val trabajando: MutableState<Boolean>
) {
    @Composable
    operator fun invoke(buttonScope: RowScope) {
        // Reading trabajando.value in composition shows the in-progress text while the shared flag
        // is true.
        Text(if (trabajando.value) "Aceptando…" else "✓ Aceptar — entra a la cola de pago")
    }
}
