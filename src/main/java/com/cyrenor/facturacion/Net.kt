/*
 * Sends JSON GET and POST requests to the server for the rest of the app. Each call builds its
 * request through req, which adds the session headers. The call runs blocking on the IO
 * dispatcher, and parse turns the body into a JSONObject or throws ApiError. baseUrl must be
 * assigned before the first call, or the lateinit access throws.
 */
package com.cyrenor.facturacion

import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

/**
 * Cliente HTTP sobre OkHttp que añade a cada petición el token Bearer,
 * el CSRF y el local activo de la sesión.
 */
object Net {
    lateinit var baseUrl: String

    private val client = OkHttpClient.Builder()
        .connectTimeout(20, TimeUnit.SECONDS)
        .readTimeout(40, TimeUnit.SECONDS)
        .build()

    private fun req(path: String): Request.Builder {
        val b = Request.Builder()
            .url(baseUrl.trimEnd('/') + "/" + path.trimStart('/'))
        Session.token?.let { b.header("Authorization", "Bearer $it") }
        Session.csrf?.let { b.header("X-CSRF-Token", it) }
        // The local header is sent only for a positive id; zero or negative ids are omitted.
        if (Session.localId > 0) b.header("X-Local-Id", Session.localId.toString())
        b.header("User-Agent", "CyrenorNativa/${BuildConfig.VERSION_NAME}")
        return b
    }

    private fun parse(bodyStr: String?, code: Int): JSONObject {
        val json = try {
            // A null body parses as "{}", but a non-JSON body raises ApiError carrying the status,
            // even on a 2xx response.
            JSONObject(bodyStr ?: "{}")
        } catch (e: Exception) {
            throw ApiError("Respuesta inesperada del servidor ($code)", code)
        }
        if (code !in 200..299) {
            // On a non-2xx status the server's "error" field becomes the message; e.g. a 404 with
            // {} yields "Error del servidor (404)".
            throw ApiError(json.optString("error", "Error del servidor ($code)"), code)
        }
        return json
    }

    suspend fun get(path: String): JSONObject = withContext(Dispatchers.IO) {
        // use closes the response once the body has been read into a string.
        client.newCall(req(path).get().build()).execute().use {
            parse(it.body?.string(), it.code)
        }
    }

    suspend fun post(path: String, body: JSONObject = JSONObject()): JSONObject =
        withContext(Dispatchers.IO) {
            val rb: RequestBody =
                body.toString().toRequestBody("application/json; charset=utf-8".toMediaType())
            client.newCall(req(path).post(rb).build()).execute().use {
                parse(it.body?.string(), it.code)
            }
        }
}
