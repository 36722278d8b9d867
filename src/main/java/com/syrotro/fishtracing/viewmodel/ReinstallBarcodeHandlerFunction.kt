/*
 * Adapts ScanLogic into a string callback; each code goes to processCodeScan, as in
 * ProcessCodeScanFunction.
 */
package com.syrotro.fishtracing.viewmodel

import com.syrotro.fishtracing.logic.ScanLogic

internal class ReinstallBarcodeHandlerFunction(private val receiver: ScanLogic) : (String) -> Unit {
    override fun invoke(code: String) {
        receiver.processCodeScan(code)
    }
}
