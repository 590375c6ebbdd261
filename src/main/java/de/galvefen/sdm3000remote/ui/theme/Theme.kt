/*
 * Chooses the Material 3 color scheme and wraps content in MaterialTheme with it and the shared
 * Typography. With dynamicColor the platform's dynamic schemes are used; otherwise darkTheme picks
 * one of two fixed schemes. Both fixed schemes share the same secondary, tertiary and their
 * on-colors, so myTextFieldColors looks the same in light and dark mode.
 */
package de.galvefen.sdm3000remote.ui.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.dynamicDarkColorScheme
import androidx.compose.material3.dynamicLightColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext

/**
 * Its onBackground and onSurface value is the light scheme's background color.
 */
private val DarkColorScheme = darkColorScheme(
    primary = SiglentBlue,
    onPrimary = Color.Black,
    primaryContainer = Color.DarkGray,
    onPrimaryContainer = Color(0xFFAF9F84),

    secondary = Color(0xFFF5D268),
    onSecondary = Color.Black,
    tertiary = Color(0xFFFFFFFF),
    onTertiary = Color.Black,

    background = Color.DarkGray,
    onBackground = Color(0xFFAF9F84),
    surface = Color.DarkGray,
    onSurface = Color(0xFFAF9F84)
    )

/**
 * Unlike the dark scheme, surface differs from background here.
 */
private val LightColorScheme = lightColorScheme(
    primary = SiglentBlue,
    onPrimary = Color.White,
    primaryContainer = Color(0xFFAF9F84),
    onPrimaryContainer = Color.Black,

    secondary = Color(0xFFF5D268),
    onSecondary = Color.Black,
    tertiary = Color(0xFFFFFFFF),
    onTertiary = Color.Black,

    background = Color(0xFFAF9F84),
    onBackground = Color.White,
    surface = Color(0xFFFFFBFE),
    onSurface = Color.Black
)

/**
 * dynamicColor defaults to false, so callers get the fixed schemes unless they opt in. darkTheme
 * follows the system setting.
 */
@Composable
fun Sdm3000RemoteTheme(
    darkTheme: Boolean = isSystemInDarkTheme(),
    dynamicColor: Boolean = false,
    content: @Composable () -> Unit
) {
    val colorScheme = when {
        // Checked first, so it wins over the fixed schemes for either darkTheme value.
        dynamicColor -> {
            // LocalContext is read only in this branch; the fixed schemes need no Context.
            val context = LocalContext.current
            if (darkTheme) dynamicDarkColorScheme(context) else dynamicLightColorScheme(context)
        }

        // Example: darkTheme=true with dynamicColor=false selects DarkColorScheme; darkTheme=false
        // falls through to LightColorScheme.
        darkTheme -> DarkColorScheme
        else -> LightColorScheme
    }

    // Descendants read this scheme through MaterialTheme.colorScheme, as myTextFieldColors does.
    MaterialTheme(
        colorScheme = colorScheme,
        typography = Typography,
        content = content
    )
}
