package com.cyrenor.facturacion.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.cyrenor.facturacion.money
import kotlinx.coroutines.CoroutineScope
import org.json.JSONObject

internal fun comprasCargar(
    reset: Boolean, page: MutableIntState, scope: CoroutineScope, cargando: MutableState<Boolean>,
    error: MutableState<String>, filtro: MutableState<String>, q: MutableState<String>,
    total: MutableIntState, items: MutableState<List<JSONObject>>,
) = cargarLista("api/v1/compras.php", reset, page, scope, cargando, error, filtro, q, total, items)

/** Compras: comprobantes recibidos y cargados, con filtro, búsqueda, paginación y alta. */
@Composable
fun ComprasScreen(modifier: Modifier = Modifier, filtroInicial: String) {
    val scope = rememberCoroutineScope()
    val page = remember { mutableIntStateOf(1) }
    val cargando = remember { mutableStateOf(false) }
    val error = remember { mutableStateOf("") }
    val filtro = remember(filtroInicial) { mutableStateOf(filtroInicial) }
    val q = remember { mutableStateOf("") }
    val total = remember { mutableIntStateOf(0) }
    val items = remember { mutableStateOf(listOf<JSONObject>()) }
    val detalle = remember { mutableStateOf<JSONObject?>(null) }
    val mensaje = remember { mutableStateOf<String?>(null) }
    val nueva = remember { mutableStateOf(false) }
    val cargar = { reset: Boolean -> comprasCargar(reset, page, scope, cargando, error, filtro, q, total, items) }

    LaunchedEffect(filtroInicial) { cargar(true) }

    Column(modifier.fillMaxSize().padding(horizontal = 14.dp)) {
        Spacer(Modifier.height(10.dp))
        OutlinedButton({ nueva.value = true }, Modifier.fillMaxWidth()) { Text("Nueva compra") }
        mensaje.value?.let { Text(it, color = MaterialTheme.colorScheme.primary) }
        FiltroYBusqueda(filtro, q) { cargar(true) }
        if (error.value.isNotEmpty()) ErrorCard(error.value) { cargar(true) }
        if (cargando.value && items.value.isEmpty()) Cargando()
        if (!cargando.value && error.value.isEmpty() && items.value.isEmpty()) Text("No hay compras")

        val lista = items.value
        val clave = ComprasItemKey({ (it as JSONObject).optInt("id") }, lista)
        LazyColumn(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            items(
                lista.size,
                key = { clave(it)!! },
                contentType = ComprasItemContentType(ComprasNoContentType, lista),
            ) { i -> ComprasItemCard(lista, detalle)(this, i) }
            if (lista.size < total.intValue) {
                item { ComprasButtonItem(page, scope, cargando, error, filtro, q, total, items)(this) }
            }
        }
    }

    detalle.value?.let { compra ->
        CompraDetailSheet(compra, onClose = { detalle.value = null }, onCambio = { msg ->
            detalle.value = null; mensaje.value = msg; cargar(true)
        })
    }
    if (nueva.value) {
        NuevaCompraSheet(onDismiss = { nueva.value = false }, onGuardada = { msg ->
            nueva.value = false; mensaje.value = msg; cargar(true)
        })
    }
}

/** Card click: hands the purchase to the detail sheet. */
class ComprasItemClick(
    private val compra: JSONObject,
    private val detalle: MutableState<JSONObject?>,
) : () -> Unit {
    override fun invoke() { detalle.value = compra }
}

/** Card body: supplier, type and number, date, total and state. */
@Composable
fun ComprasItemBody(c: JSONObject) {
    val estado = when {
        c.optString("estado_aprobacion") == "por_aceptar" -> "Recibida — por aceptar"
        c.optString("estado_aprobacion") == "rechazada" -> "Rechazada"
        c.optString("estado_pago") == "pagada" -> "Pagada"
        else -> "Pendiente de pago"
    }
    Column(Modifier.padding(13.dp)) {
        Row {
            Text(c.optString("prov_razon_social").ifEmpty { "Proveedor" }, fontWeight = FontWeight.SemiBold,
                modifier = Modifier.weight(1f))
            Text(money(c.optDouble("total")), fontWeight = FontWeight.Bold)
        }
        Text("${c.optString("tipo_factura")} ${c.optString("numero")} · ${c.optString("fecha")}")
        Text(estado, style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
    }
}

/** "Cargar más": bumps the page and appends it. */
class ComprasButtonClick(
    private val page: MutableIntState,
    private val scope: CoroutineScope,
    private val cargando: MutableState<Boolean>,
    private val error: MutableState<String>,
    private val filtro: MutableState<String>,
    private val q: MutableState<String>,
    private val total: MutableIntState,
    private val items: MutableState<List<JSONObject>>,
) : () -> Unit {
    override fun invoke() {
        page.intValue++
        comprasCargar(false, page, scope, cargando, error, filtro, q, total, items)
    }
}

@Composable
fun ComprasButtonContent(cargando: MutableState<Boolean>, items: MutableState<List<JSONObject>>, total: MutableIntState) {
    Text(if (cargando.value) "Cargando…" else "Cargar más (${items.value.size}/${total.intValue})")
}
