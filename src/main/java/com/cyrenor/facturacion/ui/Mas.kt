/*
 * Shows the current session from the shared Session object, lets the user switch the active
 * company and logs out. Session fields are read on each composition to fill a summary card. When
 * Session.locales holds more than one entry, each becomes a radio row. A click writes the id and
 * name back to Session and bumps localesVersion so the group is redrawn. Logout runs in a
 * coroutine: it posts to the server, ignores any failure, clears Session and only then calls
 * onLogout.
 */
package com.cyrenor.facturacion.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.cyrenor.facturacion.BuildConfig
import com.cyrenor.facturacion.Net
import com.cyrenor.facturacion.Session

import kotlinx.coroutines.launch

import org.json.JSONObject

/** Más: datos de la sesión, selector de empresa (si hay varias) y cerrar sesión. */
@Composable
fun MasScreen(modifier: Modifier = Modifier, onLogout: () -> Unit) {
    // Scope tied to this composable, so the logout coroutine is cancelled if the screen leaves
    // composition.
    val scope = rememberCoroutineScope()
    // Null hides the message line; it is set only after a company switch.
    var msg by remember { mutableStateOf<String?>(null) }
    // Versión de la lista de empresas: forzar re-render del grupo de radios al cambiar.
    var localesVersion by remember { mutableIntStateOf(0) }
    // verticalScroll comes before padding, so the 16dp padding scrolls together with the content.
    Column(
        modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(16.dp),
        verticalArrangement = Arrangement.Top,
    ) {
        Card(Modifier.fillMaxWidth()) {
            Column(Modifier.padding(14.dp)) {
                Text(Session.mercantilNombre, fontWeight = FontWeight.Bold)
                Spacer(Modifier.height(2.dp))
                Text("NIF ${Session.mercantilNif}", color = MaterialTheme.colorScheme.onSurfaceVariant)
                Spacer(Modifier.height(2.dp))
                Text("Empresa: ${Session.localNombre}", color = MaterialTheme.colorScheme.onSurfaceVariant)
                Spacer(Modifier.height(2.dp))
                Text(Session.userName, color = MaterialTheme.colorScheme.onSurfaceVariant)
                Spacer(Modifier.height(2.dp))
                Text("Plan: ${Session.plan}", color = MaterialTheme.colorScheme.onSurfaceVariant)
            }
        }

        // Selector de empresa: solo si el mercantil tiene más de un local.
        val locales = Session.locales
        // With zero or one entries the whole selector is skipped.
        if (locales.length() > 1) {
            Spacer(Modifier.height(14.dp))
            Text("Empresa activa", fontWeight = FontWeight.Bold)
            Spacer(Modifier.height(6.dp))
            // Changing the key discards and rebuilds the group, so every radio re-reads
            // Session.localId; the counter is Compose state, so bumping it also triggers the
            // recomposition.
            key(localesVersion) {
                for (i in 0 until locales.length()) {
                    // optInt gives 0 for a missing id. Example: entries with ids 3 and 7 and
                    // localId 7 mark only the second radio.
                    val l = locales.getJSONObject(i)
                    Row(
                        Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // Only the radio itself is clickable; tapping the name text does not
                        // select.
                        RadioButton(
                            selected = Session.localId == l.optInt("id"),
                            onClick = {
                                Session.localId = l.optInt("id")
                                Session.localNombre = l.optString("nombre")
                                localesVersion++
                                msg = "Cambiaste a ${l.optString("nombre")} — las pantallas se actualizan al volver a entrar."
                            },
                        )
                        Text(l.optString("nombre"))
                    }
                }
            }
        }

        // Once set, the message stays until this screen leaves composition.
        msg?.let {
            Spacer(Modifier.height(10.dp))
            Text(it, color = MaterialTheme.colorScheme.primary)
        }

        Spacer(Modifier.height(24.dp))
        OutlinedButton(
            onClick = {
                scope.launch {
                    // An empty JSON body is sent, and any exception is swallowed, so local logout
                    // still happens offline.
                    try { Net.post("api/v1/logout.php", JSONObject()) } catch (e: Exception) { }
                    // Session.cerrar runs only after the request has returned or failed, and
                    // navigation via onLogout follows it.
                    Session.cerrar()
                    onLogout()
                }
            },
            modifier = Modifier.fillMaxWidth(),
        ) { Text("Cerrar sesión") }

        Spacer(Modifier.height(16.dp))
        // The version text comes from the build configuration.
        Text(
            "CyreNor · v${BuildConfig.VERSION_NAME} (nativa)",
            style = MaterialTheme.typography.labelSmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            modifier = Modifier.align(Alignment.CenterHorizontally),
        )
    }
}
