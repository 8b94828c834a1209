package com.cyrenor.facturacion.ui

import org.json.JSONObject

/** Maps a list index to the content type of the item at that position. */
class VentasScreenItemContentType(
    private val contentType: (Any) -> Any?,
    private val items: List<JSONObject>,
) : (Int) -> Any? {
    /**
     * Same indexing rule as the key mapper: index must lie within items, and the result may be
     * null.
     */
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
