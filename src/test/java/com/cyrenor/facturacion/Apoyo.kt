package com.cyrenor.facturacion

import android.app.Application
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.isDisplayed
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.text.AnnotatedString
import android.os.Looper
import androidx.compose.runtime.snapshots.Snapshot
import org.robolectric.Shadows.shadowOf
import androidx.compose.ui.test.printToString
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.core.app.ApplicationProvider
import com.cyrenor.stub.Backend
import java.net.URL
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.rules.ExternalResource

/**
 * Credentials the backend's login accepts. DEMO is also the email the session screens show.
 */
const val DEMO = "demo@cyrenor.com"
const val CLAVE = "demo1234"

/**
 * MainActivity under Compose's test rule. Its default unconfined dispatcher resumes the screens'
 * coroutines on OkHttp's thread after Net's withContext(IO), so now and then a state write races the
 * composition and an update is missed; pom.xml reruns a failed test for that (a standard test
 * dispatcher instead never lets Compose idle here).
 */
fun reglaApp() = createAndroidComposeRule<MainActivity>()

/**
 * Starts stubs/' backend where base_url points, before the activity; logs in through Session when asked.
 * Unless [preparar] says otherwise the server offers the installed version, so no update dialog shows.
 */
class BackendRule(private val logueado: Boolean = true, private val preparar: Backend.() -> Unit = {}) : ExternalResource() {
    lateinit var backend: Backend
    var puerto = 0
    override fun before() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        val url = app.getString(R.string.base_url)
        // The stub listens on base_url's own port, so the app needs no other address.
        puerto = URL(url).port
        // The installed version is set first and preparar runs after it, so a test can override
        // version_code.
        backend = Backend().apply { version.put("version_code", BuildConfig.VERSION_CODE) }.apply(preparar).start(puerto)
        // Session has to be initialised before guardar stores the login reply.
        Session.init(app)
        Net.baseUrl = url
        if (logueado) runBlocking {
            Session.guardar(Net.post("api/v1/login.php", JSONObject().put("email", DEMO).put("password", CLAVE)))
        }
    }
    // Stopping the backend frees the port for the next test's backend.
    override fun after() = backend.stop()
}

/**
 * Matches radio buttons by role. They have no text to find them by.
 */
val esRadio = SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.RadioButton)

/**
 * Waits for [condicion], running the main looper's posted tasks on each try: while an infinite
 * progress animation runs, Compose's own wait does not run them under Robolectric.
 */
fun ComposeTestRule.hasta(condicion: () -> Boolean) = waitUntil(15_000) {
    // About one frame of looper time per try.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16))
    // This pushes state writes made off the main thread to Compose before the condition reads the
    // tree.
    Snapshot.sendApplyNotifications()
    condicion()
}

fun ComposeTestRule.esperar(texto: String, substring: Boolean = false) = try {
    hasta { onAllNodesWithText(texto, substring).fetchSemanticsNodes().isNotEmpty() }
} catch (e: Throwable) {
    // On timeout this prints the tree so the failure shows what was on screen, then rethrows.
    println("Esperaba \"$texto\"; en pantalla:\n" + onAllNodes(isRoot()).printToString(maxDepth = 40))
    throw e
}

fun ComposeTestRule.tocar(texto: String, substring: Boolean = false, indice: Int = 0) {
    esperar(texto, substring)
    // indice picks among several matches in tree order. esperar guarantees at least one match.
    val nodo = onAllNodesWithText(texto, substring)[indice]
    cuadros() // let a list that just loaded settle, or the tap can miss its card
    desplazarHasta(nodo)
    nodo.performClick()
}

/** Runs a few frames and the looper's tasks: a dialog over a sheet needs them before Compose is idle. */
fun ComposeTestRule.cuadros() = repeat(5) {
    mainClock.advanceTimeByFrame()
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
}

/**
 * Scrolls only to a node that is off screen: scrolling a sheet's column also settles the sheet, and
 * that settling never ends here once a dialog covers the sheet.
 */
fun desplazarHasta(nodo: SemanticsNodeInteraction) {
    if (!nodo.isDisplayed()) runCatching { nodo.performScrollTo() } // only inside a scrolling parent
}

/** Types into the field labelled [campo] (replacing what it holds). */
fun ComposeTestRule.escribir(campo: String, texto: String) {
    val nodo = onNode(hasText(campo) and hasSetTextAction())
    desplazarHasta(nodo)
    // SetText without focusing: a focused field inside a dialog never lets Compose idle here
    nodo.performSemanticsAction(SemanticsActions.SetText) { it(AnnotatedString(texto)) }
    cuadros()
}

/** Chooses the first result of a supplier/client search in a sheet. */
fun ComposeTestRule.elegir(campo: String, buscar: String, nombre: String) {
    escribir(campo, buscar)
    // This only matches inside the dialog, so the list screen's own "Buscar" button is never
    // clicked.
    onNode(hasText("Buscar") and hasClickAction() and hasAnyAncestor(isDialog())).performClick()
    val enHoja = hasText(nombre) and hasAnyAncestor(isDialog())
    hasta { onAllNodes(enHoja).fetchSemanticsNodes().isNotEmpty() }
    // onNode fails unless exactly one node in the dialog shows [nombre].
    onNode(enHoja).also { desplazarHasta(it) }.performClick()
}
