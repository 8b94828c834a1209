/*
 * Turns a per-item content-type function into a lookup by index into items.
 */
package com.cyrenor.facturacion.ui

class ComprasItemContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(i: Int): Any? = contentType.invoke(items[i])
}
