package com.syrotro.fishtracing.model

import android.util.Log
import kotlinx.serialization.Serializable

/**
 * Holds describe the entire hold.
 *
 * This class can be serialized using the Kotlin Serializer plugin.
 *
 * @property id The identifier of this hold, must be >= 0
 * @property name The name of the hold
 * @property columns The number of columns in this hold
 * @property rows The number of rows in the columns in this hold
 * @property depth The total depth of the hold
 * @property unavailable List of unavailable locations in the hold
 * @property lastUpdated The time stamp of when the hold was last updated
 */
@Serializable
data class Hold (
    var id: Int,
    var name: String = "",
    var columns: Int = 1,
    var rows: Int = 1,
    var depth: Int = 1,
    var unavailable: MutableList<HoldLocation> = mutableListOf(),
    var lastUpdated: Long = 0L
) {
    /**
     * These checks run only at construction; later assignments to the var properties are not
     * checked again. A minimum of 1 per dimension guarantees at least one location, since
     * locations are 1-based.
     */
    init {
        require(id >= 0) {"id must be >= 0"}
        require(columns >= 1) {"there must be at least 1 column"}
        require(rows >= 1) {"there must be at least 1 row"}
        require(depth >= 1) {"the hold must be at least 1 deep"}
    }

    /**
     * Check if a specific location within the hold is marked as available.
     *
     * @param column The column to check. Range [1, columns]
     * @param row The row to check. Range [1, rows]
     * @param depth The depth to check. Range [1, depth]
     * @return True if the given hold location is available, false otherwise
     */
    fun isAvailable(column: Int, row: Int, depth: Int): Boolean {
        // Out-of-range coordinates report unavailable instead of throwing; e.g. with 3 columns,
        // column 0 or 4 returns false.
        if(column !in 1..this.columns || row !in 1..this.rows || depth !in 1..this.depth) {
            Log.w("HOLD", "[$column, $row, $depth] --> not available")
            return false
        }

        // Check if at least one location in the unavailable list corresponds to the given location
        return !unavailable.any { it.column == column && it.row == row && it.depth == depth }
    }
}
