/*
 * Builds the measurement screen from the view model's uiState: status lines, a picker for the
 * measurement mode and a bordered box with the formatted reading and its unit. Picking a mode
 * calls updateDeviceMeasurementMode. Everything shown is read from uiState, so the screen is
 * redrawn whenever the model publishes a new state, and it holds no state of its own.
 */
package de.galvefen.sdm3000remote

import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import de.galvefen.sdm3000remote.ui.theme.boxBorder
import de.galvefen.sdm3000remote.ui.theme.boxRoundedCorners
import de.galvefen.sdm3000remote.ui.theme.formattedUnitStyle
import de.galvefen.sdm3000remote.ui.theme.formattedValueStyle
import de.galvefen.sdm3000remote.ui.theme.measurementBoxPadding

@Composable
fun MeasureUI(
    modifier: Modifier = Modifier
) {
    // viewModel() gives the instance kept by the current ViewModelStoreOwner, created on first use
    // and kept across recompositions.
    val model: Sdm3000RemoteViewModel = viewModel()
    // Collection runs only while the lifecycle is at least STARTED, and each new state value
    // recomposes this function.
    val uiState by model.uiState.collectAsStateWithLifecycle()

    Column(modifier = modifier,
           verticalArrangement = Arrangement.Top,
           horizontalAlignment = Alignment.Start
    ) {
        // The status strings are trimmed, so leading or trailing whitespace and newlines in them
        // take no room on screen.
        TopText(uiState.topLine.trim())
        ScreenTitleText("SDM3000 Remote Measurement")

        // Every command with a mode text is a measurement mode the user can pick.
        ChoiceField("Measurement Mode",
                    uiState.deviceMeasurementMode.modeText,
                    Sdm3000Command.entries.map { it.modeText }.filter { it.isNotEmpty() },
                    { model.updateDeviceMeasurementMode(it) },
                    Modifier.fillMaxWidth())

        // weight(1f, true) gives the reading box all the height the other rows leave over, even
        // when its text needs less.
        Row(modifier = Modifier
                .fillMaxWidth()
                .weight(1f, true)
                .border(boxBorder,
                        MaterialTheme.colorScheme.primary,
                        RoundedCornerShape(boxRoundedCorners))
                .padding(measurementBoxPadding),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Value and unit are separate Texts in one centred Row, so each can keep its own
            // style.
            Text(uiState.formattedValue, style = formattedValueStyle)
            Text(uiState.formattedUnit, style = formattedUnitStyle)
        }

        SentText(uiState.sentString.trim())
        ReceivedText(uiState.receivedString.trim())
        BottomText(uiState.bottomLine.trim())
    }
}
