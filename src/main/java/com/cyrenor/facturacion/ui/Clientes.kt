/*
 * Shows a searchable, paged list of clients read from the clientes endpoint, 40 rows per request.
 * ClientesScreen keeps the query, loaded rows, server total, current page, loading flag and last
 * error as remembered Compose state. The local cargar function launches a coroutine that calls
 * Net.get and either replaces the list from page 1 or appends the next page. The first load, the
 * Buscar button, the error card's callback and the load-more button all go through cargar.
 */
package com.cyrenor.facturacion.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.cyrenor.facturacion.Net
import kotlinx.coroutines.launch
import org.json.JSONObject
import java.net.URLEncoder

/** Clientes: búsqueda + paginación. */
@Composable
fun ClientesScreen(modifier: Modifier = Modifier) {
    val scope = rememberCoroutineScope()
    var q by remember { mutableStateOf("") }
    var items by remember { mutableStateOf(listOf<JSONObject>()) }
    var total by remember { mutableIntStateOf(0) }
    var page by remember { mutableIntStateOf(1) }
    var cargando by remember { mutableStateOf(false) }
    var error by remember { mutableStateOf<String?>(null) }

    // cargando is set before the request and cleared in finally, which disables the load-more
    // button while a request runs. Without reset, the caller must already have advanced page, and
    // the rows are appended to items.
    fun cargar(reset: Boolean) {
        scope.launch {
            cargando = true; error = null
            try {
                if (reset) page = 1
                // The query is URL-encoded so characters such as & or spaces in q cannot break the
                // parameters; "a&b" is sent as "a%26b".
                val res = Net.get("api/v1/clientes.php?q=${URLEncoder.encode(q, "UTF-8")}&page=$page&per=40")
                // A missing total gives 0, which hides the load-more button.
                total = res.optInt("total")
                val arr = res.optJSONArray("items")
                val nuevos = mutableListOf<JSONObject>()
                // A missing items array yields no rows instead of an exception; the !! is reached
                // only when arr is non-null, since the loop bound falls back to 0.
                for (i in 0 until (arr?.length() ?: 0)) nuevos.add(arr!!.getJSONObject(i))
                items = if (reset) nuevos else items + nuevos
            } catch (e: Exception) {
                error = e.message
                if (!reset) page--
            } finally { cargando = false }
        }
    }

    // The Unit key runs the first load once on entering composition, not on every recomposition.
    LaunchedEffect(Unit) { cargar(true) }

    Column(modifier.fillMaxSize().padding(horizontal = 14.dp)) {
        Spacer(Modifier.height(10.dp))
        OutlinedTextField(q, { q = it }, Modifier.fillMaxWidth(), singleLine = true,
            placeholder = { Text("Buscar por nombre / CUIT") },
            trailingIcon = { TextButton({ cargar(true) }) { Text("Buscar") } })
        Spacer(Modifier.height(8.dp))

        error?.let { ErrorCard(it, { cargar(true) }) }
        // The placeholder appears only while the list is empty; later pages show progress in the
        // button text instead.
        if (cargando && items.isEmpty()) Cargando()

        LazyColumn(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            items(items) { c ->
                Card(Modifier.fillMaxWidth()) {
                    Column(Modifier.padding(13.dp)) {
                        Text(c.optString("razon_social"), fontWeight = FontWeight.SemiBold)
                        // A document number of "0" counts as absent, so no tipo_doc part is shown
                        // for it.
                        val doc = c.optString("nro_doc").takeIf { it.isNotEmpty() && it != "0" }
                        // Empty parts are dropped before joining; with nro_doc "20123456789", no
                        // tipo_doc and an empty email, the line reads "CUIT 20123456789 · "
                        // followed by cond_iva.
                        val linea = listOfNotNull(
                            doc?.let { "${c.optString("tipo_doc","CUIT")} $it" },
                            c.optString("cond_iva").ifEmpty { null },
                            c.optString("email").ifEmpty { null },
                        ).joinToString(" · ")
                        if (linea.isNotEmpty()) Text(linea, style = MaterialTheme.typography.labelSmall,
                            color = MaterialTheme.colorScheme.onSurfaceVariant)
                    }
                }
            }
            // With total 95 and 80 rows loaded, the button reads "Cargar más (80/95)"; once 95
            // rows are loaded it disappears.
            if (items.size < total) {
                item {
                    // page is bumped before the request so cargar(false) fetches the next page and
                    // appends it; a failed request steps it back, so the next tap asks again.
                    OutlinedButton({ page++; cargar(false) }, Modifier.fillMaxWidth().padding(vertical = 8.dp),
                        enabled = !cargando) {
                        Text(if (cargando) "Cargando…" else "Cargar más (${items.size}/$total)")
                    }
                }
            }
        }
    }
}
