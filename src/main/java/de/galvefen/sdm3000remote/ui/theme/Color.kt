/*
 * Holds the app's brand blue and a Composable that builds dropdown text field colors from the
 * active Material color scheme. It must therefore run inside a theme such as Sdm3000RemoteTheme.
 */
package de.galvefen.sdm3000remote.ui.theme

import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.TextFieldColors
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/**
 * Used as primary in both fixed schemes in Theme.kt.
 */
val SiglentBlue = Color(0xFF0088FF)

/**
 * Unfocused fields use secondary/onSecondary and focused ones use tertiary/onTertiary for
 * container, text and label.
 */
@Composable
fun myTextFieldColors(): TextFieldColors = ExposedDropdownMenuDefaults.textFieldColors(
    unfocusedContainerColor = MaterialTheme.colorScheme.secondary,
    focusedContainerColor = MaterialTheme.colorScheme.tertiary,
    unfocusedTextColor = MaterialTheme.colorScheme.onSecondary,
    focusedTextColor = MaterialTheme.colorScheme.onTertiary,
    unfocusedLabelColor = MaterialTheme.colorScheme.onSecondary,
    focusedLabelColor = MaterialTheme.colorScheme.onTertiary,
)
