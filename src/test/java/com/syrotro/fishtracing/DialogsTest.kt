/*
 * These tests drive MainActivity under Robolectric through the TestApp helpers and check the scan
 * box dialog, the weighing queue dialog, clearing the queue, and how Bluetooth permissions and
 * adapter state govern scanning. Most tests start from open(), which readies Bluetooth, points the
 * app at stub, launches and waits for the start-up sync to end. They queue weighings with weigh,
 * tap cells, pick menu items and feed codes through scan. Results are read back from RecyclerView
 * rows inside dialogs, the footer texts, app.boxDao and stub.boxes. Dialog fragments are looked up
 * by tag only after idle() has run the pending show.
 */
package com.syrotro.fishtracing

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.syrotro.fishtracing.TestApp.app
import com.syrotro.fishtracing.TestApp.bluetoothReady
import com.syrotro.fishtracing.TestApp.cell
import com.syrotro.fishtracing.TestApp.flag
import com.syrotro.fishtracing.TestApp.holds
import com.syrotro.fishtracing.TestApp.idle
import com.syrotro.fishtracing.TestApp.launch
import com.syrotro.fishtracing.TestApp.menu
import com.syrotro.fishtracing.TestApp.pointAt
import com.syrotro.fishtracing.TestApp.scan
import com.syrotro.fishtracing.TestApp.text
import com.syrotro.fishtracing.TestApp.visible
import com.syrotro.fishtracing.TestApp.waitFor
import com.syrotro.fishtracing.TestApp.weigh
import com.syrotro.fishtracing.model.Box
import com.syrotro.fishtracing.view.CellDrawable
import kotlinx.serialization.json.boolean
import kotlinx.serialization.json.jsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** The scan box dialog, the weighing queue, clearing it, and Bluetooth with its permissions. */
@RunWith(RobolectricTestRunner::class)
class DialogsTest : AppTest() {

    /**
     * bluetoothReady and pointAt must come before launch, because the activity syncs while it
     * starts. Waiting for both a non-empty hold list and isSyncing false means no test reads the
     * grid or the queue in the middle of that sync.
     */
    private fun open(): MainActivity {
        bluetoothReady()
        pointAt(stub)
        val activity = launch().get()
        waitFor("the start-up sync") {
            activity.holdViewModel.holds.value!!.isNotEmpty() && activity.holdViewModel.isSyncing.value == false
        }
        return activity
    }

    /**
     * Returns null when no fragment with that tag is attached, so callers add !! only after idle()
     * has committed the show.
     */
    private fun dialog(activity: MainActivity, tag: String) =
        activity.supportFragmentManager.findFragmentByTag(tag) as DialogFragment?

    private fun rows(view: View, recycler: Int) = view.findViewById<RecyclerView>(recycler).let { list ->
        (0 until list.childCount).map { list.getChildAt(it) }
    }

    /**
     * Clicks the given button on the most recent AlertDialog, then idles so the dismissal and its
     * effect on the queue are applied before the next assertion.
     */
    private fun confirm(button: Int) {
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(button).performClick()
        idle()
    }

    @Test
    fun scanBoxDialog() {
        // Two boxes share the code S1: a positioned COD box of 12345 g and an ice box whose hold
        // and position keep their defaults. The dialog should list both.
        stub.holds(Box(time = 1, hold = 1, column = 1, row = 1, depth = 1, code = "S1", species = "COD", weight = 12345))
        stub.holds(Box(time = 2, code = "S1", species = "000"))
        val activity = open()
        waitFor("the box") { text(cell(activity, 1, 1), R.id.faoText) == "COD" }
        // A weighing is queued and cell 2,1 is selected before the dialog opens, yet the box count
        // stays at two below. So a scan made while the dialog is open looks up boxes and does not
        // place one.
        weigh("HAD", 2000)
        cell(activity, 2, 1).performClick()

        menu(activity, R.string.scan_box)
        idle()
        val view = dialog(activity, "ScanBoxFragment")!!.requireView()
        scan("S1")
        waitFor("the boxes") { rows(view, R.id.scanBoxRecycler).size == 2 }
        val (fish, ice) = rows(view, R.id.scanBoxRecycler)
        // 12345 g is shown with one decimal as "12.3 kg". legalCatchSize keeps its default here,
        // and the row shows the LSC label for it.
        assertEquals(listOf("1", "COD", "12.3 kg", "LSC (Legal Size Catch)", "Ruim 1  ·  K1 R1 D1"),
            listOf(R.id.boxWeighingIndex, R.id.boxWeighingSpecies, R.id.boxWeighingWeight,
                R.id.boxWeighingLegal, R.id.boxWeighingPosition).map { text(fish, it) })
        // The ice box (species "000") gets its own label instead of the code, and a no-position
        // text because it was never placed.
        assertEquals("IJS", text(ice, R.id.boxWeighingSpecies))
        assertEquals("Geen positie toegewezen", text(ice, R.id.boxWeighingPosition))
        assertEquals(2, app.boxDao.getAll().size)

        // single() fails the test unless the action grid holds exactly one view.
        val toggle = rows(view, R.id.scanBoxActionGrid).single()
        // The toggle clears legalCatchSize on every stored box with code S1. The waits check the
        // change both in boxDao and in the patched copies that stub holds.
        toggle.performClick()
        waitFor("the toggle") {
            rows(view, R.id.scanBoxRecycler).any { text(it, R.id.boxWeighingLegal) == "BMS (Below Minimum Size)" }
        }
        assertTrue(app.boxDao.getAllByCode("S1").none { it.legalCatchSize })
        // stub.boxes is read under its own lock here, as in the other waits on it.
        waitFor("the patch") { synchronized(stub.boxes) { stub.boxes.values.none { it["legalCatchSize"]!!.jsonPrimitive.boolean } } }
        dialog(activity, "ScanBoxFragment")!!.dismiss()
        idle()
        // After the dialog closes, cell 1,1 gets the top-left chip. HoldTest shows that same flag
        // on a box whose legalCatchSize is false.
        waitFor("the chip") { flag(cell(activity, 1, 1).background as CellDrawable, "chipTopLeft") }

        menu(activity, R.string.scan_box)
        idle()
        val again = dialog(activity, "ScanBoxFragment")!!.requireView()
        // An unknown code lists nothing, shows the no-weighings text and disables the only action.
        scan("NONE")
        waitFor("the empty text") { visible(again.findViewById(R.id.scanBoxEmptyText)) }
        assertEquals(app.getString(R.string.scan_box_no_weighings), text(again, R.id.scanBoxEmptyText))
        assertFalse(rows(again, R.id.scanBoxActionGrid).single().isEnabled)

        // Once the dialog is closed, scans go back to placement: the HAD weighing and the cell 2,1
        // selection are still pending, so NEW1 is stored as one new box.
        again.findViewById<View>(R.id.closeScanBoxButton).performClick()
        idle()
        scan("NEW1")
        assertEquals(1, app.boxDao.getAllByCode("NEW1").size)
    }

    /**
     * The bottom bar and the mode label both open the same queue dialog. Rows are numbered from 1
     * in arrival order.
     */
    @Test
    fun weighingQueue() {
        val activity = open()
        activity.findViewById<View>(R.id.bottomBar).performClick()
        idle()
        var view = dialog(activity, "WeighingQueueFragment")!!.requireView()
        assertTrue(visible(view.findViewById(R.id.queueEmptyText)))
        dialog(activity, "WeighingQueueFragment")!!.dismiss()

        weigh("COD", 1000)
        weigh("HAD", 2000)
        weigh("PLE", 3000)
        activity.findViewById<View>(R.id.modeLabel).performClick()
        idle()
        view = dialog(activity, "WeighingQueueFragment")!!.requireView()
        assertEquals(listOf("1", "2", "3"), rows(view, R.id.queueRecycler).map { text(it, R.id.weighingIndex) })

        // The second row is HAD. The first remove is cancelled and all three weighings stay; the
        // second remove is confirmed and only HAD goes. The same view is read again afterwards, so
        // the list updates in place.
        rows(view, R.id.queueRecycler)[1].findViewById<View>(R.id.weighingRemoveButton).performClick()
        idle()
        confirm(DialogInterface.BUTTON_NEGATIVE)
        assertEquals(3, activity.holdViewModel.weighings.value!!.size)

        rows(view, R.id.queueRecycler)[1].findViewById<View>(R.id.weighingRemoveButton).performClick()
        idle()
        confirm(DialogInterface.BUTTON_POSITIVE)
        // Each row shows the species, two spaces, and the weight in kg with one decimal: 1000 g
        // becomes "1.0 kg".
        assertEquals(listOf("COD  1.0 kg", "PLE  3.0 kg"), rows(view, R.id.queueRecycler).map { text(it, R.id.weighingInfo) })
    }

    @Test
    fun clearQueue() {
        val activity = open()
        weigh("COD", 1000)
        weigh("HAD", 2000)

        // Cancelling the clear leaves both weighings. Confirming it empties the queue, and the
        // first-out footer then falls back to "---".
        menu(activity, R.string.clear_queue)
        idle()
        confirm(DialogInterface.BUTTON_NEGATIVE)
        assertEquals("2 waiting", text(activity.window.decorView, R.id.weighingQueueSize))

        menu(activity, R.string.clear_queue)
        idle()
        confirm(DialogInterface.BUTTON_POSITIVE)
        assertEquals("0 waiting", text(activity.window.decorView, R.id.weighingQueueSize))
        assertEquals("---", text(activity.window.decorView, R.id.firstWeighingOut))
    }

    /**
     * This test skips open() and bluetoothReady, so the permission request made at launch can be
     * answered by hand.
     */
    @Test
    fun bluetoothPermissionsAndState() {
        pointAt(stub)
        val adapter = app.getSystemService(BluetoothManager::class.java).adapter
        adapter.enable()
        val controller = launch()
        val activity = controller.get()
        val permissions = arrayOf(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT)
        assertEquals(permissions.toList(), shadowOf(activity).lastRequestedPermission.requestedPermissions.toList())

        // When both permissions are denied, a toast appears and no scan callback is registered.
        activity.onRequestPermissionsResult(MainActivity.PERMISSIONS_REQUEST_CODE, permissions,
            intArrayOf(PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED))
        assertEquals(app.getString(R.string.weighing_permissions), ShadowToast.getTextOfLatestToast())
        assertTrue(shadowOf(adapter.bluetoothLeScanner).scanCallbacks.isEmpty())

        // The permissions are granted in the shadow before the result is reported, so the activity
        // can start exactly one scan, filtered on one device name.
        shadowOf(app).grantPermissions(*permissions)
        activity.onRequestPermissionsResult(MainActivity.PERMISSIONS_REQUEST_CODE, permissions,
            intArrayOf(PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED))
        val scan = shadowOf(adapter.bluetoothLeScanner).activeScans.single()
        assertEquals("Navitls", scan.scanFilters().single().deviceName)

        // Stopping the activity unregisters its scan callback.
        controller.stop()
        assertTrue(shadowOf(adapter.bluetoothLeScanner).scanCallbacks.isEmpty())

        // Bluetooth off shows the overlay; switched on again, the scan restarts.
        adapter.disable()
        // Starting with the adapter off shows the error overlay. An ACTION_STATE_CHANGED broadcast
        // with STATE_ON hides it and registers exactly one callback, not a duplicate.
        controller.start()
        idle()
        assertTrue(visible(activity.findViewById(R.id.startupErrorOverlay)))
        assertEquals(app.getString(R.string.error_bluetooth_disabled), text(activity.window.decorView, R.id.errorMessage))
        adapter.enable()
        app.sendBroadcast(Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON))
        idle()
        assertFalse(visible(activity.findViewById(R.id.startupErrorOverlay)))
        assertEquals(1, shadowOf(adapter.bluetoothLeScanner).scanCallbacks.size)
    }
}
