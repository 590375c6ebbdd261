/*
 * Holds app-wide constants and mutable settings; debugLevel controls logging, with 3 tracing calls
 * and 4 also logging results.
 */
package de.galvefen.sdm3000remote

import java.io.File

object Sdm3000RemoteGlobals {
    const val APPNAME = "SDM3000 Remote"
    const val APPAUTHOR = "Alex Sample"
    const val APPYEAR = "2026"
    const val APPVERSION = "2.3"
    const val TAG = "SDM3000REMOTE"
    var myDataDir: File? = null

    var serialNumber = "<unknown serial number>"

    var debugLevel = 1
}
