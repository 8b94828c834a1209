package com.cyrenor.facturacion.ui

import androidx.compose.ui.graphics.Color

/** Un aviso accionable: lleva la pestaña y la clave de filtro a aplicar al abrirlo. */
internal data class Aviso(val icono: String, val titulo: String, val detalle: String,
                          val color: Color, val tab: Tab, val filtro: String)
