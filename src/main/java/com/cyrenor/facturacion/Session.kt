package com.cyrenor.facturacion

import android.content.Context
import android.content.SharedPreferences
import org.json.JSONArray
import org.json.JSONObject

/** Sesión del usuario: la respuesta del login y el local activo, guardados en SharedPreferences. */
object Session {
    private var prefs: SharedPreferences? = null
    private var login = JSONObject()

    val token: String? get() = login.optString("token").ifEmpty { null }
    val csrf: String? get() = login.optString("csrf").ifEmpty { null }
    val logueado: Boolean get() = token != null
    val nombre: String get() = login.optJSONObject("usuario")?.optString("nombre") ?: ""
    val userName: String get() = login.optJSONObject("usuario")?.optString("email") ?: ""
    val mercantilNombre: String get() = login.optJSONObject("mercantil")?.optString("nombre") ?: ""
    val mercantilNif: String get() = login.optJSONObject("mercantil")?.optString("nif") ?: ""
    val plan: String get() = login.optJSONObject("mercantil")?.optString("plan") ?: ""
    val locales: JSONArray get() = login.optJSONArray("locales") ?: JSONArray()

    var localId: Int = 0
        set(v) { field = v; prefs?.edit()?.putInt("local_id", v)?.apply() }
    var localNombre: String = ""
        set(v) { field = v; prefs?.edit()?.putString("local_nombre", v)?.apply() }

    /** Carga la sesión guardada (o ninguna). */
    fun init(context: Context) {
        val p = context.getSharedPreferences("sesion", Context.MODE_PRIVATE)
        prefs = p
        login = JSONObject(p.getString("login", null) ?: "{}")
        localId = p.getInt("local_id", 0)
        localNombre = p.getString("local_nombre", "") ?: ""
    }

    /** Guarda la respuesta de login.php; el primer local queda activo. */
    fun guardar(res: JSONObject) {
        login = res
        prefs?.edit()?.putString("login", res.toString())?.apply()
        val primero = locales.optJSONObject(0)
        localId = primero?.optInt("id") ?: 0
        localNombre = primero?.optString("nombre") ?: ""
    }

    fun cerrar() {
        login = JSONObject()
        prefs?.edit()?.clear()?.apply()
        localId = 0
        localNombre = ""
    }
}
