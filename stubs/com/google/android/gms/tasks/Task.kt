// Stand-in for Play services' Task, as FirebaseMessaging's stand-in returns it: already complete,
// with a result or, when it failed, an exception that reading the result throws. Listeners run
// on the main thread.
package com.google.android.gms.tasks

import android.os.Handler
import android.os.Looper

class Task<T>(private val valor: T?, val exception: Exception? = null) {
    val isSuccessful: Boolean get() = exception == null
    /**
     * This stub throws a plain RuntimeException here, whereas Play services throws its subclass
     * RuntimeExecutionException.
     */
    val result: T? get() = if (exception == null) valor else throw RuntimeException(exception)

    fun addOnCompleteListener(listener: OnCompleteListener<T>): Task<T> {
        Handler(Looper.getMainLooper()).post { listener.onComplete(this) }
        return this
    }
}

fun interface OnCompleteListener<T> {
    fun onComplete(task: Task<T>)
}
