/*
 * Shows one invoice in a modal bottom sheet. A keyed effect fetches its JSON into local state, and
 * the sheet body renders from that state, showing Cargando until data or an error arrives. When
 * the collection state is "pendiente", a button opens a dialog where the user picks a payment
 * method. Confirming posts the id and method, then calls onCobrada on success or puts the error
 * message at the top of the sheet. FilaDato lays out each label and value pair.
 */
package com.cyrenor.facturacion.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.cyrenor.facturacion.Net
import com.cyrenor.facturacion.money
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * Detalle de una factura: cliente, ítems (descripción + total de línea) y total.
 * Si está pendiente de cobro, permite marcarla cobrada.
 * Lee factura.php (cabecera + items).
 */
@Composable
fun FacturaDetailSheet(id: Int, onClose: () -> Unit, onCobrada: () -> Unit) {
    val scope = rememberCoroutineScope()
    // Holds the whole reply, with header and items; null means it has not loaded yet.
    var data by remember { mutableStateOf<JSONObject?>(null) }
    var err by remember { mutableStateOf<String?>(null) }
    var confirmarCobro by remember { mutableStateOf(false) }
    // True from confirmation until the post finishes, whether it succeeds or fails; it only
    // disables the button, because the dialog is already closed by then.
    var cobrando by remember { mutableStateOf(false) }

    // Keyed on id, the fetch reruns whenever a different invoice is shown. A reply that is not
    // JSON throws and is reported through err like any network failure.
    LaunchedEffect(id) {
        try { data = Net.get("api/v1/factura.php?id=$id") } catch (e: Exception) { err = e.message }
    }

    ModalBottomSheet(onDismissRequest = onClose) {
        Column(
            Modifier.fillMaxWidth().verticalScroll(rememberScrollState()).padding(horizontal = 20.dp),
            verticalArrangement = Arrangement.Top
        ) {
            // The error sits above the content, so a failed collection request leaves the loaded
            // invoice visible below the message.
            err?.let { Text(it, color = MaterialTheme.colorScheme.error); Spacer(Modifier.height(20.dp)) }
            // With no "factura" object the column stops here, showing Cargando while err is null
            // and otherwise only the error. return@Column leaves just this lambda, so the dialog
            // further down can still appear.
            val f = data?.optJSONObject("factura")
                ?: run { if (err == null) Cargando(); return@Column }

            // For example, tipo "B", punto_venta 3 and numero 125 give "B 0003-00000125"; a
            // missing number becomes 0 through optInt.
            Text("${f.optString("tipo")} %04d-%08d".format(f.optInt("punto_venta"), f.optInt("numero")),
                fontSize = 20.sp, fontWeight = FontWeight.Bold)
            // optString yields an empty string for an absent key, so an invoice without a company
            // name is shown as "Consumidor Final".
            Text(f.optString("cli_razon_social").ifEmpty { "Consumidor Final" },
                color = MaterialTheme.colorScheme.onSurfaceVariant)
            Spacer(Modifier.height(12.dp))
            FilaDato("Fecha", f.optString("fecha"))
            val venc = f.optString("vencimiento")
            // Vencimiento and CAE rows appear only when non-empty, while Fecha and Estado always
            // show, even when blank.
            if (venc.isNotEmpty()) FilaDato("Vencimiento", venc)
            val cae = f.optString("cae")
            if (cae.isNotEmpty()) FilaDato("CAE", cae)
            FilaDato("Estado", f.optString("estado"))
            FilaDato("Cobro", f.optString("estado_cobro").ifEmpty { "—" })

            val items = data?.optJSONArray("items")
            if (items != null && items.length() > 0) {
                Spacer(Modifier.height(12.dp))
                Text("Detalle", fontWeight = FontWeight.Bold)
                for (i in 0 until items.length()) {
                    val it = items.getJSONObject(i)
                    Row(
                        Modifier.fillMaxWidth().padding(vertical = 4.dp),
                        verticalAlignment = Alignment.Top
                    ) {
                        Text(it.optString("descripcion"), style = MaterialTheme.typography.bodySmall,
                            modifier = Modifier.weight(1f))
                        // The line amount prefers "subtotal", falls back to "neto", then to 0.0;
                        // an item carrying only neto 1500 shows money(1500.0).
                        Text(money(it.optDouble("subtotal", it.optDouble("neto", 0.0))),
                            style = MaterialTheme.typography.bodySmall, fontWeight = FontWeight.SemiBold)
                    }
                }
            }
            Spacer(Modifier.height(10.dp))
            HorizontalDivider()
            Row(Modifier.fillMaxWidth().padding(vertical = 10.dp), verticalAlignment = Alignment.CenterVertically) {
                Text("TOTAL", fontWeight = FontWeight.Bold)
                Spacer(Modifier.weight(1f))
                // The total comes from the header and is not summed from the item lines above.
                Text(money(f.optDouble("total")), fontWeight = FontWeight.Bold, fontSize = 20.sp,
                    color = MaterialTheme.colorScheme.primary)
            }

            // Only the exact value "pendiente" shows the button. The sheet does not refetch after
            // a successful post, so what follows is left to onCobrada.
            if (f.optString("estado_cobro") == "pendiente") {
                Button(
                    onClick = { confirmarCobro = true },
                    enabled = !cobrando,
                    modifier = Modifier.fillMaxWidth().height(48.dp)
                ) { Text(if (cobrando) "Marcando…" else "✓ Marcar cobrada") }
            }
            Spacer(Modifier.height(30.dp))
        }
    }

    if (confirmarCobro) {
        // Remembered inside the if, so each time the dialog opens the choice starts again at
        // "transferencia".
        var metodo by remember { mutableStateOf("transferencia") }
        AlertDialog(
            onDismissRequest = { confirmarCobro = false },
            title = { Text("Marcar cobrada") },
            text = {
                Column {
                    Text("¿Cómo se cobró?")
                    Spacer(Modifier.height(8.dp))
                    // Each pair maps the value sent to the server to the label the user sees.
                    listOf("transferencia" to "Transferencia", "efectivo" to "Efectivo", "otro" to "Otro").forEach { (v, lbl) ->
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            RadioButton(selected = metodo == v, onClick = { metodo = v })
                            Text(lbl)
                        }
                    }
                }
            },
            confirmButton = {
                TextButton(onClick = {
                    confirmarCobro = false; cobrando = true
                    scope.launch {
                        try {
                            // The reply is ignored; only a thrown exception counts as failure and
                            // reaches err.
                            Net.post("api/factura_cobrar.php", JSONObject().put("id", id).put("metodo", metodo))
                            // Runs only after the post returns without throwing.
                            onCobrada()
                        } catch (e: Exception) { err = e.message } finally { cobrando = false }
                    }
                }) { Text("Marcar cobrada") }
            },
            dismissButton = { TextButton(onClick = { confirmarCobro = false }) { Text("Cancelar") } }
        )
    }
}

@Composable
private fun FilaDato(label: String, valor: String) {
    // The label column is fixed at 110dp so the values line up across rows.
    Row(Modifier.fillMaxWidth().padding(vertical = 3.dp), verticalAlignment = Alignment.Top) {
        Text(label, color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodySmall, modifier = Modifier.width(110.dp))
        Text(valor, style = MaterialTheme.typography.bodySmall, fontWeight = FontWeight.Medium)
    }
}
