/*
 * Bundles the meter client, its last SCPI event and when the latest measurement started.
 */
package de.galvefen.sdm3000remote

import java.time.LocalDateTime

data class Sdm3000ScpiState(
    var sdm3000Client: Sdm3000Client = Sdm3000Client(),
    var scpiEvent: ScpiEvent = ScpiEvent.NoEvent,
    var lastMeasurementStart: LocalDateTime = LocalDateTime.now(),
)
