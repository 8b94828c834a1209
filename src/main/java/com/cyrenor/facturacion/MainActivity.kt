/*
 * Starts the app by loading the session, pointing Net at the configured server and showing either
 * the login or the main screen, chosen by a Compose state that starts from Session.logueado. A
 * successful login flips that state, asks for notification permission and registers the push
 * token. An already logged-in start registers the token right away. Registration fetches the
 * Firebase token asynchronously, checks the session again and posts the token to the device
 * endpoint on an IO coroutine, ignoring any failure.
 */
package com.cyrenor.facturacion

import android.Manifest
import android.os.Build
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import com.google.firebase.messaging.FirebaseMessaging
import com.cyrenor.facturacion.ui.LoginScreen
import com.cyrenor.facturacion.ui.MainScreen
import com.cyrenor.facturacion.ui.CyrenorTheme
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONObject

class MainActivity : ComponentActivity() {

    /**
     * Registered as a field initializer so it exists before the activity starts; the callback
     * ignores the result, so a denial changes nothing.
     */
    private val pedirNotif: ActivityResultLauncher<String> = registerForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { /* ok aunque no lo den */ }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Session must be initialised before Session.logueado is read, and baseUrl must be set
        // before any Net call, including registrarPush below.
        Session.init(this)
        Net.baseUrl = getString(R.string.base_url)

        if (Session.logueado) registrarPush()

        setContent {
            CyrenorTheme {
                // remember keeps the flag across recompositions; onLogout and onLogin set it to
                // swap screens.
                var logueado by remember { mutableStateOf(Session.logueado) }
                if (logueado) {
                    MainScreen(onLogout = { logueado = false })
                } else {
                    LoginScreen(onLogin = {
                        logueado = true
                        pedirPermisoNotif()
                        registrarPush()
                    })
                }
            }
        }
    }

    private fun pedirPermisoNotif() {
        // POST_NOTIFICATIONS is a runtime permission only from Android 13 (TIRAMISU) on, so older
        // versions skip the request.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            pedirNotif.launch(Manifest.permission.POST_NOTIFICATIONS)
        }
    }

    private fun registrarPush() {
        FirebaseMessaging.getInstance().token.addOnCompleteListener { t ->
            if (!t.isSuccessful) return@addOnCompleteListener
            val push = t.result ?: return@addOnCompleteListener
            // The token arrives asynchronously, so the session is checked again in case the user
            // logged out meanwhile.
            if (!Session.logueado) return@addOnCompleteListener
            // A new scope is created on each call and is not tied to the activity's lifecycle.
            CoroutineScope(Dispatchers.IO).launch {
                try {
                    Net.post("api/v1/device.php", JSONObject()
                        .put("platform", "android")
                        .put("push_token", push)
                        .put("device", Build.MODEL ?: "android"))
                } catch (_: Exception) { /* silencioso */ }
            }
        }
    }
}
