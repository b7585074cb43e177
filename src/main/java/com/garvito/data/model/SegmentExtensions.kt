/*
 * Derived segment values: duration runs up to now while endTime is null, and pace prints as m:ss.
 */
package com.garvito.data.model

val Segment.durationMs: Long
    get() = (endTime ?: System.currentTimeMillis()) - startTime

val Segment.paceFormatted: String
    get() {
        if (avgPaceSec <= 0) return "--:--"
        val min = avgPaceSec.toInt() / 60
        // Fractions are dropped before splitting, so 305.7 s becomes 305 and prints 5:05.
        val sec = avgPaceSec.toInt() % 60
        return "%d:%02d".format(min, sec)
    }
