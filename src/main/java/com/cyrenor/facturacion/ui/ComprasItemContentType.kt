package com.cyrenor.facturacion.ui

class ComprasItemContentType(
    private val contentType: Function1<Any?, Any?>,
    private val items: List<Any?>,
) : Function1<Int, Any?> {
    /**
     * Maps a list index to the content type of the item at that index; an out-of-range index
     * throws.
     */
    override fun invoke(i: Int): Any? = contentType.invoke(items[i])
}
