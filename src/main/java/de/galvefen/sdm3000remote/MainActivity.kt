/*
 * Shows a Compose UI that switches between three screens through a navigation suite whose layout
 * depends on the orientation read at launch. The activity stores the data folder and orientation
 * in shared globals, then asks its view model to load data before any UI is built. Composables get
 * that same view model, read its uiState, and report navigation clicks and the clear-plot press
 * back to it. Shared helpers draw bordered text boxes with a common modifier chain and a read-only
 * dropdown for choosing one of a list of strings.
 */
package de.galvefen.sdm3000remote

import android.content.res.Configuration
import android.os.Bundle
import android.util.Log
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MenuAnchorType
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SmallFloatingActionButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.material3.adaptive.navigationsuite.NavigationSuiteScaffold
import androidx.compose.material3.adaptive.navigationsuite.NavigationSuiteType
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import de.galvefen.sdm3000remote.ui.theme.Sdm3000RemoteTheme
import de.galvefen.sdm3000remote.ui.theme.bottomStyle
import de.galvefen.sdm3000remote.ui.theme.boxBorder
import de.galvefen.sdm3000remote.ui.theme.boxRoundedCorners
import de.galvefen.sdm3000remote.ui.theme.clipRoundedCorners
import de.galvefen.sdm3000remote.ui.theme.myTextFieldColors
import de.galvefen.sdm3000remote.ui.theme.receivedStyle
import de.galvefen.sdm3000remote.ui.theme.receivedWidth
import de.galvefen.sdm3000remote.ui.theme.screenOrientation
import de.galvefen.sdm3000remote.ui.theme.screenTitleStyle
import de.galvefen.sdm3000remote.ui.theme.sentStyle
import de.galvefen.sdm3000remote.ui.theme.sentWidth
import de.galvefen.sdm3000remote.ui.theme.textFieldStyle
import de.galvefen.sdm3000remote.ui.theme.textPadding
import de.galvefen.sdm3000remote.ui.theme.topStyle

/**
 * The screens of the navigation suite, in the order they are shown.
 */
enum class AppDestinations(val label: String, val icon: Int) {
    /**
     * Each entry pairs a label, used both as the navigation text and as the icon's content
     * description, with a drawable resource id.
     */
    MEASURE("Measure", R.drawable.ic_measure),
    PLOT("Plot", R.drawable.ic_plot),
    SETTINGS("Settings", R.drawable.ic_settings)
}

/**
 * Content description for the clear-plot button's icon, read by accessibility services.
 */
const val fabIconDescription = "Clear plot"

/**
 * The launcher activity: gives the app its data folder and orientation, loads the saved settings
 * into the view model that the composables share, and shows the app.
 */
@ExperimentalStdlibApi
class MainActivity : ComponentActivity() {
    /**
     * Scoped to this activity; viewModel() calls inside setContent resolve to the same instance,
     * so the data loaded in onCreate is what the composables see.
     */
    private val viewModel: Sdm3000RemoteViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Assigned before loadData() so the folder is already set when the view model loads.
        Sdm3000RemoteGlobals.myDataDir = filesDir
        // The composables read this stored value instead of observing the configuration, so the
        // navigation layout only changes when onCreate runs again.
        screenOrientation = resources.configuration.orientation
        viewModel.loadData()
        setContent {
            Sdm3000RemoteTheme {
                Sdm3000RemoteApp()
            }
        }
    }
}

/**
 * Root composable: the current destination in uiState decides both which navigation item is
 * highlighted and which screen fills the content area, so changing screens is only a state update
 * in the view model.
 */
@ExperimentalStdlibApi
@Composable
fun Sdm3000RemoteApp()
{
    // Creates a ViewModel from the  viewModel to call onAction(...) in composables.
    val viewModel = viewModel<Sdm3000RemoteViewModel>()

    // Collects values from the ViewModel's uiState as the lifecycle moves.
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()


    // configure the UI according to orientation:
    // Landscape Mode uses a SideNavigationRail, otherwise a BottomNavigationBar
    val layoutType =
        if (screenOrientation == Configuration.ORIENTATION_LANDSCAPE)
            NavigationSuiteType.NavigationRail
        else
            NavigationSuiteType.NavigationBar

    // One item per destination; a click only updates the view model, and the new uiState collected
    // above triggers the recomposition that moves the highlight and swaps the screen.
    NavigationSuiteScaffold(
        navigationSuiteItems = {
            AppDestinations.entries.forEach { destination ->
                item(
                    selected = destination == uiState.currentDestination,
                    onClick = { viewModel.updateCurrentDestination(destination) },
                    icon = {
                        Icon(
                            painterResource(destination.icon),
                            contentDescription = destination.label
                        )
                    },
                    label = { Text(destination.label) }
                )
            }
        },
        layoutType = layoutType
    ) {
        // The inner Scaffold supplies the floating action button slot and the innerPadding that
        // each screen receives as its modifier.
        Scaffold(
            modifier = Modifier.fillMaxSize(),
            floatingActionButton = {
                // the clear button is only shown on the plot screen
                if (uiState.currentDestination == AppDestinations.PLOT)
                    MainFloatingActionButton()
            }
        ) { innerPadding ->
            when (uiState.currentDestination)
            {
                // Every enum entry has its own branch, so a new destination needs a branch here as
                // well as an icon and label.
                AppDestinations.MEASURE ->
                    MeasureUI(Modifier.padding(innerPadding))

                AppDestinations.PLOT ->
                    PlotUI(Modifier.padding(innerPadding))

                AppDestinations.SETTINGS ->
                    SettingsUI(Modifier.padding(innerPadding))
            }
        }
    }
}


/**
 * Modifier order matters: the border is drawn at the outer edge, padding then insets the content,
 * and clip plus background apply only inside that inset, leaving a gap of textPadding between the
 * border and the filled rounded area.
 */
@Composable
fun TopText(state: String) {
    return Text(
        text = state,
        modifier = Modifier
            .border(
                width = boxBorder,
                color = MaterialTheme.colorScheme.primary,
                shape = RoundedCornerShape(boxRoundedCorners)
            )
            .fillMaxWidth()
            .padding(textPadding)
            .clip(RoundedCornerShape(clipRoundedCorners))
            .background(color = MaterialTheme.colorScheme.primary),
        color = MaterialTheme.colorScheme.onPrimary,
        style = topStyle
    )
}

/**
 * Same box as TopText, but filled with the secondary color and using the screen title style.
 */
@Composable
fun ScreenTitleText(state: String) {
    return Text(
        text = state,
        modifier = Modifier
            .border(
                width = boxBorder,
                color = MaterialTheme.colorScheme.primary,
                shape = RoundedCornerShape(boxRoundedCorners)
            )
            .fillMaxWidth()
            .padding(textPadding)
            .clip(RoundedCornerShape(clipRoundedCorners))
            .background(color = MaterialTheme.colorScheme.secondary),
        color = MaterialTheme.colorScheme.onSecondary,
        style = screenTitleStyle
    )
}

/**
 * A row holding a fixed-width "Received:" label followed by the value, both on the secondary
 * background inside the same bordered box as the other text helpers.
 */
@Composable
fun ReceivedText(state: String) =
    Row(
        modifier = Modifier
            .border(
                width = boxBorder,
                color = MaterialTheme.colorScheme.primary,
                shape = RoundedCornerShape(boxRoundedCorners)
            )
            .fillMaxWidth()
            .padding(textPadding)
            .clip(RoundedCornerShape(clipRoundedCorners))
            .background(color = MaterialTheme.colorScheme.secondary),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically


    ) {
        // The fixed receivedWidth keeps the value column aligned from row to row, whatever the
        // label's text width.
        Text(
            text = "Received:",
            modifier = Modifier.width(receivedWidth),
            color = MaterialTheme.colorScheme.onSecondary,
            style = receivedStyle
        )
        // Measured after the label, so fillMaxWidth takes only the width the label leaves in the
        // row.
        Text(
            text = state,
            modifier = Modifier.fillMaxWidth(),
            color = MaterialTheme.colorScheme.onSecondary,
            style = receivedStyle
        )
    }

/**
 * Mirrors ReceivedText with the "Sent:" label, sentWidth and sentStyle, so sent and received rows
 * line up when both use matching widths.
 */
@Composable
fun SentText(state: String) =
    Row(
        modifier = Modifier
            .border(
                width = boxBorder,
                color = MaterialTheme.colorScheme.primary,
                shape = RoundedCornerShape(boxRoundedCorners)
            )
            .fillMaxWidth()
            .padding(textPadding)
            .clip(RoundedCornerShape(clipRoundedCorners))
            .background(color = MaterialTheme.colorScheme.secondary),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            text = "Sent:",
            modifier = Modifier.width(sentWidth),
            color = MaterialTheme.colorScheme.onSecondary,
            style = sentStyle
        )
        Text(
            text = state,
            modifier = Modifier.fillMaxWidth(),
            color = MaterialTheme.colorScheme.onSecondary,
            style = sentStyle
        )
    }

/**
 * Identical to TopText except for bottomStyle.
 */
@Composable
fun BottomText(state: String) {
    return Text(
        text = state,
        modifier = Modifier
            .border(
                width = boxBorder,
                color = MaterialTheme.colorScheme.primary,
                shape = RoundedCornerShape(boxRoundedCorners)
            )
            .fillMaxWidth()
            .padding(textPadding)
            .clip(RoundedCornerShape(clipRoundedCorners))
            .background(color = MaterialTheme.colorScheme.primary),
        color = MaterialTheme.colorScheme.onPrimary,
        style = bottomStyle
    )
}

/**
 * Small white button that sends OnClearPressed to the shared view model; it is only placed on the
 * plot screen by Sdm3000RemoteApp.
 */
@ExperimentalStdlibApi
@Composable
fun MainFloatingActionButton() {
    // Get the ViewModel.
    val viewModel = viewModel<Sdm3000RemoteViewModel>()

    // The start and end log lines appear only when debugLevel is 3 or higher, bracketing the
    // onAction call.
    SmallFloatingActionButton(
        onClick = {
            if (Sdm3000RemoteGlobals.debugLevel >= 3)
                Log.d("SDM3000REMOTE", "FloatingActionButton.onClick() started.")
            // call the ViewModel's onAction(...) function
            viewModel.onAction(Sdm3000UiAction.OnClearPressed)
            if (Sdm3000RemoteGlobals.debugLevel >= 3)
                Log.d("SDM3000REMOTE", "FloatingActionButton.onClick() ended.")
        },
        containerColor = Color.White,
        contentColor = MaterialTheme.colorScheme.onPrimaryContainer,

    ) {
        // The icon's description is fabIconDescription, since the button has no visible text.
        Icon(painterResource(R.drawable.ic_clear_plot), fabIconDescription)
    }
}

/**
 * A read-only text field that shows the current choice and opens a menu of the options; picking
 * one calls onSelect with its text.
 */
@Composable
fun ChoiceField(label: String, value: String, options: List<String>, onSelect: (String) -> Unit, modifier: Modifier = Modifier) {
    // Open state is kept per ChoiceField in composition, not in the view model, so it is lost when
    // the field leaves the composition.
    var expanded by remember { mutableStateOf(false) }
    // Tapping the anchor reports the new expanded value through onExpandedChange, which this
    // lambda stores.
    ExposedDropdownMenuBox(expanded = expanded, onExpandedChange = { expanded = it }, modifier = modifier) {
        // With readOnly and an empty onValueChange, typing cannot change the text; the shown value
        // changes only when the caller passes a new value after onSelect.
        TextField(
            value = value,
            onValueChange = {},
            readOnly = true,
            label = { Text(label) },
            trailingIcon = { ExposedDropdownMenuDefaults.TrailingIcon(expanded) },
            colors = myTextFieldColors(),
            textStyle = textFieldStyle,
            modifier = Modifier.menuAnchor(MenuAnchorType.PrimaryNotEditable).fillMaxWidth()
        )
        // Dismissing by tapping outside closes the menu without calling onSelect.
        ExposedDropdownMenu(expanded = expanded, onDismissRequest = { expanded = false }) {
            // Items appear in list order; an empty options list opens an empty menu, and picking
            // an item calls onSelect before the menu closes.
            options.forEach { option ->
                DropdownMenuItem(
                    text = { Text(option) },
                    onClick = {
                        onSelect(option)
                        expanded = false
                    }
                )
            }
        }
    }
}
