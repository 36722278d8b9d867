/*
 * Suspending callable that delegates to the view model's refreshUnsyncedStatus.
 */
package com.syrotro.fishtracing.viewmodel

internal class RefreshUnsyncedStatusAction(
    private val model: HoldViewModel
) {

    suspend operator fun invoke() {
        model.refreshUnsyncedStatus()
    }
}
