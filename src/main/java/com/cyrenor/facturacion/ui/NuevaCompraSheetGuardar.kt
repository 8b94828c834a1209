/*
 * Builds a purchase invoice for a supplier as JSON and posts it to the server, then reports
 * success or failure through the caller's state. Text fields are read through getter helpers.
 * Optional amounts become 0.0 when they don't parse, and due date and payment method are added
 * only when they apply. The saving flag is cleared in finally whatever the outcome, so the caller
 * sets it true before launching this.
 */
package com.cyrenor.facturacion.ui

import androidx.compose.runtime.MutableState
import com.cyrenor.facturacion.Net
import com.cyrenor.facturacion.money
import org.json.JSONObject

internal suspend fun nuevaCompraSheetGuardar(
  prov: JSONObject,
  netoNum: Double,
  ivaNum: Double,
  total: Double,
  onGuardada: (String) -> Unit,
  tipo: MutableState<String>,
  numero: MutableState<String>,
  fecha: MutableState<String>,
  descripcion: MutableState<String>,
  noGravado: MutableState<String>,
  percepciones: MutableState<String>,
  pagada: MutableState<Boolean>,
  vencimiento: MutableState<String>,
  error: MutableState<String>,
  guardando: MutableState<Boolean>
) {
  try {
    val body =
      JSONObject()
        .put("proveedor_id", prov.optInt("id"))
        .put("tipo_factura", nuevaCompraSheetTipo(tipo))
        .put("numero", nuevaCompraSheetNumero(numero))
        .put("fecha", nuevaCompraSheetFecha(fecha))
        .put("descripcion", nuevaCompraSheetDescripcion(descripcion))
        .put("neto_gravado", netoNum)
        // IVA is only sent for type A invoices
        .put("iva_total", if (nuevaCompraSheetTipo(tipo) == "A") ivaNum else 0.0)
        .put("no_gravado", nuevaCompraSheetNoGravado(noGravado).toDoubleOrNull() ?: 0.0)
        .put("percepciones", nuevaCompraSheetPercepciones(percepciones).toDoubleOrNull() ?: 0.0)
        .put("total", total)
        .put("pagada", nuevaCompraSheetPagada(pagada))
    // A blank due date leaves the key out of the body.
    if (nuevaCompraSheetVencimiento(vencimiento).isNotBlank())
      body.put("vencimiento", nuevaCompraSheetVencimiento(vencimiento))
    // Every paid purchase is recorded with the transfer payment method.
    if (nuevaCompraSheetPagada(pagada)) body.put("metodo_pago", "transferencia")
    Net.post("api/compra_save.php", body)
    // Runs only if the post returned without throwing, and shows the total passed in, not a
    // recomputed one.
    onGuardada("Compra cargada — " + money(total))
  } catch (e: Exception) {
    // An exception from building or posting is stored as the error message, and onGuardada is
    // skipped.
    setNuevaCompraSheetError(error, e.message)
  } finally {
    setNuevaCompraSheetGuardando(guardando, false)
  }
}
