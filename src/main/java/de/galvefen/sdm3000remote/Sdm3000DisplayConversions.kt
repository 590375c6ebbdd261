package de.galvefen.sdm3000remote

/**
 * Readings at or above this value are treated as overload.
 */
const val OVERLOAD: Double = 9.9E37
