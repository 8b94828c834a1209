/*
 * Shows one purchase record, read from a JSONObject, in a bottom sheet and lets the user accept,
 * reject or register payment for it. Flags read from the approval and payment status fields pick
 * the status label and which buttons appear. Every action goes through one helper: it sets a busy
 * flag, clears the error, POSTs with Net.post in a coroutine, reports success through onCambio
 * with a message, and keeps the exception message on failure. Payment and rejection first open a
 * dialog whose confirm button calls that helper. The internal functions at the end do the same
 * helper work and state reads and writes over MutableState holders passed in.
 */
package com.cyrenor.facturacion.ui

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
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.cyrenor.facturacion.Net
import com.cyrenor.facturacion.money

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

import org.json.JSONObject

@Composable
fun CompraDetailSheet(compra: JSONObject, onClose: () -> Unit, onCambio: (String) -> Unit) {
    // This scope belongs to the composition, so a request still running when the sheet leaves
    // composition is cancelled along with it.
    val scope = rememberCoroutineScope()
    // While true, every action button is disabled, so a second tap cannot send a duplicate
    // request.
    var trabajando by remember { mutableStateOf(false) }
    var error by remember { mutableStateOf<String?>(null) }
    var rechazando by remember { mutableStateOf(false) }
    // Remembered at sheet level rather than inside the dialog, so text typed before cancelling is
    // still there when the rejection dialog opens again.
    var motivo by remember { mutableStateOf("") }
    var confirmarPago by remember { mutableStateOf(false) }

    // These flags are recomputed from compra on each recomposition. compra is not Compose state,
    // so after a successful action the status only changes if the caller passes a new object.
    val porAceptar = compra.optString("estado_aprobacion") == "por_aceptar"
    val pagada = compra.optString("estado_pago") == "pagada"
    val rechazada = compra.optString("estado_aprobacion") == "rechazada"

    // If the exception has no message, error is set to null and no error text appears even though
    // the request failed.
    fun accion(path: String, body: JSONObject, msg: String) {
        trabajando = true; error = null
        scope.launch {
            // onCambio runs only when Net.post returns without throwing. The finally block
            // re-enables the buttons in both cases.
            try { Net.post(path, body); onCambio(msg) } catch (e: Exception) { error = e.message } finally { trabajando = false }
        }
    }

    ModalBottomSheet(onDismissRequest = onClose) {
        Column(Modifier.fillMaxWidth().verticalScroll(rememberScrollState()).padding(horizontal = 20.dp, vertical = 0.dp)) {
            Text(compra.optString("prov_razon_social").ifEmpty { "Proveedor" }, fontWeight = FontWeight.Bold, fontSize = 20.sp)
            Text("${compra.optString("tipo_factura")} ${compra.optString("numero")} · ${compra.optString("fecha")}", color = MaterialTheme.colorScheme.onSurfaceVariant)
            Spacer(Modifier.height(12.dp))
            if (compra.optString("prov_cuit").isNotEmpty()) FilaDatoC("CUIT", compra.optString("prov_cuit"))
            if (compra.optString("descripcion").isNotEmpty()) FilaDatoC("Detalle", compra.optString("descripcion"))
            // An empty vencimiento string is turned into null, so the row is skipped.
            val venc = compra.optString("vencimiento").takeIf { it.isNotEmpty() }; if (venc != null) FilaDatoC("Vencimiento", venc)
            // Order matters: a record marked both por_aceptar and pagada shows as awaiting
            // acceptance. A paid record with a fecha_pago of X reads "✓ Pagada (X)". Without a
            // fecha_pago it reads "✓ Pagada".
            val estado = when {
                porAceptar -> "📨 Recibida — por aceptar"
                rechazada -> "❌ Rechazada"
                pagada -> "✓ Pagada" + (compra.optString("fecha_pago").takeIf { it.isNotEmpty() }?.let { " ($it)" } ?: "")
                else -> "Pendiente de pago"
            }
            FilaDatoC("Estado", estado)
            // The reason row appears only for rejected records that have a non-empty
            // rechazo_motivo.
            if (rechazada) { val mot = compra.optString("rechazo_motivo"); if (mot.isNotEmpty()) FilaDatoC("Motivo", mot) }
            Spacer(Modifier.height(8.dp))
            // The 0.0 default hides a row when the key is missing or not numeric, and also when
            // the amount is exactly zero.
            if (compra.optDouble("neto_gravado", 0.0) != 0.0) FilaDatoC("Neto gravado", money(compra.optDouble("neto_gravado")))
            if (compra.optDouble("iva_total", 0.0) != 0.0) FilaDatoC("IVA", money(compra.optDouble("iva_total")))
            if (compra.optDouble("no_gravado", 0.0) != 0.0) FilaDatoC("No gravado", money(compra.optDouble("no_gravado")))
            if (compra.optDouble("percepciones", 0.0) != 0.0) FilaDatoC("Percepciones", money(compra.optDouble("percepciones")))
            Spacer(Modifier.height(10.dp)); HorizontalDivider()
            Row(Modifier.fillMaxWidth().padding(vertical = 10.dp), verticalAlignment = Alignment.CenterVertically) {
                Text("TOTAL", fontWeight = FontWeight.Bold); Spacer(Modifier.weight(1f))
                // The total row is always shown. With no default, org.json's optDouble yields NaN
                // for a missing or non-numeric total, and that NaN is what reaches money.
                Text(money(compra.optDouble("total")), color = MaterialTheme.colorScheme.primary, fontSize = 20.sp, fontWeight = FontWeight.Bold)
            }
            error?.let { Text(it, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall); Spacer(Modifier.height(8.dp)) }

            when {
                // Records awaiting acceptance get Aceptar and Rechazar. Acceptance is sent at
                // once, while rejection first asks for a reason.
                porAceptar -> {
                    Button(onClick = {
                        accion("/api/comprobantes/${compra.optString("id")}/responder", JSONObject().put("accion", "aceptar"), "Compra aceptada")
                    }, Modifier.fillMaxWidth().height(48.dp), enabled = !trabajando) { Text("Aceptar") }
                    Spacer(Modifier.height(8.dp))
                    OutlinedButton(onClick = { rechazando = true }, Modifier.fillMaxWidth().height(48.dp), enabled = !trabajando) { Text("Rechazar") }
                }
                // Only pending records can be paid. Rejected and paid records fall through the
                // when and show no buttons.
                !pagada && !rechazada -> {
                    Button(onClick = { confirmarPago = true }, Modifier.fillMaxWidth().height(48.dp), enabled = !trabajando) { Text("Registrar pago") }
                }
            }
            Spacer(Modifier.height(30.dp))
        }
    }

    // The confirm button closes this dialog before starting the request, so any error appears in
    // the sheet and not in the dialog.
    if (confirmarPago) {
        // Remembered inside the if, so the choice is dropped when the dialog closes and starts
        // again at "transferencia" the next time it opens.
        var metodo by remember { mutableStateOf("transferencia") }
        AlertDialog(onDismissRequest = { confirmarPago = false },
            title = { Text("Pago") },
            text = {
                Column {
                    Text("¿Cómo se pagó?")
                    Spacer(Modifier.height(8.dp))
                    // In each pair, the first value is what gets sent as metodo and the second is
                    // the visible label.
                    listOf("transferencia" to "Transferencia", "efectivo" to "Efectivo", "otro" to "Otro").forEach { (v, label) ->
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            RadioButton(selected = metodo == v, onClick = { metodo = v }); Text(label)
                        }
                    }
                }
            },
            confirmButton = {
                TextButton(onClick = {
                    confirmarPago = false
                    accion("/api/comprobantes/${compra.optString("id")}/pagar",
                        JSONObject().put("metodo", metodo), "Pago registrado")
                }) { Text("Confirmar") }
            },
            dismissButton = { TextButton(onClick = { confirmarPago = false }) { Text("Cancelar") } })
    }

    // The reason is sent exactly as typed, even when it is empty. It is not cleared after sending.
    if (rechazando) {
        AlertDialog(onDismissRequest = { rechazando = false },
            title = { Text("Rechazar compra") },
            text = {
                Column {
                    Text("El emisor recibe el aviso con tu motivo.")
                    Spacer(Modifier.height(8.dp))
                    OutlinedTextField(motivo, { motivo = it }, Modifier.fillMaxWidth(), label = { Text("Motivo") })
                }
            },
            confirmButton = {
                TextButton(onClick = {
                    rechazando = false
                    accion("/api/comprobantes/${compra.optString("id")}/responder",
                        JSONObject().put("accion", "rechazar").put("motivo", motivo), "Compra rechazada")
                }) { Text("Rechazar") }
            },
            dismissButton = { TextButton(onClick = { rechazando = false }) { Text("Cancelar") } })
    }
}

/**
 * The 110.dp label column keeps every value in the sheet aligned, and Alignment.Top keeps a value
 * that wraps level with its label.
 */
@Composable
private fun FilaDatoC(k: String, v: String) = Row(Modifier.fillMaxWidth().padding(horizontal = 0.dp, vertical = 3.dp), verticalAlignment = Alignment.Top) {
    Text(k, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall, modifier = Modifier.width(110.dp))
    Text(v, fontWeight = FontWeight.Medium, style = MaterialTheme.typography.bodySmall)
}

/** Same as CompraDetailSheet's accion, over the given state holders. */
internal fun compraDetailAccion(
    scope: CoroutineScope,
    trabajando: MutableState<Boolean>,
    error: MutableState<String?>,
    onCambio: (String) -> Unit,
    path: String,
    body: JSONObject,
    msg: String,
) {
    // The busy flag and error are set before the launch, so the UI shows the busy state before the
    // coroutine starts.
    trabajando.value = true; error.value = null
    scope.launch {
        // The same contract as the sheet's local helper: onCambio runs only after a successful
        // post, an exception without a message leaves error null, and busy is always cleared.
        try { Net.post(path, body); onCambio(msg) } catch (e: Exception) { error.value = e.message } finally { trabajando.value = false }
    }
}

/**
 * These plain setters and getters read or write the holder they are given and nothing else.
 */
internal fun compraDetailSetConfirmarPago(confirmarPago: MutableState<Boolean>, v: Boolean) { confirmarPago.value = v }
internal fun compraDetailSetRechazando(rechazando: MutableState<Boolean>, v: Boolean) { rechazando.value = v }
internal fun compraDetailSetMetodo(metodo: MutableState<String>, v: String) { metodo.value = v }
internal fun compraDetailGetMetodo(metodo: MutableState<String>): String = metodo.value
internal fun compraDetailSetMotivo(motivo: MutableState<String>, v: String) { motivo.value = v }
internal fun compraDetailGetMotivo(motivo: MutableState<String>): String = motivo.value
