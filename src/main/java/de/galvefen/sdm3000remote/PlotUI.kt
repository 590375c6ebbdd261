/*
 * Builds a plotter screen that stacks status texts around a canvas, which draws axes, labels and a
 * line through the samples held in DataSet. PlotUI and PlotCanvas each call viewModel() for
 * Sdm3000RemoteViewModel and collect its uiState with lifecycle awareness, so each new state
 * recomposes them. The canvas draw lambda is remembered with uiState, the text measurers, the
 * colors and the style as keys. DataSet is read directly while drawing and is not a key, so the
 * plot refreshes only when one of those keys changes. Samples run from DataSet.oldestItem to
 * newestItem, one x unit each, on an axis that spans 1000 units.
 */
package de.galvefen.sdm3000remote

import android.util.Log
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.text.drawText
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import de.galvefen.sdm3000remote.ui.theme.PlotAxisLineStrokeWidth
import de.galvefen.sdm3000remote.ui.theme.PlotAxisLongTickLength
import de.galvefen.sdm3000remote.ui.theme.PlotAxisShortTickLength
import de.galvefen.sdm3000remote.ui.theme.PlotDataLineStrokeWidth
import de.galvefen.sdm3000remote.ui.theme.PlotTextPadding
import de.galvefen.sdm3000remote.ui.theme.Sdm3000RemoteTheme
import de.galvefen.sdm3000remote.ui.theme.axisTextStyle
import de.galvefen.sdm3000remote.ui.theme.boxBorder
import de.galvefen.sdm3000remote.ui.theme.boxRoundedCorners
import de.galvefen.sdm3000remote.ui.theme.clipRoundedCorners
import de.galvefen.sdm3000remote.ui.theme.plotAreaPadding

@Composable
fun PlotUI(
    modifier: Modifier = Modifier
) {
    // viewModel() returns the instance scoped to the current ViewModelStoreOwner, so under the
    // same owner PlotCanvas gets this same model.
    val model: Sdm3000RemoteViewModel = viewModel()
    val uiState by model.uiState.collectAsStateWithLifecycle()

    Column(modifier = modifier,
           verticalArrangement = Arrangement.Top,
           horizontalAlignment = Alignment.Start
    ) {
        TopText(uiState.topLine.trim())

        // The title reads the buffer's time span from DataSet.oldestTime() and newestTime(), or
        // notes that the buffer is empty.
        ScreenTitleText(if (DataSet.isEmpty()) "SDM3000 Remote Plotter (Buffer empty)"
                        else "SDM3000 Remote Plotter (Data Range ${DataSet.oldestTime()} to ${DataSet.newestTime()})")

        // weight(1f, true) gives the canvas all vertical space the texts above and below leave
        // free.
        PlotCanvas(Modifier
            .fillMaxWidth()
            .weight(1f, true)
            .border(boxBorder,
                    MaterialTheme.colorScheme.primary,
                    RoundedCornerShape(boxRoundedCorners)))

        SentText(uiState.sentString.trim())
        ReceivedText(uiState.receivedString.trim())
        BottomText(uiState.bottomLine.trim())
    }
}


@Composable
fun PlotCanvas(modifier: Modifier) {
    val model: Sdm3000RemoteViewModel = viewModel()
    val uiState by model.uiState.collectAsStateWithLifecycle()
    // Each drawn label has its own measurer, and measurerGeneric only sizes template strings for
    // the layout.
    val measurerGeneric = rememberTextMeasurer()
    val measurerMin = rememberTextMeasurer()
    val measurerMax = rememberTextMeasurer()
    val measurerTime0 = rememberTextMeasurer()
    val measurerTime500 = rememberTextMeasurer()
    val measurerTime1000 = rememberTextMeasurer()
    val backgroundColor = MaterialTheme.colorScheme.primary
    val textColor = MaterialTheme.colorScheme.onPrimary
    val axisColor = MaterialTheme.colorScheme.secondary
    val axisTextStyle = axisTextStyle.copy(color = textColor)

    Canvas(
        modifier = modifier
            .padding(plotAreaPadding)
            .clip(RoundedCornerShape(clipRoundedCorners)),
        onDraw = remember(uiState,
                          measurerGeneric,
                          axisTextStyle,
                          backgroundColor,
                          axisColor,
                          measurerMin,
                          measurerMax,
                          measurerTime0,
                          measurerTime500,
                          measurerTime1000,
                          textColor) { {
            if (Sdm3000RemoteGlobals.debugLevel >= 4) Log.d("SDM3000REMOTE", "PlotCanvas(): Width = ${size.width}, height = ${size.height}")

            // count is used only for debug logging.
            val count = uiState.measurementCount
            if (Sdm3000RemoteGlobals.debugLevel >= 4) Log.d("SDM3000REMOTE", "PlotCanvas(): Count = $count")

            if (Sdm3000RemoteGlobals.debugLevel >= 4) Log.d("SDM3000REMOTE", "PlotCanvas(): Entries = ${DataSet.entries()}, TimeRange = ${DataSet.timeRange()}")

            val minValue = DataSet.minValue()
            val maxValue = DataSet.maxValue()
            // When every sample is equal, max is not above min, so dataRange falls back to 1.0 to
            // avoid dividing by zero.
            val dataRange = if (maxValue > minValue) maxValue - minValue else 1.0

            // The template matches the widest value label for the device's digit count and is only
            // measured, never drawn, to size the left margin.
            val formattedValue = when (uiState.deviceModel) {
                "SDM3045X" -> "+1.2345"
                "SDM3055", "SDM4055A" -> "+1.23456"
                else -> "+1.234567"
            }

            val textLayoutValue = measurerGeneric.measure(formattedValue, axisTextStyle)
            val textWidthValue = textLayoutValue.size.width.toFloat()
            val textHeightValue = textLayoutValue.size.height.toFloat()
            if (Sdm3000RemoteGlobals.debugLevel >= 4) Log.d("SDM3000REMOTE", "Formatted Value Text: width = $textWidthValue, height = $textHeightValue")

            // "1000" is the widest x-axis label, and half its width is reserved at the right so
            // the centered label is not cut off.
            val textLayoutCount = measurerGeneric.measure("1000", axisTextStyle)
            val textWidthCount = textLayoutCount.size.width.toFloat()
            val textHeightCount = textLayoutCount.size.height.toFloat()
            if (Sdm3000RemoteGlobals.debugLevel >= 4) Log.d("SDM3000REMOTE", "Formatted Count Text: width = $textWidthCount, height = $textHeightCount")

            val xAxisPadding = 25f
            val yAxisPadding = 25f
            // With a value label 80 px wide and PlotTextPadding of 8, the y axis sits at x = 80 +
            // 8 + 25 = 113.
            val startX = textWidthValue + PlotTextPadding + xAxisPadding
            // Half a text height at the top leaves room for the maximum label, which is centered
            // on the top tick.
            val startY = textHeightValue * 0.5f
            val yAxisTop = Offset(startX, startY)
            val xAxisRight = Offset(size.width - PlotTextPadding - textWidthCount * 0.5f, startY)
            // The bottom margin holds the count labels, their padding and yAxisPadding below the x
            // axis.
            val axisOrigin = Offset(startX, size.height - textHeightCount - PlotTextPadding - yAxisPadding)
            val maxPoint = Offset(size.width - PlotTextPadding - textWidthCount * 0.5f, size.height - textHeightCount - PlotTextPadding - yAxisPadding)
            // axisHeight and axisWidth in pixels scale both the tick spacing and the data points.
            val axisHeight = maxPoint.y - startY
            val axisWidth = xAxisRight.x - yAxisTop.x

            // The background is filled first because everything drawn later paints over it.
            drawRect(backgroundColor, Offset(0f, 0f), size)

            // YAxis
            drawLine(color = axisColor,
                     start = yAxisTop,
                     end = axisOrigin,
                     strokeWidth = PlotAxisLineStrokeWidth)
            // This draws 11 ticks at tenths of the axis, with long ticks at t = 0, 5 and 10.
            // Negative y moves up, and negative x points the ticks left.
            for (t in 0..10) {
                val tickLength = if ((t % 5) != 0) PlotAxisShortTickLength else PlotAxisLongTickLength
                val tickLeft = Offset(0f, -t * 0.1f * axisHeight)
                val tickRight = Offset(-tickLength, -t * 0.1f * axisHeight)
                drawLine(color = axisColor, start = axisOrigin + tickLeft,
                         end = axisOrigin + tickRight, strokeWidth = PlotAxisLineStrokeWidth)
            }
            // Since axisOrigin.x equals startX, this offset puts the minimum label at the canvas's
            // left edge, vertically centered on the origin.
            drawText(measurerMin,
                     uiState.formattedMinimum,
                     axisOrigin + Offset(-textWidthValue - PlotTextPadding - xAxisPadding, -textHeightValue * 0.5f),
                     axisTextStyle,
                     TextOverflow.Visible)
            // The same offset from yAxisTop puts the maximum label at x 0 and y 0, centered on the
            // top tick.
            drawText(measurerMax,
                     uiState.formattedMaximum,
                     yAxisTop + Offset(-textWidthValue - PlotTextPadding - xAxisPadding, -textHeightValue * 0.5f),
                     axisTextStyle,
                     TextOverflow.Visible)

            // XAxis
            drawLine(color = axisColor,
                     start = axisOrigin,
                     end = maxPoint,
                     strokeWidth = PlotAxisLineStrokeWidth)
            // X ticks point down (positive y) from the axis at tenths of axisWidth.
            for (t in 0..10) {
                val tickLength = if ((t % 5) != 0) PlotAxisShortTickLength else PlotAxisLongTickLength
                val tickTop = Offset(t * 0.1f * axisWidth, 0f)
                val tickBottom = Offset(t * 0.1f * axisWidth, tickLength)
                drawLine(color = axisColor,
                         start = axisOrigin + tickTop,
                         end = axisOrigin + tickBottom,
                         strokeWidth = PlotAxisLineStrokeWidth)
            }
            // The 0, 500 and 1000 labels sit centered under the first, middle and last tick,
            // matching the 1000-unit x scale of the data.
            drawText(measurerTime0,
                     "0",
                     axisOrigin + Offset(0f * axisWidth - measurerTime0.measure("0", axisTextStyle).size.width * 0.5f, yAxisPadding + PlotTextPadding),
                     axisTextStyle,
                     TextOverflow.Visible)
            drawText(measurerTime500,
                     "500",
                     axisOrigin + Offset(0.5f * axisWidth - measurerTime500.measure("500", axisTextStyle).size.width * 0.5f, yAxisPadding + PlotTextPadding),
                     axisTextStyle,
                     TextOverflow.Visible)
            drawText(measurerTime1000,
                     "1000",
                     axisOrigin + Offset(1f * axisWidth - measurerTime1000.measure("1000", axisTextStyle).size.width * 0.5f, yAxisPadding + PlotTextPadding),
                     axisTextStyle,
                     TextOverflow.Visible)

            // Plot data
            if (!DataSet.isEmpty()) {
                // On the first pass both x indices are 0 and both samples are the oldest value, so
                // the first segment has zero length.
                var xIndex1 = 0
                var xIndex2 = 0
                var sample1 = DataSet.data[DataSet.oldestItem].value
                var index2 = DataSet.oldestItem
                while (true) {
                    val sample2 = DataSet.data[index2].value

                    // Y grows downward on the Canvas, so (minValue - sample) is negative for
                    // samples above the minimum and moves the point up from the origin. Example:
                    // min 1.0, max 3.0, sample 2.0, axisHeight 400 gives -200. When all samples
                    // are equal, dataRange is 1.0 and they lie on the X axis.
                    val offset1 = Offset(xIndex1*axisWidth/1000f, ((minValue - sample1)*axisHeight/dataRange).toFloat())
                    // offset2 uses the same mapping as offset1, so consecutive segments join.
                    val offset2 = Offset(xIndex2*axisWidth/1000f, (axisHeight*(minValue - sample2)/dataRange).toFloat())
                    // Copying xIndex2 here makes the next segment start at this segment's end
                    // point.
                    xIndex1 = xIndex2

                    drawLine(textColor, axisOrigin + offset1, axisOrigin + offset2, strokeWidth = PlotDataLineStrokeWidth)

                    // The loop ends only after the segment to newestItem is drawn, so newestItem
                    // must be reachable from oldestItem by stepping forward.
                    if (index2 == DataSet.newestItem) break
                    // sample1 takes the current sample before index2 advances, so it becomes the
                    // next segment's start.
                    sample1 = DataSet.data[index2].value
                    // Ring buffer wraps around after 1002 slots
                    index2 = (index2 + 1) % DataSet.SLOTS
                    // Each sample advances one x unit. For example, xIndex 500 with axisWidth 800
                    // lands at x 400, on the middle tick.
                    xIndex2 = xIndex1 + 1
                }
            }
        } },
    )
}


/**
 * The preview wraps an empty body in the theme, so it shows no plot content.
 */
@Preview
@Composable
fun PlotUIPreview() {
    Sdm3000RemoteTheme {
    }
}
