/*
 * MainScreen keeps the whole navigation state of the main shell in remembered Compose state and
 * draws a Scaffold whose title, selected bottom item, floating button and content all follow the
 * current tab. The invoice detail sheet, the new-invoice sheet and the update dialogs are drawn
 * after the Scaffold, each shown only while its state is set. Callbacks from these overlays change
 * the same state, for example by bumping the Ventas refresh counter or by clearing updateInfo. An
 * update check runs once on entry, and its result chooses which dialog appears. The three internal
 * helpers write the same kind of values into MutableState holders passed in from outside.
 */
package com.cyrenor.facturacion.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Description
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.MoreHoriz
import androidx.compose.material.icons.filled.People
import androidx.compose.material.icons.filled.ShoppingCart
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ExtendedFloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.cyrenor.facturacion.UpdateInfo
import com.cyrenor.facturacion.Updater
import kotlinx.coroutines.launch

@Composable
fun MainScreen(onLogout: () -> Unit) {
    // The current tab sets the top bar title, the highlighted bottom item, whether the floating
    // button shows and which screen fills the content area.
    var tab by remember { mutableStateOf(Tab.Inicio) }
    // Both filters are set only through navigate and are passed to their screens as filtroInicial,
    // so a filter stays in place until a later navigate to that tab replaces it.
    var ventasFiltro by remember { mutableStateOf("") }
    var comprasFiltro by remember { mutableStateOf("") }
    // A non-null id opens FacturaDetailSheet for that invoice, and null closes it.
    var facturaDetalle by remember { mutableStateOf<Int?>(null) }
    // Contador que fuerza la recarga de Ventas.
    var ventasRefresh by remember { mutableIntStateOf(0) }
    var mostrarNuevaFactura by remember { mutableStateOf(false) }
    val snackHost = remember { SnackbarHostState() }
    val coroutineScope = rememberCoroutineScope()
    val context = LocalContext.current
    // While this is null no update dialog is drawn. Once it is set, descargando and updateError
    // pick which of the three dialogs appears.
    var updateInfo by remember { mutableStateOf<UpdateInfo?>(null) }
    var descargando by remember { mutableStateOf(false) }
    var updateError by remember { mutableStateOf<String?>(null) }

    // Comprobación de actualización en silencio al entrar.
    LaunchedEffect(Unit) {
        // LaunchedEffect(Unit) runs each time MainScreen enters composition, not on recomposition.
        // A null result leaves every update dialog hidden.
        updateInfo = Updater.check()
    }

    // The filter is stored before the tab changes, and only for the destination tab. For example,
    // navigate(Tab.Compras, "abc") sets comprasFiltro to "abc" and leaves ventasFiltro unchanged.
    // Any other destination ignores filtroCliente.
    fun navigate(to: Tab, filtroCliente: String = "") {
        if (to == Tab.Ventas) ventasFiltro = filtroCliente
        if (to == Tab.Compras) comprasFiltro = filtroCliente
        tab = to
    }

    // The old error is cleared and descargando is set before the download starts, so the dialog
    // switches to the progress view. On an error, updateInfo is kept so the retry dialog shows. On
    // success, updateInfo is set to null, which closes every update dialog.
    fun lanzarUpdate(info: UpdateInfo) {
        updateError = null
        descargando = true
        Updater.downloadAndInstall(context, info.apkUrl) { error ->
            descargando = false
            if (error != null) updateError = error else updateInfo = null
        }
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = {
                    Text(
                        when (tab) {
                            Tab.Inicio -> "Cyrenor"
                            Tab.Ventas -> "Facturación Ventas"
                            Tab.Compras -> "Facturación Compras"
                            Tab.Clientes -> "Clientes"
                            Tab.Mas -> "Más"
                        }
                    )
                },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = MaterialTheme.colorScheme.surface
                )
            )
        },
        bottomBar = {
            NavigationBar {
                NavigationBarItem(
                    selected = tab == Tab.Inicio,
                    onClick = { navigate(Tab.Inicio) },
                    icon = { Icon(Icons.Filled.Home, contentDescription = "Inicio") },
                    label = { Text("Inicio") }
                )
                // Passing "" here clears any client filter that Home set, so Ventas opens
                // unfiltered from the bottom bar.
                NavigationBarItem(
                    selected = tab == Tab.Ventas,
                    onClick = { navigate(Tab.Ventas, "") },
                    icon = { Icon(Icons.Filled.Description, contentDescription = "Ventas") },
                    label = { Text("Ventas") }
                )
                NavigationBarItem(
                    selected = tab == Tab.Compras,
                    onClick = { navigate(Tab.Compras, "") },
                    icon = { Icon(Icons.Filled.ShoppingCart, contentDescription = "Compras") },
                    label = { Text("Compras") }
                )
                // This sets tab directly instead of calling navigate. The result is the same,
                // because navigate changes no filter for Clientes or Mas.
                NavigationBarItem(
                    selected = tab == Tab.Clientes,
                    onClick = { tab = Tab.Clientes },
                    icon = { Icon(Icons.Filled.People, contentDescription = "Clientes") },
                    label = { Text("Clientes") }
                )
                NavigationBarItem(
                    selected = tab == Tab.Mas,
                    onClick = { tab = Tab.Mas },
                    icon = { Icon(Icons.Filled.MoreHoriz, contentDescription = "Más") },
                    label = { Text("Más") }
                )
            }
        },
        snackbarHost = { SnackbarHost(snackHost) },
        floatingActionButton = {
            if (tab == Tab.Inicio || tab == Tab.Ventas) {
                // The button appears only on Inicio and Ventas, and it opens the same sheet as
                // Home's nuevaFactura callback.
                ExtendedFloatingActionButton(
                    text = { Text("Nueva factura") },
                    icon = { Icon(Icons.Filled.Add, contentDescription = null) },
                    onClick = { mostrarNuevaFactura = true }
                )
            }
        }
    ) { padding ->
        val mod = Modifier.padding(padding)
        when (tab) {
            // Home's nav lambda forwards both the destination and the filter, so Home can open
            // Ventas or Compras already filtered by client.
            Tab.Inicio -> HomeScreen(mod, nav = { destino, filtroCliente -> navigate(destino, filtroCliente) }, nuevaFactura = { mostrarNuevaFactura = true })
            // Each change to ventasRefresh is how the detail sheet and the new-invoice sheet ask
            // VentasScreen to reload.
            Tab.Ventas -> VentasScreen(
                mod,
                refrescoVentas = ventasRefresh,
                filtroInicial = ventasFiltro,
                onFacturaSelect = { facturaDetalle = it }
            )
            Tab.Compras -> ComprasScreen(mod, filtroInicial = comprasFiltro)
            Tab.Clientes -> ClientesScreen(mod)
            Tab.Mas -> MasScreen(mod, onLogout)
        }
    }

    // The sheet is drawn after the Scaffold, so it sits over the current tab. Marking the invoice
    // as paid closes the sheet and bumps the refresh counter.
    facturaDetalle?.let { facturaId ->
        FacturaDetailSheet(
            id = facturaId,
            onClose = { facturaDetalle = null },
            onCobrada = {
                facturaDetalle = null
                ventasRefresh++
            }
        )
    }

    if (mostrarNuevaFactura) {
        // On creation the code closes the sheet, bumps the counter and moves to Ventas with an
        // empty filter. The snackbar runs in a coroutine because showSnackbar suspends.
        NuevaFacturaSheet(
            onDismiss = { mostrarNuevaFactura = false },
            onCreated = { mensaje ->
                mostrarNuevaFactura = false
                ventasRefresh++
                navigate(Tab.Ventas)
                coroutineScope.launch { snackHost.showSnackbar(mensaje) }
            }
        )
    }

    // The checks run in a fixed order: an active download wins over an error, and an error wins
    // over the plain offer.
    updateInfo?.let { info ->
        if (descargando) {
            // The empty onDismissRequest and confirmButton leave this dialog with no way to close
            // it until the download callback clears descargando.
            AlertDialog(
                onDismissRequest = {},
                title = { Text("Actualizando") },
                text = {
                    Column {
                        Text("Descargando la versión ${info.version}. Cuando termine se abre el instalador.")
                        Spacer(Modifier.height(12.dp))
                        LinearProgressIndicator(modifier = Modifier.fillMaxWidth())
                    }
                },
                confirmButton = {}
            )
        } else if (updateError != null) {
            // Reintentar calls lanzarUpdate again with the same info. Más tarde or dismissing sets
            // updateInfo to null, which hides the offer until the next check on entry.
            AlertDialog(
                onDismissRequest = { updateInfo = null },
                title = { Text("No ha ido bien") },
                text = { Text(updateError ?: "") },
                confirmButton = {
                    TextButton(onClick = {
                        lanzarUpdate(info)
                    }) { Text("Reintentar") }
                },
                dismissButton = { TextButton(onClick = { updateInfo = null }) { Text("Más tarde") } }
            )
        } else {
            // This dialog shows when no download is running and no error is stored, which covers
            // both a fresh check result and a state reached without an error.
            AlertDialog(
                onDismissRequest = { updateInfo = null },
                title = { Text("Hay una actualización") },
                text = { Text("Está disponible la versión ${info.version}. ¿La actualizamos ahora?") },
                confirmButton = {
                    TextButton(onClick = { lanzarUpdate(info) }) { Text("Actualizar") }
                },
                dismissButton = { TextButton(onClick = { updateInfo = null }) { Text("Más tarde") } }
            )
        }
    }
}

/**
 * Writing the id recomposes any composable that reads this holder.
 */
internal fun setFacturaId(facturaId: MutableState<Int?>, id: Int) {
    facturaId.value = id
}

/**
 * A true value marks the sheet as open and false closes it, for whichever composable reads this
 * holder.
 */
internal fun setNuevaFactura(nuevaFactura: MutableState<Boolean>, abierta: Boolean) {
    nuevaFactura.value = abierta
}

/** Same rule as MainScreen's navigate: only Ventas and Compras take the filter. */
internal fun applyTabFiltro(
    ventasFiltro: MutableState<String>,
    comprasFiltro: MutableState<String>,
    tab: MutableState<Tab>,
    to: Tab,
    filtro: String,
) {
    // The filter is assigned before the tab, as in navigate. For to = Tab.Clientes, filtro is
    // ignored and both filter holders keep their values.
    if (to == Tab.Ventas) ventasFiltro.value = filtro
    if (to == Tab.Compras) comprasFiltro.value = filtro
    tab.value = to
}
