/*
 * Shows msg on the snackbar host, suspending until it is dismissed, so callers need a coroutine.
 */
package com.cyrenor.facturacion.ui

import androidx.compose.material3.SnackbarHostState

private suspend fun showSnackbarMessage(snackbar: SnackbarHostState, msg: String) {
    snackbar.showSnackbar(msg)
}
