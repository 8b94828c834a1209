// Stand-in for Play services' Task, as FirebaseMessaging's stand-in returns it: already complete.
package com.google.android.gms.tasks

class Task<T>(val result: T?) {
    fun addOnCompleteListener(listener: OnCompleteListener<T>): Task<T> {
        listener.onComplete(this)
        return this
    }
}

fun interface OnCompleteListener<T> {
    fun onComplete(task: Task<T>)
}
