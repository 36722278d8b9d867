package com.syrotro.fishtracing.controller

import android.annotation.SuppressLint
import android.bluetooth.BluetoothManager
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanFilter
import android.bluetooth.le.ScanResult
import android.bluetooth.le.ScanSettings
import android.content.Context
import android.util.Base64
import android.util.Log
import com.syrotro.fishtracing.model.Weighing
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.time.Instant

/**
 * Controller that handles all business logic related to weight measuring via a bluetooth
 * beacon.
 *
 * @param context The application context.
 */
class WeighingController(context: Context) : Controller(context) {

    @Volatile
    private var lastScannedData: ByteArray? = null

    /**
     * The last scanned data that was consumed. Persisted to SharedPreferences so that
     * the same BLE beacon packet is not shown again after the app restarts.
     */
    @Volatile
    private var lastConsumedData: ByteArray? = loadLastConsumedData()

    /**
     * Called when a weighing is received.
     */
    private var onWeighingReceived: ((Weighing) -> Unit)? = null

    /**
     * Bluetooth manager to access the bluetooth interface of the phone.
     */
    private val bluetoothManager by lazy {
        context.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
    }

    private fun loadLastConsumedData(): ByteArray? {
        val prefs = context.getSharedPreferences(CONTROLLER_PREFS, Context.MODE_PRIVATE)
        // If nothing is stored, or the stored text is not valid Base64, nothing counts as
        // consumed.
        val encoded = prefs.getString(PREF_KEY_LAST_CONSUMED_DATA, null) ?: return null
        return try {
            Base64.decode(encoded, Base64.DEFAULT)
        } catch (e: Exception) {
            null
        }
    }

    private fun saveLastConsumedData(data: ByteArray?) {
        val prefs = context.getSharedPreferences(CONTROLLER_PREFS, Context.MODE_PRIVATE)
        with(prefs.edit()) {
            if (data != null) {
                putString(PREF_KEY_LAST_CONSUMED_DATA, Base64.encodeToString(data, Base64.DEFAULT))
            } else {
                remove(PREF_KEY_LAST_CONSUMED_DATA)
            }
            apply()
        }
    }

    // Shared scan callback; filters out weighings based on the manufacturer data
    private val scanCallback = object : ScanCallback() {
        @SuppressLint("MissingPermission")
        private fun decodeAndDispatch(data: ByteArray) {
            // Packets of any other length are dropped silently, but they have already updated the
            // scanned and consumed state.
            if (data.size == NAVITOOLS_PACKET_SIZE) {
                // Bytes 8 to 10 of the packet form a three-character ASCII identifier, and bytes
                // 11 to 14 hold the weight.
                val uniqueId = String(data.copyOfRange(8, 11), Charsets.US_ASCII)
                // With the size fixed at 15, this wraps exactly four bytes. For example, bytes 10
                // 27 00 00 (hex) read little-endian give 0x2710 = 10000.
                val value = ByteBuffer.wrap(data.copyOfRange(11, data.size))
                    .order(ByteOrder.LITTLE_ENDIAN)
                    .int

                val weighing = Weighing(
                    Instant.now().epochSecond,
                    uniqueId,
                    value
                )

                Log.d("WEIGHING SERVICE", "Received weighing $weighing")
                onWeighingReceived?.invoke(weighing)
            }
        }

        @SuppressLint("MissingPermission")
        override fun onScanResult(callbackType: Int, result: ScanResult) {
            super.onScanResult(callbackType, result)

            // Only dispatch packets that differ from the last scanned and the last consumed one.
            val manufacturerData = result.scanRecord?.manufacturerSpecificData
                ?.takeIf { it.size() > 0 }?.valueAt(0) ?: return
            // Repeated advertisements of the same packet are ignored. A copy is kept so the stored
            // value cannot change with the scan record's array.
            if (!manufacturerData.contentEquals(lastScannedData)) {
                lastScannedData = manufacturerData.copyOf()
                // Any new packet clears the consumed marker, so the consumed packet is dispatched
                // again if it reappears after a different one.
                if (!manufacturerData.contentEquals(lastConsumedData)) {
                    lastConsumedData = null
                    saveLastConsumedData(null)
                    decodeAndDispatch(manufacturerData)
                }
            }
        }

        override fun onScanFailed(errorCode: Int) {
            super.onScanFailed(errorCode)
            Log.e("WEIGHING CONTROLLER", "Could not scan for Navitools beacons: $errorCode")
        }
    }

    /**
     * Consume the last scanned data
     */
    fun consumeLastScannedData() {
        // Clearing the scanned value lets the next packet through the first check. A packet equal
        // to the consumed one is still held back by the second check.
        lastConsumedData = lastScannedData
        saveLastConsumedData(lastConsumedData)
        lastScannedData = null
    }

    /**
     * Set a handler function that will be called when a weighing is received.
     *
     * @param handler The handler function to be called.
     */
    fun setWeighingHandler(handler: (Weighing) -> Unit) {
        onWeighingReceived = handler
    }

    /**
     * Start listening for weighings.
     */
    fun startScanning() {
        val bluetoothAdapter = bluetoothManager.adapter
        // A null adapter means the device has no Bluetooth adapter.
        bluetoothAdapter?.let {
            if (it.isEnabled) {
                @SuppressLint("MissingPermission")
                val scanner = it.bluetoothLeScanner
                if (scanner == null) {
                    Log.e("WEIGHING CONTROLLER", "Scanner is null")
                    return
                }

                val filter = ScanFilter.Builder()
                    .setDeviceName(NAVITOOLS_BEACON_NAME)
                    .build()

                val settings = ScanSettings.Builder()
                    .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
                    .build()
                scanner.startScan(listOf(filter), settings, scanCallback)
            } else {
                Log.e("WEIGHING CONTROLLER", "Bluetooth not enabled")
            }
        } ?: run {
            Log.e("WEIGHING CONTROLLER", "Bluetooth not enabled")
        }
    }

    /**
     * Stop listening for weighings.
     */
    fun stopScanning() {
        bluetoothManager.adapter?.let {
            @SuppressLint("MissingPermission")
            val scanner = it.bluetoothLeScanner
            // This must be the same callback instance that was passed to startScan.
            scanner?.stopScan(scanCallback)
        }
    }

    companion object {
        /**
         * The name of the Navitools beacon that accures weight measurements.
         */
        private const val NAVITOOLS_BEACON_NAME = "Navitls"

        /**
         * The size of a complete Navitools bluetooth packet.
         */
        private const val NAVITOOLS_PACKET_SIZE = 15

        /**
         * SharedPreferences key for persisting the last consumed BLE packet data.
         */
        private const val PREF_KEY_LAST_CONSUMED_DATA = "last_ble_consumed_data"
    }
}
