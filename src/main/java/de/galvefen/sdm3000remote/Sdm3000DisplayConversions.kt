package de.galvefen.sdm3000remote

/**
 * Readings equal to this value are treated as overload.
 */
const val OVERLOAD: Double = 9.9E37
