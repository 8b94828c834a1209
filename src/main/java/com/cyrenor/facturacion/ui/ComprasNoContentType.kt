/*
 * A content-type function that ignores its argument and returns null for every item.
 */
package com.cyrenor.facturacion.ui

object ComprasNoContentType : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
