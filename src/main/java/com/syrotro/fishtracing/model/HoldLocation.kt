package com.syrotro.fishtracing.model

import kotlinx.serialization.Serializable

/**
 * Identifies a specific location within the hold. The range for any
 * location is between 1 and the total dimensions of the hold.
 *
 * This class can be serialized using the Kotlin Serializer plugin.
 *
 * @property column The column within the hold
 * @property row The row within the column within the hold
 * @property depth The depth within the column within the hold
 */
@Serializable
data class HoldLocation(
    var column: Int,
    var row: Int,
    var depth: Int
) {
    /**
     * Only the lower bound of 1 is enforced here; the upper bound depends on a particular Hold,
     * which reports out-of-range locations as unavailable.
     */
    init {
        require(column >= 1) {"column must be >= 1"}
        require(row >= 1) {"row must be >= 1"}
        require(depth >= 1) {"depth must be >= 1"}
    }
}
