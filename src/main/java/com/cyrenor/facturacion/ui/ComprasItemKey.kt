/*
 * Turns a per-item key function into a lookup by index into items.
 */
package com.cyrenor.facturacion.ui

class ComprasItemKey(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(i: Int): Any? = key.invoke(items[i])
}
