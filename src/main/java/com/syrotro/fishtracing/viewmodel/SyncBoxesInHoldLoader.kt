package com.syrotro.fishtracing.viewmodel

import com.syrotro.fishtracing.model.Box

/**
 * Load a list of all boxes in a hold.
 *
 * @property model The current Hold view model.
 * @property holdId The id of the hold to sync the boxes in.
 */
internal class SyncBoxesInHoldLoader(
    private val model: HoldViewModel,
    private val holdId: Int
) {

    /**
     * Load the boxes in a hold.
     *
     * @return The list of boxes in the hold.
     */
    fun load(): List<Box> {
        // Runs on the caller's thread; SyncBoxesAction moves this same query onto Dispatchers.IO.
        return model.boxDao.getAllInHold(holdId)
    }
}
