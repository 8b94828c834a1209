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
import androidx.compose.material3.Card
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.cyrenor.facturacion.Net
import com.cyrenor.facturacion.money
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject

/** Total de los ítems: cantidad x precio más su IVA. */
internal fun totalItems(items: List<ItemUi>): Double = items.sumOf {
    val neto = (it.cant.toDoubleOrNull() ?: 0.0) * (it.precio.toDoubleOrNull() ?: 0.0)
    neto + neto * (it.alic.toDoubleOrNull() ?: 0.0) / 100
}

/** Emisión de un comprobante: cliente, clase e ítems. */
@Composable
fun NuevaFacturaSheet(onDismiss: () -> Unit, onCreated: (String) -> Unit) {
    val scope = rememberCoroutineScope()
    val query = remember { mutableStateOf("") }
    val cliente = remember { mutableStateOf<JSONObject?>(null) }
    val clase = remember { mutableStateOf(Clase.FC) }
    val items = remember { mutableStateListOf(ItemUi()) }
    val error = remember { mutableStateOf("") }
    val emitiendo = remember { mutableStateOf(false) }

    ModalBottomSheet(onDismissRequest = onDismiss) {
        Column(Modifier.fillMaxWidth().verticalScroll(rememberScrollState()).padding(horizontal = 20.dp),
            verticalArrangement = Arrangement.spacedBy(6.dp)) {
            Text("Nueva factura", fontSize = 20.sp, fontWeight = FontWeight.Bold)
            BuscarYElegir("api/v1/clientes.php", "Cliente", query, { query.value = it }, cliente)
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                Clase.entries.forEach { c ->
                    FilterChip(selected = clase.value == c, onClick = { clase.value = c }, label = { Text(c.label) })
                }
            }
            items.forEachIndexed { i, item ->
                Card(Modifier.fillMaxWidth()) {
                    Column(Modifier.padding(10.dp)) {
                        OutlinedTextField(item.desc, { item.desc = it }, Modifier.fillMaxWidth(), label = { Text("Descripción ${i + 1}") })
                        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                            OutlinedTextField(item.cant, { item.cant = it }, Modifier.weight(1f), label = { Text("Cantidad ${i + 1}") })
                            OutlinedTextField(item.precio, { item.precio = it }, Modifier.weight(1f), label = { Text("Precio ${i + 1}") })
                        }
                        IvaCompraCombo(item.alic, alicuotasIva, { item.alic = it }, Modifier.fillMaxWidth())
                        TextButton({ items.removeAt(i) }) { Text("Quitar ítem ${i + 1}") }
                    }
                }
            }
            OutlinedButton({ items.add(ItemUi()) }, Modifier.fillMaxWidth()) { Text("Agregar ítem") }
            Text("Total: ${money(totalItems(items))}", fontWeight = FontWeight.Bold, color = MaterialTheme.colorScheme.primary)
            if (error.value.isNotEmpty()) Text(error.value, color = MaterialTheme.colorScheme.error)
            Button(
                onClick = {
                    emitiendo.value = true; error.value = ""
                    val arr = JSONArray()
                    items.forEach {
                        arr.put(JSONObject().put("descripcion", it.desc).put("cantidad", it.cant.toDoubleOrNull() ?: 0.0)
                            .put("precio", it.precio.toDoubleOrNull() ?: 0.0).put("alicuota", it.alic.toDoubleOrNull() ?: 0.0))
                    }
                    val body = JSONObject().put("cliente_id", cliente.value?.optInt("id") ?: 0)
                        .put("clase", clase.value.cod).put("items", arr)
                    scope.launch {
                        try {
                            onCreated(Net.post("api/v1/factura_nueva.php", body).optString("mensaje"))
                        } catch (e: Exception) { error.value = e.message ?: "Error" } finally { emitiendo.value = false }
                    }
                },
                enabled = !emitiendo.value,
                modifier = Modifier.fillMaxWidth().height(48.dp)
            ) { Text(if (emitiendo.value) "Emitiendo…" else "Emitir") }
            Spacer(Modifier.height(30.dp))
        }
    }
}
