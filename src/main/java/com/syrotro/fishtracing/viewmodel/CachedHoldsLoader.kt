/*
 * Returns all holds from the view model's hold DAO, on the caller's thread.
 */
package com.syrotro.fishtracing.viewmodel

import com.syrotro.fishtracing.model.Hold

internal class CachedHoldsLoader(
    private val model: HoldViewModel
) {

    fun load(): List<Hold> {
        return model.holdDao.getAll()
    }
}
