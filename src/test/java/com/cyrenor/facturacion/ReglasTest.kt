/*
 * A JDK HttpServer on a free loopback port stands in for the backend, and Net.baseUrl is pointed
 * at it. Every request stores its headers in recibidos and is answered with the status and body
 * held in respuesta. A test therefore sets respuesta before a call and reads recibidos after it.
 * parar stops the server and clears the session after each test.
 */
package com.cyrenor.facturacion

import com.cyrenor.facturacion.ui.nuevaCompraIva
import com.cyrenor.facturacion.ui.nuevaCompraTotal
import com.cyrenor.facturacion.ui.totalItems
import com.cyrenor.facturacion.ui.ItemUi
import com.sun.net.httpserver.Headers
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import kotlinx.coroutines.runBlocking
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.fail
import org.junit.Test

/** Rules the jobs rest on: money's format, the purchase and invoice totals, and Net's headers and errors. */
class ReglasTest {
    private var recibidos: Headers? = null
    private var respuesta = 200 to "{}"
    /**
     * Port 0 lets the system pick a free port, and address.port then reads the one it chose.
     */
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0).apply {
        createContext("/") { ex ->
            recibidos = ex.requestHeaders
            val b = respuesta.second.toByteArray()
            ex.sendResponseHeaders(respuesta.first, b.size.toLong())
            ex.responseBody.use { it.write(b) }
        }
        start()
        Net.baseUrl = "http://localhost:${address.port}/"
    }

    /**
     * Session.cerrar undoes the session saved in enviaTokenCsrfYEmpresa, so the next test starts
     * with no token.
     */
    @After fun parar() { server.stop(0); Session.cerrar() }

    @Test fun formatoDePesos() {
        assertEquals("$ 1.234,56", money(1234.56))
        assertEquals("$ 1.234.567,80", money(1234567.8))
        assertEquals("$ 0,00", money(0.0))
        assertEquals("$ -50,00", money(-50.0))
    }

    @Test fun totalDeCompraEIva() {
        // The third argument replaces the computed IVA when non-zero: "0" or "" gives net × rate,
        // while "200" is taken as given.
        assertEquals(210.0, nuevaCompraIva(1000.0, "21", "0"), 0.001)
        assertEquals(105.0, nuevaCompraIva(1000.0, "10.5", ""), 0.001)
        assertEquals(200.0, nuevaCompraIva(1000.0, "21", "200"), 0.001)
        // The two trailing strings add to the net: for A, 1000 + 210 + 0 + 50 = 1260; for B, 1000
        // + 20 + 50 = 1070. For C, the unparsable "x" and the empty string add nothing.
        assertEquals(1260.0, nuevaCompraTotal("A", 1000.0, 210.0, "", "50"), 0.001)
        // IVA counts only for type A
        assertEquals(1070.0, nuevaCompraTotal("B", 1000.0, 210.0, "20", "50"), 0.001)
        assertEquals(1000.0, nuevaCompraTotal("C", 1000.0, 210.0, "x", ""), 0.001)
    }

    @Test fun totalDeFacturaPorAlicuota() {
        // Item a relies on the default quantity and rate (1000 × 1.21 = 1210), so a default ItemUi
        // totals 0 only because its price is empty.
        val a = ItemUi().apply { precio = "1000" }
        val b = ItemUi().apply { cant = "2"; precio = "500"; alic = "10.5" }
        assertEquals(2315.0, totalItems(listOf(a, b)), 0.001)
        assertEquals(0.0, totalItems(listOf(ItemUi())), 0.001)
    }

    @Test fun enviaTokenCsrfYEmpresa() {
        runBlocking { Net.get("api/v1/x") }
        assertEquals(null, recibidos!!.getFirst("Authorization"))
        Session.guardar(JSONObject().put("token", "t1").put("csrf", "c1")
            .put("locales", JSONArray().put(JSONObject().put("id", 7).put("nombre", "Norte"))))
        runBlocking { Net.post("api/v1/x") }
        assertEquals("Bearer t1", recibidos!!.getFirst("Authorization"))
        assertEquals("c1", recibidos!!.getFirst("X-CSRF-Token"))
        assertEquals("7", recibidos!!.getFirst("X-Local-Id"))
    }

    @Test fun erroresDelServidor() {
        // Returns the ApiError that Net.get throws. fail ends the test when nothing is thrown, and
        // the throw after it only satisfies the return type.
        fun error(code: Int, body: String): ApiError {
            respuesta = code to body
            try { runBlocking { Net.get("api/v1/x") } } catch (e: ApiError) { return e }
            fail("sin error"); throw AssertionError()
        }
        error(404, """{"error":"No existe"}""").let { assertEquals("No existe", it.message); assertEquals(404, it.code) }
        assertEquals("Error del servidor (500)", error(500, "{}").message)
        // A non-JSON body gives the unexpected-response message even with status 200. JSON without
        // an error field falls back to the status message.
        assertEquals("Respuesta inesperada del servidor (502)", error(502, "<html>").message)
        assertEquals("Respuesta inesperada del servidor (200)", error(200, "no es json").message)
    }
}
