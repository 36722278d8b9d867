/*
 * Reloads the selected hold's boxes off the main thread and posts them to the view model.
 */
package com.syrotro.fishtracing.viewmodel

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class SyncBoxesAction(
    private val model: HoldViewModel
) {

    suspend operator fun invoke() {
        // With no hold selected, nothing is loaded or posted.
        model.selectedHold.value?.let { updatedHold ->
            val updatedBoxes = withContext(Dispatchers.IO) {
                model.boxDao.getAllInHold(updatedHold)
            }
            model._boxes.postValue(updatedBoxes)
        }
    }
}
