/*
 * Defines the user actions the UI can send; the only one is clear.
 */
package de.galvefen.sdm3000remote

sealed interface Sdm3000UiAction {
    object OnClearPressed: Sdm3000UiAction
}
