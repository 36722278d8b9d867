/*
 * These tests launch MainActivity from three starting points and check the first screen: a cached
 * hold with no controller, no holds and no controller, and a controller with nothing cached.
 * Loading is asynchronous, so each test waits on the grid's child count or the overlay before
 * asserting.
 */
package com.syrotro.fishtracing

import android.view.View
import android.widget.GridLayout
import android.widget.Spinner
import android.widget.TextView
import com.syrotro.fishtracing.TestApp.app
import com.syrotro.fishtracing.TestApp.cell
import com.syrotro.fishtracing.TestApp.holds
import com.syrotro.fishtracing.TestApp.idle
import com.syrotro.fishtracing.TestApp.launch
import com.syrotro.fishtracing.TestApp.pointAt
import com.syrotro.fishtracing.TestApp.text
import com.syrotro.fishtracing.TestApp.visible
import com.syrotro.fishtracing.TestApp.waitFor
import com.syrotro.fishtracing.model.Box
import com.syrotro.fishtracing.model.Hold
import com.syrotro.fishtracing.model.HoldLocation
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The start job: the app starts from its manifest, Main first, then the launcher activity. */
@RunWith(RobolectricTestRunner::class)
class StartTest : AppTest() {
    @Test
    fun startsWithTheCachedHold() {
        pointAt(null)
        // A 3 by 2 hold gives 6 cells, and depth 2 gives the two depth entries. The cached hold is
        // enough to start without the error overlay, though no controller answers.
        app.holdDao.upsert(Hold(7, "Main hold", columns = 3, rows = 2, depth = 2,
            unavailable = mutableListOf(HoldLocation(3, 2, 1))))

        val started = launch()
        val activity = started.get()
        waitFor("the grid") { activity.findViewById<GridLayout>(R.id.boxGrid).childCount == 6 }

        val holdSpinner = activity.findViewById<Spinner>(R.id.holdSpinner)
        assertEquals("Main hold", holdSpinner.selectedView.findViewById<TextView>(R.id.spinnerText).text)
        val depths = activity.findViewById<Spinner>(R.id.depthSpinner).adapter
        assertEquals(listOf("Depth 1", "Depth 2"), (0 until depths.count).map { depths.getItem(it) })
        // initialLoadComplete is true on this path and also after the failed start in the next
        // test.
        assertTrue(activity.initialLoadComplete)
        assertFalse(visible(activity.findViewById(R.id.startupErrorOverlay)))

        // Recreated, as on turning the device, it shows the hold again and its menu still opens.
        val again = started.recreate().get()
        waitFor("the grid again") { again.findViewById<GridLayout>(R.id.boxGrid).childCount == 6 }
        // A hold view made anew on the same fragment is drawn again.
        val fragments = again.supportFragmentManager
        // Detaching and attaching with commitNow destroys and rebuilds the fragment's view at
        // once, so the grid must be filled again on the new view.
        val hold = fragments.findFragmentByTag("HOLD_FRAGMENT")!!
        fragments.beginTransaction().detach(hold).commitNow()
        fragments.beginTransaction().attach(hold).commitNow()
        waitFor("the new grid") { again.findViewById<GridLayout>(R.id.boxGrid).childCount == 6 }
        // The action menu still opens on the recreated activity.
        again.findViewById<View>(R.id.actionMenuButton).performClick()
        idle()
        assertTrue(again.findViewById<View>(R.id.menuGrid).isShown)
    }

    @Test
    fun showsTheErrorOverlayWithNoHoldsAndNoController() {
        pointAt(null)
        // With Wi-Fi on, no cached hold and no controller, the overlay shows the unreachable
        // message that names host 127.0.0.1.
        TestApp.wifi(true)

        val activity = launch().get()
        waitFor("the overlay") { visible(activity.findViewById(R.id.startupErrorOverlay)) }

        assertEquals("The BleuBox at 127.0.0.1 cannot be reached.",
            activity.findViewById<TextView>(R.id.errorMessage).text.toString())
        assertTrue(activity.initialLoadComplete)
    }

    @Test
    fun syncsHoldsAndBoxesFromTheControllerWithNoCachedHolds() {
        stub.holds(Box(time = 100, hold = 1, column = 2, row = 1, depth = 1, code = "B1", species = "COD", weight = 12345))
        pointAt(stub)

        val activity = launch().get()
        // The holds come from stub: two named holds, the first with 12 cells and position 4,3
        // unavailable. The pulled box of 12345 g shows as "12.3".
        waitFor("the grid") { activity.findViewById<GridLayout>(R.id.boxGrid).childCount == 12 }
        waitFor("the box") { text(cell(activity, 2, 1), R.id.faoText) == "COD" }

        assertEquals(listOf("Fore hold", "Aft hold"), app.holdDao.getAll().map { it.name })
        assertEquals("12.3", text(cell(activity, 2, 1), R.id.weightText))
        assertTrue(visible(cell(activity, 4, 3).findViewById(R.id.unavailableOverlay)))
    }
}
