package com.cyrenor.facturacion.ui

/**
 * Clase de comprobante: FC factura, NC nota de crédito, ND nota de débito.
 */
internal enum class Clase(val cod: String, val label: String) {
    /**
     * cod holds the short code; label is the display name.
     */
    FC("FC", "Factura"),
    NC("NC", "Nota de Crédito"),
    ND("ND", "Nota de Débito");
}
