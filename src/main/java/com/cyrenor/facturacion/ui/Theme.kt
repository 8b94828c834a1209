/*
 * Defines brand colors and a light and a dark Material 3 color scheme, and a composable that picks
 * one from the system dark-mode setting and wraps its content in MaterialTheme. Roles left unset
 * in either scheme take the defaults of lightColorScheme or darkColorScheme.
 */
package com.cyrenor.facturacion.ui

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

// Colores de marca
val Teal      = Color(0xFF0F766E)
val TealSoft  = Color(0xFFE6F4F2)
val TealDark  = Color(0xFF0B5952)

val Danger    = Color(0xFFC0392B)
val Warning   = Color(0xFFB06D13)
val Ok        = Color(0xFF128A63)

private val LightColors: ColorScheme = lightColorScheme(
    primary            = Teal,
    onPrimary          = Color.White,
    primaryContainer   = TealSoft,
    onPrimaryContainer = TealDark,
    secondary          = TealDark,
    background         = Color(0xFFF5F7FA),
    surface            = Color.White,
    error              = Danger,
)

/**
 * Uses its own lighter teal shades rather than the brand constants, and sets no secondary, so that
 * role keeps the dark default.
 */
private val DarkColors: ColorScheme = darkColorScheme(
    primary            = Color(0xFF4FB3A9),
    onPrimary          = Color(0xFF06312D),
    primaryContainer   = Color(0xFF0B4740),
    onPrimaryContainer = Color(0xFFBFE9E4),
    background         = Color(0xFF0D1424),
    surface            = Color(0xFF151D31),
    error              = Color(0xFFEF6A5C),
)

/** Tema de la app: esquema claro u oscuro según el sistema. */
@Composable
fun CyrenorTheme(content: @Composable () -> Unit) {
    // Read during composition, so a change of system theme triggers recomposition and switches
    // schemes.
    val colors = if (isSystemInDarkTheme()) DarkColors else LightColors
    MaterialTheme(colorScheme = colors, content = content)
}
