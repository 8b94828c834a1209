package com.cyrenor.facturacion.ui

/** Destinos de la barra inferior. */
enum class Tab(val label: String) { Inicio("Inicio"), Ventas("Ventas"), Compras("Compras"), Clientes("Clientes"), Mas("Más") }
