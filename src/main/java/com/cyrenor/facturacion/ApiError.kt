package com.cyrenor.facturacion

/** Error de API con mensaje legible y código HTTP. */
class ApiError(message: String, val code: Int = 0) : Exception(message)
