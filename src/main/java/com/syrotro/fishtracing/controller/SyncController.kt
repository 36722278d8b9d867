/*
 * Runs box synchronisation in a background loop, but only while the active network uses Wi-Fi.
 * startSyncing launches one coroutine on an IO scope. That coroutine calls sync once immediately
 * and then again after each 10-second pause.
 */
package com.syrotro.fishtracing.controller

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.util.Log

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class SyncController(
    private val context: Context,
    private val boxController: BoxController,
) {
    private val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())

    fun isWifiConnected(): Boolean {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // No active network, or no capabilities for it, counts as not connected.
        val network = cm.activeNetwork ?: return false
        val capabilities = cm.getNetworkCapabilities(network) ?: return false
        return capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
    }

    suspend fun sync() {
        if (!isWifiConnected()) {
            Log.d("SYNC CONTROLLER", "No Wi-Fi connection detected, retrying")
            // Skipping here does not stop the loop, so the next attempt comes on the following
            // tick.
            return
        }

        boxController.syncLocalWithBleuBox()
    }

    /**
     * Each call launches another independent loop, so calling this twice would run two syncs per
     * interval.
     */
    fun startSyncing() {
        scope.launch {
            sync()

            while (true) {
                // The pause starts after sync returns, so a sync that takes 3 s spaces the starts
                // about 13 s apart.
                delay(10_000)
                sync()
            }
        }
    }
}
