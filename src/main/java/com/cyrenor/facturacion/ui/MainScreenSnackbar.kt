package com.cyrenor.facturacion.ui

/**
 * Suspends until the snackbar is dismissed or times out, so callers must launch it in a coroutine.
 */
private suspend fun showSnackbarMessage(snackbar: androidx.compose.material3.SnackbarHostState, msg: String) {
    snackbar.showSnackbar(msg)
}
