/*
 * Extension functions keep only the characters allowed for a hostname, an integer, a non-negative
 * integer or a decimal number. They drop all other characters without checking order or count, so
 * "1-2" passes filterInteger unchanged.
 */
package de.galvefen.sdm3000remote

fun String.filterHostname(): String {
    return filter {
        it.isLetterOrDigit() || it == '.' || it == '-'
    }
}

fun String.filterInteger(): String {
    return filter {
        it.isDigit() || it == '-'
    }
}

fun String.filterPositiveInteger(): String {
    return filter {
        it.isDigit()
    }

}

fun String.filterFloat(): String {
    return filter {
        it.isDigit() || it == '.' || it == '-'
    }
}
