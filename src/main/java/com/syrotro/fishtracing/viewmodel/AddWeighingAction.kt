/*
 * Appends one weighing to the view model's queue, then publishes a fresh list copy of the whole
 * queue.
 */
package com.syrotro.fishtracing.viewmodel

import com.syrotro.fishtracing.model.Weighing

internal class AddWeighingAction(
    private val model: HoldViewModel,
    private val weighing: Weighing
) {

    operator fun invoke() {
        model.weighingQueue.addLast(weighing)
        model._weighings.value = model.weighingQueue.toList()
    }
}
