package com.cyrenor.facturacion.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.cyrenor.facturacion.Net
import com.cyrenor.facturacion.money
import java.net.URLEncoder
import java.time.LocalDate
import kotlinx.coroutines.launch
import org.json.JSONObject

internal fun setNuevaCompraSheetQuery(s: MutableState<String>, v: String) { s.value = v }
internal fun setNuevaCompraSheetNeto(s: MutableState<String>, v: String) { s.value = v }
internal fun setNuevaCompraSheetIvaManual(s: MutableState<String>, v: String) { s.value = v }
internal fun setNuevaCompraSheetNoGravado(s: MutableState<String>, v: String) { s.value = v }
internal fun setNuevaCompraSheetPercepciones(s: MutableState<String>, v: String) { s.value = v }
internal fun setNuevaCompraSheetPagada(s: MutableState<Boolean>, v: Boolean) { s.value = v }
internal fun setNuevaCompraSheetError(s: MutableState<String>, v: String?) { s.value = v ?: "Error" }
internal fun setNuevaCompraSheetGuardando(s: MutableState<Boolean>, v: Boolean) { s.value = v }
internal fun nuevaCompraSheetTipo(s: MutableState<String>): String = s.value
internal fun nuevaCompraSheetNumero(s: MutableState<String>): String = s.value
internal fun nuevaCompraSheetFecha(s: MutableState<String>): String = s.value
internal fun nuevaCompraSheetDescripcion(s: MutableState<String>): String = s.value
internal fun nuevaCompraSheetNoGravado(s: MutableState<String>): String = s.value
internal fun nuevaCompraSheetPercepciones(s: MutableState<String>): String = s.value
internal fun nuevaCompraSheetPagada(s: MutableState<Boolean>): Boolean = s.value
internal fun nuevaCompraSheetVencimiento(s: MutableState<String>): String = s.value

/** IVA: the manual amount when one is typed ("0" means none), else net x rate. */
internal fun nuevaCompraIva(neto: Double, alicuota: String, ivaManual: String): Double =
    ivaManual.toDoubleOrNull()?.takeIf { it != 0.0 } ?: (neto * (alicuota.toDoubleOrNull() ?: 0.0) / 100)

/** Total as nuevaCompraSheetGuardar sends it: IVA counts only for type A. */
internal fun nuevaCompraTotal(tipo: String, neto: Double, iva: Double, noGravado: String, percepciones: String): Double =
    Math.round((neto + (if (tipo == "A") iva else 0.0) + (noGravado.toDoubleOrNull() ?: 0.0) +
        (percepciones.toDoubleOrNull() ?: 0.0)) * 100) / 100.0

/** Búsqueda en una lista del servidor y elección de un resultado (proveedor, cliente). */
@Composable
internal fun BuscarYElegir(path: String, etiqueta: String, query: MutableState<String>,
                           onQuery: (String) -> Unit, elegido: MutableState<JSONObject?>) {
    val scope = rememberCoroutineScope()
    val resultados = remember { mutableStateOf(listOf<JSONObject>()) }
    val error = remember { mutableStateOf("") }
    elegido.value?.let { Text("$etiqueta: ${it.optString("razon_social")}", fontWeight = FontWeight.SemiBold) }
    OutlinedTextField(query.value, onQuery, Modifier.fillMaxWidth(), singleLine = true,
        label = { Text("Buscar ${etiqueta.lowercase()}") },
        trailingIcon = {
            TextButton({
                scope.launch {
                    try {
                        val arr = Net.get("$path?q=${URLEncoder.encode(query.value, "UTF-8")}").optJSONArray("items")
                        resultados.value = (0 until (arr?.length() ?: 0)).map { arr!!.getJSONObject(it) }
                        error.value = ""
                    } catch (e: Exception) { error.value = e.message ?: "Error" }
                }
            }) { Text("Buscar") }
        })
    if (error.value.isNotEmpty()) Text(error.value, color = MaterialTheme.colorScheme.error)
    resultados.value.forEach { r ->
        TextButton({ elegido.value = r; resultados.value = emptyList() }) { Text(r.optString("razon_social")) }
    }
}

/** Alta de una compra: proveedor, comprobante, importes y pago. */
@Composable
fun NuevaCompraSheet(onDismiss: () -> Unit, onGuardada: (String) -> Unit) {
    val scope = rememberCoroutineScope()
    val query = remember { mutableStateOf("") }
    val prov = remember { mutableStateOf<JSONObject?>(null) }
    val tipo = remember { mutableStateOf("A") }
    val numero = remember { mutableStateOf("") }
    val fecha = remember { mutableStateOf(LocalDate.now().toString()) }
    val descripcion = remember { mutableStateOf("") }
    val neto = remember { mutableStateOf("") }
    val alic = remember { mutableStateOf("21") }
    val ivaManual = remember { mutableStateOf("0") }
    val noGravado = remember { mutableStateOf("") }
    val percepciones = remember { mutableStateOf("") }
    val pagada = remember { mutableStateOf(false) }
    val vencimiento = remember { mutableStateOf("") }
    val error = remember { mutableStateOf("") }
    val guardando = remember { mutableStateOf(false) }

    val netoNum = neto.value.toDoubleOrNull() ?: 0.0
    val ivaNum = nuevaCompraIva(netoNum, alic.value, ivaManual.value)
    val total = nuevaCompraTotal(tipo.value, netoNum, ivaNum, noGravado.value, percepciones.value)

    ModalBottomSheet(onDismissRequest = onDismiss) {
        Column(Modifier.fillMaxWidth().verticalScroll(rememberScrollState()).padding(horizontal = 20.dp),
            verticalArrangement = Arrangement.spacedBy(6.dp)) {
            Text("Nueva compra", fontSize = 20.sp, fontWeight = FontWeight.Bold)
            BuscarYElegir("api/v1/proveedores.php", "Proveedor", query, NuevaCompraSheetQuery(query), prov)
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                listOf("A", "B", "C").forEach { t ->
                    FilterChip(selected = tipo.value == t, onClick = { tipo.value = t }, label = { Text("Factura $t") })
                }
            }
            OutlinedTextField(numero.value, { numero.value = it }, Modifier.fillMaxWidth(), label = { Text("Número") })
            OutlinedTextField(fecha.value, { fecha.value = it }, Modifier.fillMaxWidth(), label = { Text("Fecha") })
            OutlinedTextField(descripcion.value, { descripcion.value = it }, Modifier.fillMaxWidth(), label = { Text("Descripción") })
            OutlinedTextField(neto.value, NuevaCompraSheetNetoIva(neto, ivaManual), Modifier.fillMaxWidth(), label = { Text("Neto gravado") })
            IvaCompraCombo(alic.value, alicuotasIva, { alic.value = it }, Modifier.fillMaxWidth())
            OutlinedTextField(ivaManual.value, { setNuevaCompraSheetIvaManual(ivaManual, it) }, Modifier.fillMaxWidth(), label = { Text("IVA manual") })
            OutlinedTextField(noGravado.value, NuevaCompraSheetNoGravado(noGravado), Modifier.fillMaxWidth(), label = { Text("No gravado") })
            OutlinedTextField(percepciones.value, NuevaCompraSheetPercepciones(percepciones), Modifier.fillMaxWidth(), label = { Text("Percepciones") })
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text("Pagada", Modifier.weight(1f))
                Switch(pagada.value, NuevaCompraSheetPagada(pagada))
            }
            OutlinedTextField(vencimiento.value, { vencimiento.value = it }, Modifier.fillMaxWidth(), label = { Text("Vencimiento") })
            Text("Total: ${money(total)}", fontWeight = FontWeight.Bold, color = MaterialTheme.colorScheme.primary)
            if (error.value.isNotEmpty()) Text(error.value, color = MaterialTheme.colorScheme.error)
            Button(
                onClick = {
                    setNuevaCompraSheetGuardando(guardando, true); error.value = ""
                    scope.launch {
                        nuevaCompraSheetGuardar(prov.value ?: JSONObject(), netoNum, ivaNum, total, onGuardada, tipo, numero,
                            fecha, descripcion, noGravado, percepciones, pagada, vencimiento, error, guardando)
                    }
                },
                enabled = !guardando.value,
                modifier = Modifier.fillMaxWidth().height(48.dp)
            ) { Text(if (guardando.value) "Guardando…" else "Guardar") }
            Spacer(Modifier.height(30.dp))
        }
    }
}
