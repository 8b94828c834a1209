package com.cyrenor.facturacion.ui

class ComprasItemKey(
    private val key: Function1<Any?, Any?>,
    private val items: List<Any?>,
) : Function1<Int, Any?> {
    /**
     * Maps a list index to the key of the item at that index; an out-of-range index throws.
     */
    override fun invoke(i: Int): Any? = key.invoke(items[i])
}
