package com.syrotro.fishtracing

import android.bluetooth.BluetoothManager
import android.bluetooth.le.ScanRecord
import android.bluetooth.le.ScanResult
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.view.View
import android.widget.GridLayout
import android.widget.TextView
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView
import com.syrotro.fishtracing.model.Box
import com.syrotro.fishtracing.view.CellDrawable
import java.time.Duration
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import com.syrotro.fishtracing.controller.BarcodeController
import com.syrotro.fishtracing.controller.SyncController
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import com.syrotro.fishtracing.stubs.BleuBoxStub
import org.junit.After
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowNetworkCapabilities

/** Helpers that drive the app the way its user and its devices do. */
object TestApp {
    val app: Main get() = RuntimeEnvironment.getApplication() as Main

    /** Points controller-prefs at the stand-in (or at a closed port when none is given). */
    fun pointAt(stub: BleuBoxStub?) {
        app.getSharedPreferences("controller-prefs", Context.MODE_PRIVATE).edit()
            .putString("host", "127.0.0.1")
            .putString("port", (stub?.port ?: 9).toString())
            .commit()
    }

    /** Ends the background push loop of this test's app, as the end of its process would. */
    fun stop() {
        val scope = SyncController::class.java.getDeclaredField("scope").apply { isAccessible = true }
        (scope.get(app.syncController) as CoroutineScope).cancel()
    }

    fun wifi(on: Boolean) {
        val cm = app.getSystemService(ConnectivityManager::class.java)
        val capabilities = ShadowNetworkCapabilities.newInstance()
        if (on) shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, capabilities)
    }

    /** Grants the Bluetooth permissions and switches Bluetooth on, so no overlay blocks the screen. */
    fun bluetoothReady() {
        shadowOf(app).grantPermissions(
            android.Manifest.permission.BLUETOOTH_SCAN, android.Manifest.permission.BLUETOOTH_CONNECT)
        app.getSystemService(BluetoothManager::class.java).adapter.enable()
    }

    /** Starts the launcher activity of the manifest, as the home screen does. */
    fun launch(): ActivityController<MainActivity> {
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val activity = Class.forName(intent.component!!.className) as Class<MainActivity>
        return Robolectric.buildActivity(activity, intent).setup().also { idle() }
    }

    /** Runs the main looper until [done] holds, while the IO threads and the stand-in work. */
    fun waitFor(what: String = "condition", done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (true) {
            idle()
            if (done()) return
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            Thread.sleep(10)
        }
    }

    /** Lets the main thread run what is due, frames included. */
    fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))

    /** Opens the menu and taps the entry with the given label, leaving what follows to run. */
    fun menu(activity: MainActivity, label: Int) {
        activity.findViewById<View>(R.id.actionMenuButton).performClick()
        idle()
        val grid = activity.findViewById<RecyclerView>(R.id.menuGrid)
        grid.children.first { it.findViewById<TextView>(R.id.menuItemText).text == activity.getString(label) }
            .performClick()
    }

    /** The grid cell of a hold position; rows are numbered from the bottom. */
    fun cell(activity: MainActivity, column: Int, row: Int): View {
        val grid = activity.findViewById<GridLayout>(R.id.boxGrid)
        return grid.getChildAt((grid.rowCount - row) * grid.columnCount + column - 1)
    }

    fun text(view: View, id: Int) = view.findViewById<TextView>(id).text.toString()

    /** A decoration of a drawn cell: its chips and its stripe. */
    internal fun flag(drawable: CellDrawable, name: String) =
        CellDrawable::class.java.getDeclaredField(name).apply { isAccessible = true }.getBoolean(drawable)

    /** Stores a box at the stand-in as the app posts it. */
    fun BleuBoxStub.holds(box: Box) {
        val json = Json { encodeDefaults = true }.encodeToJsonElement(Box.serializer(), box)
        synchronized(boxes) { boxes[box.id.toString()] = json.jsonObject }
    }

    /** A code read by the handheld's scanner. */
    fun scan(code: String) {
        app.sendBroadcast(Intent(BarcodeController.ACTION_CODE_RECEIVED).putExtra(BarcodeController.KEY_DATA, code))
        idle()
    }

    /** A packet of the Navitls scale, delivered to the running BLE scan. */
    fun weigh(species: String, grams: Int) {
        val packet = ByteArray(15) { 0 }
        species.toByteArray(Charsets.US_ASCII).copyInto(packet, 8)
        for (i in 0..3) packet[11 + i] = (grams shr (8 * i)).toByte()
        advertise(byteArrayOf((packet.size + 3).toByte(), 0xFF.toByte(), 0x34, 0x12) + packet)
    }

    /** An advertisement under the scale's name with these further fields. */
    fun advertise(fields: ByteArray) {
        val name = "Navitls".toByteArray()
        val record = byteArrayOf((name.size + 1).toByte(), 0x09) + name + fields
        val adapter = app.getSystemService(BluetoothManager::class.java).adapter
        val device = adapter.getRemoteDevice("00:11:22:33:44:55")
        val result = ScanResult(device, ScanRecord.parseFromBytes(record), -50, System.nanoTime())
        shadowOf(adapter.bluetoothLeScanner).scanCallbacks.forEach { it.onScanResult(1, result) }
        idle()
    }

    fun visible(view: View) = view.visibility == View.VISIBLE
}

/** A test of the app with a BleuBox stand-in beside it; both end with the test. */
abstract class AppTest {
    protected val stub = BleuBoxStub()

    @After
    fun stop() {
        TestApp.stop()
        stub.close()
    }
}
