/*
 * Adapts ScanLogic into a string callback that passes each scanned code to processCodeScan.
 */
package com.syrotro.fishtracing.viewmodel

import com.syrotro.fishtracing.logic.ScanLogic

internal class ProcessCodeScanFunction(private val receiver: ScanLogic) : (String) -> Unit {
    override fun invoke(code: String) {
        receiver.processCodeScan(code)
    }
}
