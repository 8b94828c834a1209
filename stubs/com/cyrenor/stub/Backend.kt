// Replacement of the app's HTTP backend, for running the app here: serves the API of
// ../shared/PLAN.md from data kept in memory, seeded from stubs/datos.json.
package com.cyrenor.stub

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.time.LocalDate
import java.time.temporal.ChronoUnit
import java.util.UUID
import kotlin.random.Random
import org.json.JSONArray
import org.json.JSONObject

class Backend(archivo: File = File("stubs/datos.json")) {
    private class Fallo(val code: Int, msg: String) : Exception(msg)
    private class Sesion(val usuario: JSONObject, val csrf: String)

    private val datos = JSONObject(archivo.readText())
    private val sesiones = mutableMapOf<String, Sesion>()
    private var server: HttpServer? = null

    /** Bodies that device.php received, with the user's email. */
    val pushTokens = mutableListOf<JSONObject>()
    /** What app_version.php answers: version_code, version, apk_url and the apk_file it serves. */
    var version: JSONObject = datos.getJSONObject("app_version")
    /** The date the dashboard and new documents use; null means today. */
    var hoy: LocalDate? = null

    init {
        for (l in locales()) {
            l.getJSONArray("facturas").objetos().forEach { completarFactura(l, it) }
            l.getJSONArray("compras").objetos().forEach { completarCompra(l, it) }
        }
    }

    fun start(port: Int): Backend {
        server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0).apply {
            createContext("/") { atender(it) }
            start()
        }
        return this
    }

    fun stop() { server?.stop(0); server = null }

    /** Every stored document of one kind ("facturas", "compras") of the company with this id. */
    @Synchronized
    fun documentos(localId: Int, tipo: String): List<JSONObject> = local(localId).getJSONArray(tipo).objetos()

    @Synchronized
    private fun atender(ex: HttpExchange) {
        var tipo = "application/json; charset=utf-8"
        val (code, bytes) = try {
            val path = ex.requestURI.path.trimStart('/')
            if (path == version.optString("apk_url")) {
                val apk = File(version.optString("apk_file"))
                if (!apk.isFile) throw Fallo(404, "No está el APK")
                tipo = "application/vnd.android.package-archive"
                200 to apk.readBytes()
            } else 200 to responder(ex, path).toString().toByteArray()
        } catch (e: Fallo) {
            e.code to JSONObject().put("error", e.message).toString().toByteArray()
        } catch (e: Exception) {
            400 to JSONObject().put("error", "Datos inválidos: ${e.message}").toString().toByteArray()
        }
        ex.responseHeaders.add("Content-Type", tipo)
        ex.sendResponseHeaders(code, bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }

    private fun responder(ex: HttpExchange, path: String): JSONObject {
        val post = ex.requestMethod == "POST"
        val body = if (post) JSONObject(ex.requestBody.readBytes().toString(Charsets.UTF_8).ifBlank { "{}" }) else JSONObject()
        val q = (ex.requestURI.rawQuery ?: "").split('&').filter { '=' in it }.associate {
            it.substringBefore('=') to URLDecoder.decode(it.substringAfter('='), "UTF-8")
        }
        if (path == "api/v1/login.php") return login(body)

        val token = ex.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")
        val ses = sesiones[token] ?: throw Fallo(401, "Sesión vencida: ingresá de nuevo")
        if (post && ex.requestHeaders.getFirst("X-CSRF-Token") != ses.csrf) throw Fallo(403, "Token CSRF inválido")
        val permitidos = ses.usuario.getJSONArray("locales").let { a -> (0 until a.length()).map { a.getInt(it) } }
        val localId = ex.requestHeaders.getFirst("X-Local-Id")?.toIntOrNull() ?: permitidos.first()
        if (localId !in permitidos) throw Fallo(403, "No tenés acceso a esa empresa")
        val l = local(localId)
        val ok = JSONObject().put("ok", true)
        val accion = Regex("api/comprobantes/(\\d+)/(responder|pagar)").matchEntire(path)
        if (accion != null && post) {
            val c = buscar(l, "compras", accion.groupValues[1].toInt())
            if (accion.groupValues[2] == "pagar") pagar(c, body) else responderCompra(c, body)
            return ok
        }
        return when (path) {
            "api/v1/logout.php" -> { sesiones.remove(token); ok }
            "api/v1/device.php" -> {
                if (body.optString("push_token").isBlank()) throw Fallo(400, "Falta el token")
                pushTokens.add(JSONObject(body.toString()).put("email", ses.usuario.getString("email"))); ok
            }
            "api/v1/dashboard.php" -> dashboard(l)
            "api/v1/clientes.php" -> pagina(l.getJSONArray("clientes").objetos().filter {
                coincide(q["q"], it, "razon_social", "nro_doc", "email") }, q)
            "api/v1/proveedores.php" -> pagina(l.getJSONArray("proveedores").objetos().filter {
                coincide(q["q"], it, "razon_social", "cuit") }, q)
            "api/v1/facturas.php" -> listado(l, "facturas", q, ::porCobrar, "cli_razon_social", "numero", "tipo")
            "api/v1/factura.php" -> {
                val f = buscar(l, "facturas", q["id"]?.toIntOrNull() ?: 0)
                JSONObject().put("factura", f).put("items", f.getJSONArray("items"))
            }
            "api/factura_cobrar.php" -> {
                val f = buscar(l, "facturas", body.optInt("id"))
                if (!porCobrar(f)) throw Fallo(400, "La factura ya está cobrada")
                f.put("estado_cobro", "cobrada").put("metodo_cobro", body.optString("metodo")); ok
            }
            "api/v1/factura_nueva.php" -> facturaNueva(l, body)
            "api/v1/compras.php" -> listado(l, "compras", q, ::porPagar, "prov_razon_social", "numero", "descripcion")
            "api/compra_save.php" -> compraNueva(l, body)
            "api/v1/app_version.php" -> JSONObject().put("version_code", version.getInt("version_code"))
                .put("version", version.getString("version")).put("apk_url", version.getString("apk_url"))
            else -> throw Fallo(404, "No existe $path")
        }
    }

    private fun login(body: JSONObject): JSONObject {
        val u = datos.getJSONArray("usuarios").objetos().firstOrNull {
            it.getString("email").equals(body.optString("email"), true) && it.getString("password") == body.optString("password")
        } ?: throw Fallo(401, "Email o contraseña incorrectos")
        val token = UUID.randomUUID().toString()
        val csrf = UUID.randomUUID().toString()
        sesiones[token] = Sesion(u, csrf)
        val ids = u.getJSONArray("locales")
        val locales = JSONArray()
        for (i in 0 until ids.length()) local(ids.getInt(i)).let { locales.put(JSONObject().put("id", it.getInt("id")).put("nombre", it.getString("nombre"))) }
        return JSONObject().put("token", token).put("csrf", csrf)
            .put("usuario", JSONObject().put("nombre", u.getString("nombre")).put("email", u.getString("email")))
            .put("mercantil", u.getJSONObject("mercantil")).put("locales", locales)
    }

    private fun dashboard(l: JSONObject): JSONObject {
        val facturas = l.getJSONArray("facturas").objetos().filter { porCobrar(it) }
        val compras = l.getJSONArray("compras").objetos().filter { porPagar(it) }
        val d = fecha()
        val dia = datos.getInt("iva_dia")
        val vencIva = if (d.dayOfMonth <= dia) d.withDayOfMonth(dia) else d.plusMonths(1).withDayOfMonth(dia)
        return JSONObject()
            .put("kpis", JSONObject().put("a_cobrar", redondo(facturas.sumOf { it.getDouble("total") }))
                .put("a_pagar", redondo(compras.sumOf { it.getDouble("total") })))
            .put("alertas", JSONObject().put("cobros_vencidos", facturas.count { vencida(it) })
                .put("pagos_vencidos", compras.count { vencida(it) })
                .put("iva_venc_dias", ChronoUnit.DAYS.between(d, vencIva)))
    }

    private fun facturaNueva(l: JSONObject, body: JSONObject): JSONObject {
        val cliente = l.getJSONArray("clientes").objetos().firstOrNull { it.getInt("id") == body.optInt("cliente_id") }
            ?: throw Fallo(400, "Elegí un cliente")
        val items = body.optJSONArray("items") ?: JSONArray()
        if (items.length() == 0) throw Fallo(400, "La factura no tiene ítems")
        for (it in items.objetos()) {
            if (it.optString("descripcion").isBlank() || it.optDouble("cantidad", 0.0) <= 0 || it.optDouble("precio", 0.0) <= 0)
                throw Fallo(400, "Cada ítem necesita descripción, cantidad y precio")
        }
        val clase = body.optString("clase").takeIf { it in listOf("FC", "NC", "ND") } ?: throw Fallo(400, "Clase inválida")
        val tipo = clase + if (cliente.optString("cond_iva") == "Responsable Inscripto") " A" else " B"
        val pv = l.getInt("punto_venta")
        val facturas = l.getJSONArray("facturas")
        val numero = 1 + (facturas.objetos().filter { it.getString("tipo") == tipo && it.getInt("punto_venta") == pv }
            .maxOfOrNull { it.getInt("numero") } ?: 0)
        val id = 1 + locales().flatMap { it.getJSONArray("facturas").objetos() }.maxOf { it.getInt("id") }
        val cae = (1..14).joinToString("") { Random.nextInt(10).toString() }
        val f = JSONObject().put("id", id).put("tipo", tipo).put("punto_venta", pv).put("numero", numero)
            .put("fecha", fecha().toString()).put("vencimiento", fecha().plusDays(30).toString())
            .put("cliente_id", cliente.getInt("id")).put("cae", cae).put("estado", "Autorizada")
            .put("estado_cobro", "pendiente").put("items", JSONArray(items.toString()))
        completarFactura(l, f)
        facturas.put(f)
        return JSONObject().put("id", id)
            .put("mensaje", "Emitida $tipo %04d-%08d · CAE $cae".format(pv, numero))
    }

    private fun compraNueva(l: JSONObject, body: JSONObject): JSONObject {
        if (l.getJSONArray("proveedores").objetos().none { it.getInt("id") == body.optInt("proveedor_id") })
            throw Fallo(400, "Elegí un proveedor")
        if (body.optDouble("neto_gravado", 0.0) + body.optDouble("no_gravado", 0.0) <= 0) throw Fallo(400, "Falta el importe")
        val id = 1 + locales().flatMap { it.getJSONArray("compras").objetos() }.maxOf { it.getInt("id") }
        val pagada = body.optBoolean("pagada")
        val c = JSONObject().put("id", id).put("proveedor_id", body.getInt("proveedor_id"))
            .put("estado_aprobacion", "aceptada").put("estado_pago", if (pagada) "pagada" else "pendiente")
        for (k in listOf("tipo_factura", "numero", "fecha", "descripcion", "vencimiento")) c.put(k, body.optString(k))
        for (k in listOf("neto_gravado", "iva_total", "no_gravado", "percepciones")) c.put(k, body.optDouble(k, 0.0))
        if (pagada) c.put("fecha_pago", fecha().toString()).put("metodo_pago", body.optString("metodo_pago"))
        completarCompra(l, c)
        l.getJSONArray("compras").put(c)
        return JSONObject().put("id", id)
    }

    private fun responderCompra(c: JSONObject, body: JSONObject) {
        if (c.optString("estado_aprobacion") != "por_aceptar") throw Fallo(400, "La compra ya fue respondida")
        when (body.optString("accion")) {
            "aceptar" -> c.put("estado_aprobacion", "aceptada")
            "rechazar" -> c.put("estado_aprobacion", "rechazada").put("rechazo_motivo", body.optString("motivo"))
            else -> throw Fallo(400, "Acción inválida")
        }
    }

    private fun pagar(c: JSONObject, body: JSONObject) {
        if (!porPagar(c)) throw Fallo(400, "La compra no está pendiente de pago")
        c.put("estado_pago", "pagada").put("fecha_pago", fecha().toString()).put("metodo_pago", body.optString("metodo"))
    }

    /** Client name, line amounts and totals of an invoice, from its items. */
    private fun completarFactura(l: JSONObject, f: JSONObject) {
        val cliente = l.getJSONArray("clientes").objetos().first { it.getInt("id") == f.getInt("cliente_id") }
        var neto = 0.0; var iva = 0.0
        for (it in f.getJSONArray("items").objetos()) {
            val n = redondo(it.getDouble("cantidad") * it.getDouble("precio"))
            val i = redondo(n * it.getDouble("alicuota") / 100)
            it.put("neto", n).put("subtotal", redondo(n + i))
            neto += n; iva += i
        }
        f.put("cli_razon_social", cliente.getString("razon_social"))
            .put("neto", redondo(neto)).put("iva", redondo(iva)).put("total", redondo(neto + iva))
    }

    private fun completarCompra(l: JSONObject, c: JSONObject) {
        val p = l.getJSONArray("proveedores").objetos().first { it.getInt("id") == c.getInt("proveedor_id") }
        c.put("prov_razon_social", p.getString("razon_social")).put("prov_cuit", p.getString("cuit"))
            .put("total", redondo(listOf("neto_gravado", "iva_total", "no_gravado", "percepciones").sumOf { c.optDouble(it, 0.0) }))
    }

    /** Invoices or purchases, newest first, searched and filtered (open, or open and overdue). */
    private fun listado(l: JSONObject, tipo: String, q: Map<String, String>, abierto: (JSONObject) -> Boolean, vararg campos: String) =
        pagina(l.getJSONArray(tipo).objetos().filter {
            coincide(q["q"], it, *campos) && when (q["filtro"]) {
                "pendientes" -> abierto(it)
                "vencidas" -> abierto(it) && vencida(it)
                else -> true
            }
        }.sortedByDescending { it.getInt("id") }, q)

    private fun pagina(lista: List<JSONObject>, q: Map<String, String>): JSONObject {
        val per = (q["per"]?.toIntOrNull() ?: 40).coerceIn(1, 200)
        val page = (q["page"]?.toIntOrNull() ?: 1).coerceAtLeast(1)
        return JSONObject().put("total", lista.size).put("items", JSONArray(lista.drop((page - 1) * per).take(per)))
    }

    private fun coincide(q: String?, o: JSONObject, vararg campos: String) =
        q.isNullOrBlank() || campos.any { o.optString(it).contains(q.trim(), ignoreCase = true) }

    private fun porCobrar(f: JSONObject) = f.optString("estado_cobro") == "pendiente"
    private fun porPagar(c: JSONObject) = c.optString("estado_aprobacion") == "aceptada" && c.optString("estado_pago") != "pagada"
    private fun vencida(o: JSONObject) = o.optString("vencimiento").let { it.isNotEmpty() && LocalDate.parse(it).isBefore(fecha()) }
    private fun fecha(): LocalDate = hoy ?: LocalDate.now()
    private fun redondo(v: Double) = Math.round(v * 100) / 100.0
    private fun locales() = datos.getJSONArray("locales").objetos()
    private fun local(id: Int) = locales().firstOrNull { it.getInt("id") == id } ?: throw Fallo(404, "No existe la empresa $id")
    private fun buscar(l: JSONObject, lista: String, id: Int) =
        l.getJSONArray(lista).objetos().firstOrNull { it.getInt("id") == id } ?: throw Fallo(404, "No existe el comprobante $id")
    private fun JSONArray.objetos() = (0 until length()).map { getJSONObject(it) }
}
