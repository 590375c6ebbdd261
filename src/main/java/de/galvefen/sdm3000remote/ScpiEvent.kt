package de.galvefen.sdm3000remote

/**
 * What one read on the SCPI connection gave.
 */
enum class ScpiEvent {
    /**
     * A read with nothing to report.
     */
    NoEvent,
    InputReceived,
    UnspecificError,
    Connected,
    Disconnected
}
