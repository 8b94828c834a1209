package com.cyrenor.facturacion.ui

import org.json.JSONObject

/** Maps a list index to the key of the item at that position. */
class VentasScreenItemKey(
    private val key: (Any) -> Any,
    private val items: List<JSONObject>,
) : (Int) -> Any {
    /**
     * Throws IndexOutOfBoundsException when index is outside items; the list must be the same
     * snapshot the lazy list counts.
     */
    override fun invoke(index: Int): Any {
        return key(items[index])
    }
}
