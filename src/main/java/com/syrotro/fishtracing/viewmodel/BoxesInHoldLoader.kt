/*
 * Returns every box in one hold from the view model's box DAO, on the caller's thread.
 */
package com.syrotro.fishtracing.viewmodel

import com.syrotro.fishtracing.model.Box

internal class BoxesInHoldLoader(
    private val model: HoldViewModel,
    private val hold: Int
) {

    fun load(): List<Box> {
        return model.boxDao.getAllInHold(hold)
    }
}
