package com.cyrenor.facturacion

import android.app.Application
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.core.app.ApplicationProvider
import com.cyrenor.stub.Backend
import java.net.URL
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.rules.ExternalResource

const val DEMO = "demo@cyrenor.com"
const val CLAVE = "demo1234"

/** Starts stubs/' backend where base_url points, before the activity; logs in through Session when asked. */
class BackendRule(private val logueado: Boolean = true, private val preparar: Backend.() -> Unit = {}) : ExternalResource() {
    lateinit var backend: Backend
    override fun before() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        val url = app.getString(R.string.base_url)
        backend = Backend().apply(preparar).start(URL(url).port)
        Session.init(app)
        Net.baseUrl = url
        if (logueado) runBlocking {
            Session.guardar(Net.post("api/v1/login.php", JSONObject().put("email", DEMO).put("password", CLAVE)))
        }
    }
    override fun after() = backend.stop()
}

val esRadio = SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.RadioButton)

fun ComposeTestRule.esperar(texto: String, substring: Boolean = false) = try {
    waitUntil(15_000) { onAllNodesWithText(texto, substring).fetchSemanticsNodes().isNotEmpty() }
} catch (e: Throwable) {
    onAllNodes(isRoot()).fetchSemanticsNodes().forEach { println("DEBUG " + it.children.flatMap { c -> listOf(c) + c.children }.map { c -> c.config }) }
    throw e
}

fun ComposeTestRule.tocar(texto: String, substring: Boolean = false) {
    esperar(texto, substring)
    val nodo = onNodeWithText(texto, substring)
    runCatching { nodo.performScrollTo() } // only inside a scrolling parent
    nodo.performClick()
}
