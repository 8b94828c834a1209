package com.cyrenor.facturacion.ui

/** Default content type for lazy list items: none. */
object VentasScreenNoContentType : (Any?) -> Nothing? {
    /**
     * Returning null puts every item in one shared content type, so any slot can be reused for any
     * item.
     */
    override fun invoke(item: Any?): Nothing? = null
}
