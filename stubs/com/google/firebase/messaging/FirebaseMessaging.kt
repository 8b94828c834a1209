// Stand-in for Firebase Cloud Messaging, which can't be had here: hands out a push token
// generated on this device, with just the calls that MainActivity makes. A test may set `falla`
// to have the token request fail, as it does with no network or no push services.
package com.google.firebase.messaging

import com.google.android.gms.tasks.Task
import java.util.UUID

class FirebaseMessaging private constructor() {
    /**
     * Here the token is new in each process, unlike FCM, whose token persists across restarts.
     */
    private val generado = UUID.randomUUID().toString()

    var falla: Exception? = null

    val token: Task<String> get() = Task(generado, falla)

    companion object {
        private val instancia by lazy { FirebaseMessaging() }

        @JvmStatic
        fun getInstance(): FirebaseMessaging = instancia
    }
}
