/*
 * Turns scanner broadcasts into calls to one registered callback, passing it the scanned text
 * taken from the intent's "data" extra.
 */
package com.syrotro.fishtracing.controller

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

class BarcodeController(
    val context : Context
) : BroadcastReceiver() {
    companion object {
        const val ACTION_CODE_RECEIVED = "com.sunmi.scanner.ACTION_DATA_CODE_RECEIVED"
        const val KEY_DATA = "data"
    }

    /**
     * Holds only one handler, so each setBarcodeHandler call replaces the previous one, and scans
     * that arrive while it is null are dropped.
     */
    private var onBarcodeScanned: ((String) -> Unit)? = null;

    fun setBarcodeHandler(handler: (String) -> Unit) {
        onBarcodeScanned = handler;
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        if (intent?.action == ACTION_CODE_RECEIVED) {
            val msg = intent.getStringExtra(KEY_DATA).toString()
            onBarcodeScanned?.invoke(msg);
        }
    }
}
