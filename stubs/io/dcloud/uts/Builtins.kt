// Stand-in for the uni-app runtime's JavaScript built-ins (io.dcloud.uts) that the plug-ins call,
// each with its JavaScript meaning.
package io.dcloud.uts

import kotlin.text.indexOf as kotlinIndexOf
import kotlin.text.substring as kotlinSubstring

object Date {
    fun now(): Number = System.currentTimeMillis()
}

operator fun Number.compareTo(other: Number): Int = toDouble().compareTo(other.toDouble())

fun numberEquals(a: Number, b: Number): Boolean = a.toDouble() == b.toDouble()

fun Number.toString(radix: Number): String = java.lang.Long.toString(toLong(), radix.toInt())

fun String.toLowerCase(): String = lowercase()

fun String.indexOf(searchString: String): Number = kotlinIndexOf(searchString)

/** Clamps both ends into [0, length] and swaps them when start is past end. */
fun String.substring(start: Number, end: Number): String {
    val a = start.toInt().coerceIn(0, length)
    val b = end.toInt().coerceIn(0, length)
    return kotlinSubstring(minOf(a, b), maxOf(a, b))
}
