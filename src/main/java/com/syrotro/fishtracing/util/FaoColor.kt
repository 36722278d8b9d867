package com.syrotro.fishtracing.util

import android.graphics.Color
import com.syrotro.fishtracing.model.Box

/**
 * The background colour of a hold cell for a species code (FAO 3-alpha). "000" is ice, "+++" the
 * selected position and "---" an empty position; every other code gets its own light colour,
 * the same on every call, so black text stays readable.
 */
fun getFaoColor(code: String): Int {
    return when (code) {
        Box.SPECIES_ICE -> Color.rgb(0xB3, 0xE5, 0xFC)
        "+++" -> Color.rgb(0xFF, 0xD5, 0x4F)
        "---" -> Color.rgb(0xE0, 0xE0, 0xE0)
        else -> Color.HSVToColor(floatArrayOf(Math.floorMod(code.hashCode(), 360).toFloat(), 0.45f, 0.9f))
    }
}
