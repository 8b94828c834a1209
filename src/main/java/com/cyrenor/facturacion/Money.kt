package com.cyrenor.facturacion

import java.text.DecimalFormat
import java.text.DecimalFormatSymbols

private val formatoPesos = DecimalFormat("#,##0.00", DecimalFormatSymbols().apply {
    groupingSeparator = '.'; decimalSeparator = ','
})

/** Importe en pesos: "$ 1.234,56". */
fun money(v: Double): String = "$ " + formatoPesos.format(v)
