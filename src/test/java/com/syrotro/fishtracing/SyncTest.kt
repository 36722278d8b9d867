/*
 * These tests check syncing holds and boxes with the BleuBox through the activity, through
 * app.syncController and through the controllers called directly. pointAt switches between stub
 * and no controller in the middle of a test to show what happens offline and on return. The host
 * address lives in the shared preferences read by prefs(). enterIp and findEditText fill in the
 * set-IP dialog, whichever path opened it.
 */
package com.syrotro.fishtracing

import android.app.AlertDialog
import android.content.Context
import android.widget.EditText
import com.syrotro.fishtracing.TestApp.app
import com.syrotro.fishtracing.TestApp.bluetoothReady
import com.syrotro.fishtracing.TestApp.cell
import com.syrotro.fishtracing.TestApp.holds
import com.syrotro.fishtracing.TestApp.launch
import com.syrotro.fishtracing.TestApp.menu
import com.syrotro.fishtracing.TestApp.pointAt
import com.syrotro.fishtracing.TestApp.scan
import com.syrotro.fishtracing.TestApp.text
import com.syrotro.fishtracing.TestApp.visible
import com.syrotro.fishtracing.TestApp.waitFor
import com.syrotro.fishtracing.TestApp.weigh
import com.syrotro.fishtracing.TestApp.wifi
import com.syrotro.fishtracing.controller.HoldController
import com.syrotro.fishtracing.model.Box
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

/** Synchronising holds and boxes with the BleuBox, and what the app does when it cannot. */
@RunWith(RobolectricTestRunner::class)
class SyncTest : AppTest() {

    /**
     * The same preferences file that holds the "host" key set before launch and checked after each
     * entry.
     */
    private fun prefs() = app.getSharedPreferences("controller-prefs", Context.MODE_PRIVATE)

    @Test
    fun menuSyncPushesLocalBoxesAndPullsTheControllers() {
        bluetoothReady()
        pointAt(stub)
        val activity = launch().get()
        waitFor("the holds") { activity.holdViewModel.holds.value!!.isNotEmpty() }

        // The controller goes away; a box placed now stays unsynced.
        pointAt(null)
        weigh("HAD", 8000)
        cell(activity, 1, 1).performClick()
        scan("LOCAL1")
        waitFor("the unsynced indicator") { visible(activity.findViewById(R.id.unsyncedIndicator)) }
        // The fixed pause gives a stray push time to arrive before the check that none did.
        Thread.sleep(300)
        assertEquals(0, stub.boxes.size)

        pointAt(stub)
        stub.holds(Box(time = 50, hold = 1, column = 3, row = 1, depth = 1, code = "R1", species = "PLE", weight = 4000))
        // The progress bar shows right after the menu item. When the sync is done, R1 has been
        // pulled, LOCAL1 pushed, the indicator is gone and the local box is still on screen.
        menu(activity, R.string.sync_with_bleubox)
        assertTrue(visible(activity.findViewById(R.id.syncProgressBar)))

        waitFor("the sync") { !visible(activity.findViewById(R.id.syncProgressBar)) }
        waitFor("the pulled box") { text(cell(activity, 3, 1), R.id.faoText) == "PLE" }
        // Codes are read with toString, so the JSON quotes are trimmed off.
        waitFor("the post") { synchronized(stub.boxes) { stub.boxes.values.map { it["code"].toString().trim('"') }.toSet() } == setOf("LOCAL1", "R1") }
        waitFor("the indicator to go") { !visible(activity.findViewById(R.id.unsyncedIndicator)) }
        assertEquals("HAD", text(cell(activity, 1, 1), R.id.faoText))
    }

    @Test
    fun backgroundPushNeedsWifi() {
        val box = Box(time = 10, hold = 1, column = 1, row = 1, depth = 1, code = "BG", species = "COD", weight = 1000)
        app.boxDao.upsert(box)
        pointAt(stub)

        // Without Wi-Fi the background sync sends nothing. With Wi-Fi it pushes the box and marks
        // it SYNCED_BLEUBOX.
        wifi(false)
        runBlocking { app.syncController.sync() }
        assertTrue(stub.boxes.isEmpty())

        wifi(true)
        runBlocking { app.syncController.sync() }
        assertEquals(setOf(box.id.toString()), stub.boxes.keys)
        assertEquals(Box.SyncState.SYNCED_BLEUBOX, app.boxDao.getAll().single().syncState)
    }

    @Test
    fun syncErrorsShowTheOverlayOrAToast() {
        wifi(false)
        pointAt(null)
        val activity = launch().get()
        waitFor("the overlay") { visible(activity.findViewById(R.id.startupErrorOverlay)) }
        // When there is no Wi-Fi, the overlay hides the change-IP button. It appears only once the
        // host itself cannot be reached.
        assertEquals(app.getString(R.string.error_sync_no_wifi), text(activity.window.decorView, R.id.errorMessage))
        assertFalse(visible(activity.findViewById(R.id.changeIpButton)))

        wifi(true)
        activity.findViewById<android.view.View>(R.id.retryButton).performClick()
        waitFor("the unreachable message") {
            text(activity.window.decorView, R.id.errorMessage) == "The BleuBox at 127.0.0.1 cannot be reached."
        }
        assertTrue(visible(activity.findViewById(R.id.changeIpButton)))

        // Retry with stub back loads both holds and hides the overlay.
        pointAt(stub)
        activity.findViewById<android.view.View>(R.id.retryButton).performClick()
        waitFor("the holds") { activity.holdViewModel.holds.value!!.size == 2 }
        assertFalse(visible(activity.findViewById(R.id.startupErrorOverlay)))

        // With holds loaded, an error is a toast.
        pointAt(null)
        menu(activity, R.string.sync_with_bleubox)
        waitFor("the toast") { ShadowToast.getTextOfLatestToast() == "The BleuBox at 127.0.0.1 cannot be reached." }
        assertFalse(visible(activity.findViewById(R.id.startupErrorOverlay)))
    }

    /**
     * Fills the latest alert dialog's text field, presses the positive button and idles so the
     * validation or sync starts.
     */
    private fun enterIp(value: String) {
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        findEditText(dialog).setText(value)
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        TestApp.idle()
    }

    /**
     * Walks the view tree breadth first until it finds an EditText. removeFirst throws
     * NoSuchElementException if the dialog has none.
     */
    private fun findEditText(dialog: AlertDialog): EditText {
        val views = ArrayDeque(listOf(dialog.window!!.decorView))
        while (true) {
            val view = views.removeFirst()
            if (view is EditText) return view
            if (view is android.view.ViewGroup) (0 until view.childCount).forEach { views.add(view.getChildAt(it)) }
        }
    }

    @Test
    fun setIpStoresAValidAddressAndSyncs() {
        wifi(true)
        pointAt(stub)
        prefs().edit().putString("host", "127.0.0.2").commit()
        val activity = launch().get()

        for (invalid in listOf("999.1.1.1", "abc", "")) {
            menu(activity, R.string.set_ip)
            enterIp(invalid)
            assertEquals(app.getString(R.string.invalid_ip), ShadowToast.getTextOfLatestToast())
            assertEquals("127.0.0.2", prefs().getString("host", null))
        }

        // Change IP on the overlay opens the same dialog; a valid address is stored and synced.
        waitFor("the overlay") { visible(activity.findViewById(R.id.changeIpButton)) }
        activity.findViewById<android.view.View>(R.id.changeIpButton).performClick()
        enterIp("127.0.0.1")
        assertEquals("127.0.0.1", prefs().getString("host", null))
        waitFor("the holds") { activity.holdViewModel.holds.value!!.size == 2 }
    }

    @Test
    fun publicCallsWithNoScreen() = runBlocking {
        pointAt(stub)
        // With no screen, fetchHold returns hold 2 with its name and depth, and an unknown id
        // gives a failed Result.
        val hold = HoldController(app).fetchHold(2).getOrThrow()
        assertEquals("Aft hold", hold.name)
        assertEquals(2, hold.depth)
        assertTrue(HoldController(app).fetchHold(9).isFailure)

        // All 30 boxes come back in the order they were added, which is also increasing time.
        repeat(30) { stub.holds(Box(time = 1000L + it, hold = 2, column = 1, row = 1, depth = 1, code = "P$it", species = "COD")) }
        val boxes = app.boxController.bleuBoxGetAllBoxes().getOrThrow()
        assertEquals((0 until 30).map { "P$it" }, boxes.map { it.code })
    }
}
