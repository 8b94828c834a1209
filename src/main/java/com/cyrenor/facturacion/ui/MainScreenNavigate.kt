package com.cyrenor.facturacion.ui

import androidx.compose.runtime.MutableState

// Function object for MainScreen's local function navigate(to, filtroCliente).
private class MainScreenNavigate(
    private val ventasFiltro: MutableState<String>,
    private val comprasFiltro: MutableState<String>,
    private val tab: MutableState<Tab>,
) : (Tab, String) -> Unit {
    override fun invoke(newTab: Tab, filtro: String) {
        // Both filter states and the tab are handed over together so one call can update them
        // along with the tab.
        applyTabFiltro(ventasFiltro, comprasFiltro, tab, newTab, filtro)
    }
}
