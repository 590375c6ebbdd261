package de.galvefen.sdm3000remote

import java.time.Duration
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter

/**
 * One plotted reading and the time it was taken.
 */
data class DataPoint(val value: Double, val time: LocalDateTime)

/**
 * Ring buffer of the plotted readings. Of its 1002 slots one always stays free, so it holds at most
 * 1001 points (x = 0..1000 on the plot) and drops the oldest first. oldestItem and newestItem are
 * the slots of the oldest and newest point; the buffer is empty when newestItem sits just before
 * oldestItem.
 */
object DataSet {
    /**
     * When 1001 points are held, oldestItem moves on first. Its slot becomes the free one, and the
     * new point goes into the slot that was free.
     */
    const val SLOTS = 1002
    private val timeFormat = DateTimeFormatter.ofPattern("HH:mm:ss")

    val data = Array(SLOTS) { DataPoint(0.0, LocalDateTime.MIN) }
    var oldestItem = 0
        private set
    var newestItem = SLOTS - 1
        private set

    fun addDataPoint(value: Double) {
        if (entries() == SLOTS - 1)
            oldestItem = (oldestItem + 1) % SLOTS
        newestItem = (newestItem + 1) % SLOTS
        data[newestItem] = DataPoint(value, LocalDateTime.now())
    }

    /**
     * Only the indexes reset. Old points stay in data but fall outside the range that is read.
     */
    fun clear() {
        oldestItem = 0
        newestItem = SLOTS - 1
    }

    /**
     * Adding SLOTS keeps the remainder non-negative after wrap-around. Oldest 1 and newest 1001
     * give 2003 % 1002 = 1001; the cleared state, oldest 0 and newest 1001, gives 2004 % 1002 = 0.
     */
    fun entries(): Int = (newestItem - oldestItem + 1 + SLOTS) % SLOTS

    fun isEmpty(): Boolean = entries() == 0

    private fun points(): List<DataPoint> = List(entries()) { data[(oldestItem + it) % SLOTS] }

    /**
     * An empty buffer gives 0.0 here and in maxValue.
     */
    fun minValue(): Double = points().minOfOrNull { it.value } ?: 0.0

    fun maxValue(): Double = points().maxOfOrNull { it.value } ?: 0.0

    fun timeRange(): Duration =
        if (isEmpty()) Duration.ZERO else Duration.between(data[oldestItem].time, data[newestItem].time)

    fun oldestTime(): String = data[oldestItem].time.format(timeFormat)

    fun newestTime(): String = data[newestItem].time.format(timeFormat)
}
