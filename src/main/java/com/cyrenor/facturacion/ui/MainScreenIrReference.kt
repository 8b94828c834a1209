package com.cyrenor.facturacion.ui

// Callable reference to MainScreen's local function ir(tab, filtro).
private class MainScreenIrReference(
    private val ventasFiltro: androidx.compose.runtime.MutableState<String>,
    private val comprasFiltro: androidx.compose.runtime.MutableState<String>,
    private val tab: androidx.compose.runtime.MutableState<Tab>,
) : kotlin.jvm.internal.FunctionReferenceImpl(2, kotlin.jvm.internal.Intrinsics.Kotlin::class.java, "ir", "MainScreen\$ir(Landroidx/compose/runtime/MutableState;Landroidx/compose/runtime/MutableState;Landroidx/compose/runtime/MutableState;Lcom/cyrenor/facturacion/ui/Tab;Ljava/lang/String;)V", 0), (Tab, String) -> Any? {
    /**
     * The arity 2 passed to the base class must match this two-argument invoke; the signature
     * string names the three captured states ahead of the tab and filter.
     */
    override fun invoke(newTab: Tab, filtro: String) {
        // Both filter states and the tab are handed over together so one call can update them
        // along with the tab.
        applyTabFiltro(ventasFiltro, comprasFiltro, tab, newTab, filtro)
    }
}
