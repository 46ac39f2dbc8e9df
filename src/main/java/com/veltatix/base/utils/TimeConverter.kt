/*
 * Null-safe conversions between microseconds, milliseconds, seconds and minutes as extensions on
 * Long? and Double?, where a null receiver yields zero rather than an error. Long-to-Long and
 * Double-to-Long conversions truncate or may overflow silently, while most others return a Double.
 * formatDuration and toIntCeil are standalone helpers for display and rounding.
 */
package com.veltatix.base.utils

import kotlin.math.ceil

fun Long?.microsecondsToMilliseconds(): Long {
    // Integer division truncates toward zero: 1,999 µs gives 1 ms and -1,500 µs gives -1 ms.
    return if (this == null) 0 else this / 1000L
}

fun Long?.microsecondsToSeconds(): Double {
    return if (this == null) 0.0 else this / 1_000_000.0
}

fun Long?.millisecondsToSeconds(): Double {
    return if (this == null) 0.0 else this / 1_000.0
}

fun Long?.millisecondsToMicroseconds(): Long {
    return if (this == null) 0L else this * 1_000L
}

fun Long?.secondsToMilliseconds(): Long {
    return if (this == null) 0L else this * 1_000L
}

fun Long?.secondsToMicroseconds(): Long {
    // The multiplication is unchecked, so very large values wrap around instead of failing.
    return if (this == null) 0L else this * 1_000_000L
}

fun Long?.microsecondsToMinutes(): Double {
    return if (this == null) 0.0 else this / 60_000_000.0
}

fun Long?.millisecondsToMinutes(): Double {
    return if (this == null) 0.0 else this / 60_000.0
}

fun Long?.secondsToMinutes(): Double {
    return if (this == null) 0.0 else this / 60.0
}

fun Double?.secondsToMilliseconds(): Long {
    // toLong truncates toward zero, so 1.9999 s gives 1999 ms, and NaN gives 0.
    return if (this == null) 0L else (this * 1_000L).toLong()
}

fun Double?.secondsToMicroseconds(): Long {
    return if (this == null) 0L else (this * 1_000_000L).toLong()
}

fun Double?.millisecondsToSeconds(): Double {
    return if (this == null) 0.0 else this / 1_000.0
}

fun Double?.microsecondsToSeconds(): Double {
    return if (this == null) 0.0 else this / 1_000_000.0
}

fun Double?.millisecondsToMicroseconds(): Long {
    return if (this == null) 0L else (this * 1_000L).toLong()
}

fun Double?.microsecondsToMilliseconds(): Double {
    return if (this == null) 0.0 else this / 1_000.0
}

fun Double?.secondsToMinutes(): Double {
    return if (this == null) 0.0 else this / 60.0
}

fun Double?.millisecondsToMinutes(): Double {
    return if (this == null) 0.0 else this / 60_000.0
}

fun Double?.microsecondsToMinutes(): Double {
    return if (this == null) 0.0 else this / 60_000_000.0
}

// MinutesTo[TargetUnit] | 分钟 → [目标单位]
fun Double?.minutesToSeconds(): Double {
    return if (this == null) 0.0 else this * 60.0
}

fun Double?.minutesToMilliseconds(): Double {
    return if (this == null) 0.0 else this * 60_000.0
}

fun Double?.minutesToMicroseconds(): Double {
    return if (this == null) 0.0 else this * 60_000_000.0
}

fun Long?.formatDuration(): String {
    if (this == null) {
        return "00:00:00"
    }
    // The receiver is in milliseconds: 3,723,500 ms gives 3723 s, which is 1 h, 2 min and 3 s,
    // formatted as 01:02:03.
    val totalSeconds = (this / 1000)

    // Hours are not wrapped at 24, so 100 hours prints as 100:00:00.
    val hours = totalSeconds / 3600        // 小时
    val minutes = (totalSeconds % 3600) / 60  // 分钟
    val seconds = totalSeconds % 60        // 秒

    return String.format("%02d:%02d:%02d", hours, minutes, seconds)
}

fun Double.toIntCeil(default: Int = 0): Int {
    if (this.isNaN() || this.isInfinite()) {
        return default
    }
    // ceil rounds toward positive infinity, so 2.1 gives 3 and -2.7 gives -2, and toInt clamps
    // finite values outside the Int range to Int.MIN_VALUE or Int.MAX_VALUE.
    return ceil(this).toInt()
}
