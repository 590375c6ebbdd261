/*
 * Builds the scrollable settings screen from the view model's uiState: one text field per setting,
 * a device model picker and a switch for automatic interval increase. Each edit goes straight to
 * an update method on the model, and the field then shows what comes back through uiState. So the
 * field holds the filtered value, not the raw typed text. SettingsField is the one layout shared
 * by all text settings.
 */
package de.galvefen.sdm3000remote

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import de.galvefen.sdm3000remote.ui.theme.myTextFieldColors
import de.galvefen.sdm3000remote.ui.theme.settingsColumnWidth
import de.galvefen.sdm3000remote.ui.theme.settingsTextPadding
import de.galvefen.sdm3000remote.ui.theme.settingsTextWidth
import de.galvefen.sdm3000remote.ui.theme.textFieldStyle

@Composable
fun SettingsUI(
    modifier: Modifier = Modifier
) {
    val model: Sdm3000RemoteViewModel = viewModel()
    val uiState by model.uiState.collectAsStateWithLifecycle()

    // The column scrolls because the fields can be taller than the screen, and JobsTest reaches
    // the lower ones with performScrollTo.
    Column(modifier = modifier.verticalScroll(rememberScrollState()),
           verticalArrangement = Arrangement.Top,
           horizontalAlignment = Alignment.Start
    ) {
        TopText(uiState.topLine.trim())
        ScreenTitleText("SDM3000 Remote Settings")

        // The fields follow the order in which saveData writes the settings. Each update call
        // filters the text and saves settings.txt.
        SettingsField("Host Name", uiState.hostName) { model.updateHostName(it) }
        SettingsField("Host Port", uiState.hostPort) { model.updateHostPort(it) }
        SettingsField("Connect Timeout (s)", uiState.connectTimeout) { model.updateConnectTimeout(it) }
        SettingsField("Response Timeout (s)", uiState.responseTimeout) { model.updateResponseTimeout(it) }
        // Each device model has its own display table (see RulesTest), so this choice changes how
        // readings are scaled and labelled.
        ChoiceField("Device Model",
                    uiState.deviceModel,
                    listOf("SDM3045X", "SDM3055", "SDM3065X", "SDM4055A", "SDM4065A"),
                    { model.updateDeviceModel(it) },
                    Modifier.padding(settingsTextPadding).width(settingsColumnWidth))
        SettingsField("Measure Interval (ms)", uiState.measureInterval) { model.updateMeasureInterval(it) }
        SettingsField("Plot Interval (ms)", uiState.plotInterval) { model.updatePlotInterval(it) }
        Row(modifier = Modifier.padding(settingsTextPadding),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text("Automatic Interval Increase", Modifier.width(settingsTextWidth), style = textFieldStyle)
            // onCheckedChange passes the new Boolean, and it is saved as true or false on the
            // eighth line of settings.txt.
            Switch(uiState.automaticIntervalIncrease, { model.updateAutomaticIntervalIncrease(it) })
        }
        // Text that is not a number leaves the previous level in Sdm3000RemoteGlobals.debugLevel
        // and in the file, as RulesTest checks.
        SettingsField("Debug Level", uiState.debugLevel) { model.updateDebugLevel(it) }

        BottomText(uiState.bottomLine.trim())
    }
}

/**
 * Gives every text setting the same single-line field, colours, style, padding and width, so all
 * fields line up in one column. The field shows only the value it is passed, so typed text appears
 * only as far as the model's filter lets it into the state.
 */
@Composable
fun SettingsField(label: String, value: String, onValueChange: (String) -> Unit) =
    TextField(
        value = value,
        onValueChange = onValueChange,
        label = { Text(label) },
        singleLine = true,
        colors = myTextFieldColors(),
        textStyle = textFieldStyle,
        modifier = Modifier.padding(settingsTextPadding).width(settingsColumnWidth)
    )
