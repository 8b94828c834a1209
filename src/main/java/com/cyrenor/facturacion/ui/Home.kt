/*
 * Shows the home screen: it loads a dashboard JSON object through Net.get, greets the user from
 * Session.nombre, and offers quick-access cards that hand navigation to the caller through nav or
 * nuevaFactura. The load runs on first composition and again whenever a remembered retry counter
 * is bumped. The result or error sits in remembered state that drives recomposition. Two nested
 * objects, kpis and alertas, are turned into a list of tappable alert cards, each opening a tab
 * with a filter string. Acceso, Cargando and ErrorCard are the reusable pieces the screen is drawn
 * with.
 */
package com.cyrenor.facturacion.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.List
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.ShoppingCart
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.cyrenor.facturacion.Net
import com.cyrenor.facturacion.Session
import com.cyrenor.facturacion.money
import org.json.JSONObject

/**
 * Inicio: saludo, acciones rápidas y atención (alertas).
 */
@Composable
fun HomeScreen(modifier: Modifier = Modifier, nav: (Tab, String) -> Unit, nuevaFactura: () -> Unit) {
    // Holds the last dashboard that loaded; it stays null until the first successful response.
    val data = remember { mutableStateOf<JSONObject?>(null) }
    val error = remember { mutableStateOf<String?>(null) }
    // Retry counter whose value keys the effect below, so incrementing it relaunches the request.
    val intento = remember { mutableIntStateOf(0) }
    // The effect runs once on entry and again for each new intento value; a running request is
    // cancelled when the key changes.
    LaunchedEffect(intento.intValue) {
        // Any failure lands in error, shown with a retry; data then stays as it was.
        error.value = null
        // An exception without a message is shown as "Error".
        try { data.value = Net.get("api/v1/dashboard.php") } catch (e: Exception) { error.value = e.message ?: "Error" }
    }
    // Reads the state once, so every section below uses the same snapshot.
    val d = data.value
    Column(modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp)) {
        // Shown at the top of the screen; its retry button bumps intento to reload.
        error.value?.let { ErrorCard(it) { intento.intValue++ } }
        // Saludo
        val k = d?.optJSONObject("kpis") ?: JSONObject()
        // While loading or after a failure d is null, so both objects are empty and every opt call
        // falls back to its default, which adds no alerts.
        val aj = d?.optJSONObject("alertas") ?: JSONObject()
        // Keeps the text before the first space, so "Ana María" becomes "Ana"; a name with no
        // space is kept whole, and an empty result drops the comma from the greeting.
        val nombreCorto = Session.nombre.substringBefore(' ')
        Text("Hola${if (nombreCorto.isNotEmpty()) ", $nombreCorto" else ""} 👋", fontSize = 22.sp, fontWeight = FontWeight.Bold)
        Text("¿Qué querés hacer?", color = MaterialTheme.colorScheme.onSurfaceVariant)
        Spacer(Modifier.height(18.dp))

        // Accesos rápidos (grilla 2 columnas)
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.Top) {
            // The only card drawn with primary colours; it calls nuevaFactura instead of nav.
            Acceso("Nueva factura", Icons.Filled.Add, Modifier.weight(1f), destacado = true) { nuevaFactura() }
            Acceso("Cobrar", Icons.Filled.CheckCircle, Modifier.weight(1f)) { nav(Tab.Ventas, "pendientes") }
        }
        Spacer(Modifier.height(12.dp))
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.Top) {
            Acceso("Ventas", Icons.AutoMirrored.Filled.List, Modifier.weight(1f)) { nav(Tab.Ventas, "") }
            Acceso("Compras", Icons.Filled.ShoppingCart, Modifier.weight(1f)) { nav(Tab.Compras, "") }
        }
        Spacer(Modifier.height(12.dp))
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.Top) {
            Acceso("Clientes", Icons.Filled.Person, Modifier.weight(1f)) { nav(Tab.Clientes, "") }
            // Takes the empty second column so Clientes stays half-width, like the cards in the
            // rows above.
            Spacer(Modifier.weight(1f))
        }

        // Atención — cards de alerta tocables.
        val atencion = buildList {
            // A missing or non-numeric value counts as 0.0, which adds no card.
            val aCobrar = k.optDouble("a_cobrar", 0.0)
            if (aCobrar > 0) add(Aviso("💰", "Por cobrar", money(aCobrar), Ok, Tab.Ventas, "pendientes"))
            val cv = aj.optInt("cobros_vencidos")
            // The count is pluralised, so 1 gives "1 factura" and 3 gives "3 facturas".
            if (cv > 0) add(Aviso("⚠️", "Cobros vencidos", "$cv factura${if (cv > 1) "s" else ""}", Danger, Tab.Ventas, "vencidas"))
            val aPagar = k.optDouble("a_pagar", 0.0)
            if (aPagar > 0) add(Aviso("🧾", "Por pagar", money(aPagar), Warning, Tab.Compras, "pendientes"))
            val pv = aj.optInt("pagos_vencidos")
            if (pv > 0) add(Aviso("🔴", "Pagos vencidos", "$pv a proveedor", Danger, Tab.Compras, "vencidas"))
            // Defaults to 99 so that a missing key stays above the 15-day window and shows
            // nothing.
            val diasIva = aj.optInt("iva_venc_dias", 99)
            // For example, 1 gives "vence en 1 día" in Danger, 5 gives "vence en 5 días" in
            // Warning, and 16 or more adds no card.
            if (diasIva <= 15) add(Aviso("🏛️", "DDJJ de IVA", "vence en $diasIva día${if (diasIva == 1) "" else "s"}", if (diasIva <= 3) Danger else Warning, Tab.Ventas, ""))
        }
        // The whole Atención heading is skipped when no alert applies.
        if (atencion.isNotEmpty()) {
            Spacer(Modifier.height(24.dp))
            Text("Atención", fontSize = 16.sp, fontWeight = FontWeight.Bold)
            Spacer(Modifier.height(8.dp))
            atencion.forEach { a ->
                Card(onClick = { nav(a.tab, a.filtro) }, modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp)) {
                    Row(Modifier.padding(14.dp), verticalAlignment = Alignment.CenterVertically) {
                        Text(a.icono, fontSize = 20.sp)
                        Spacer(Modifier.width(12.dp))
                        Column(Modifier.weight(1f)) {
                            Text(a.titulo, fontWeight = FontWeight.SemiBold)
                            Text(a.detalle, color = a.color, style = MaterialTheme.typography.labelMedium)
                        }
                        Text("Ver →", color = MaterialTheme.colorScheme.primary, fontWeight = FontWeight.SemiBold)
                    }
                }
            }

        }
        Spacer(Modifier.height(24.dp))
    }
}

/** Botón-acceso estilo card de alto fijo. */
@Composable
private fun Acceso(label: String, icon: ImageVector, modifier: Modifier = Modifier, destacado: Boolean = false, onClick: () -> Unit) {
    val colores = if (destacado)
        CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.primary, contentColor = MaterialTheme.colorScheme.onPrimary)
    else CardDefaults.cardColors()
    // The fixed 100.dp height keeps both cards in a row the same size whatever their labels.
    Card(onClick = onClick, modifier = modifier.height(100.dp), colors = colores) {
        // SpaceBetween pins the icon to the top and the label to the bottom of the card.
        Column(Modifier.fillMaxSize().padding(16.dp), verticalArrangement = Arrangement.SpaceBetween) {
            // The icon is decorative, since the label carries the text; its tint flips so it stays
            // visible on the highlighted card.
            Icon(icon, null, Modifier.size(28.dp), tint = if (destacado) MaterialTheme.colorScheme.onPrimary else MaterialTheme.colorScheme.primary)
            Text(label, fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
        }
    }
}

/**
 * A centred spinner with 40.dp padding, for use while content loads.
 */
@Composable
fun Cargando() = Box(Modifier.fillMaxWidth().padding(40.dp), contentAlignment = Alignment.Center) { CircularProgressIndicator() }

@Composable
fun ErrorCard(msg: String, retry: () -> Unit) {
    Card(Modifier.fillMaxWidth().padding(bottom = 10.dp)) {
        Column(Modifier.padding(14.dp)) {
            Text("No se pudo cargar", color = MaterialTheme.colorScheme.error, fontWeight = FontWeight.Bold)
            Text(msg, style = MaterialTheme.typography.bodySmall)
            Spacer(Modifier.height(8.dp))
            OutlinedButton(onClick = retry) { Text("Reintentar") }
        }
    }
}
