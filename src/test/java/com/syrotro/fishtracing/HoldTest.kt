/*
 * These tests cover the hold grid, position selection, weighings from the scale, and placing,
 * unloading and removing boxes. @Before readies Bluetooth and points the app at stub, and open()
 * launches and waits for the grid and the start-up sync. Helpers read results from the screen:
 * cell texts, CellDrawable flags, and the private fillPaint colour read through reflection and
 * compared with getFaoColor. Stored boxes are read back by code from boxDao, and stub's copies
 * through stamp.
 */
package com.syrotro.fishtracing

import android.widget.Spinner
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
import com.syrotro.fishtracing.util.getFaoColor
import com.syrotro.fishtracing.view.CellDrawable
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.long
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

/** The hold grid, positions, the scale and placing, unloading and removing boxes. */
@RunWith(RobolectricTestRunner::class)
class HoldTest : AppTest() {
    /**
     * Assigned only in open(), so model, footer and cell helpers throw if a test uses them before
     * calling it.
     */
    private lateinit var activity: MainActivity

    @Before
    fun start() {
        bluetoothReady()
        pointAt(stub)
    }

    private fun open() {
        activity = launch().get()
        // Twelve cells is the grid of the first hold that stub serves, as StartTest also checks.
        // Waiting for the sync to end keeps pulled boxes from landing after the assertions.
        waitFor("the grid") { activity.findViewById<android.widget.GridLayout>(R.id.boxGrid).childCount == 12 }
        waitFor("the start-up sync") { model.isSyncing.value == false }
    }

    /**
     * A getter, so it always reads the model of the activity most recently opened.
     */
    private val model get() = activity.holdViewModel

    private fun footer(id: Int) = text(activity.window.decorView, id)

    /**
     * The cast fails the test if the cell background is not a CellDrawable.
     */
    private fun background(column: Int, row: Int) = cell(activity, column, row).background as CellDrawable

    /**
     * Reads the private fillPaint field by name, so renaming that field in CellDrawable breaks
     * this helper.
     */
    private fun color(drawable: CellDrawable) =
        (CellDrawable::class.java.getDeclaredField("fillPaint").apply { isAccessible = true }
            .get(drawable) as android.graphics.Paint).color

    /** Taps the cell and scans the box code, with a weighing queued for fish boxes. */
    private fun place(column: Int, row: Int, code: String) {
        cell(activity, column, row).performClick()
        idle()
        scan(code)
    }

    private fun stored(code: String) = app.boxDao.getAllByCode(code)

    /** A field of the box with this code as the stand-in holds it. */
    private fun stamp(code: String, field: String) = synchronized(stub.boxes) {
        // single() fails if the code is missing or appears twice, and !! fails if the field is
        // absent.
        stub.boxes.values.single { it["code"]!!.jsonPrimitive.content == code }[field]!!.jsonPrimitive.long
    }

    @Test
    fun chooseHoldAndDepth() {
        // All four boxes are in hold 2. D2a and D2b share column 2, row 1, depth 2, and only D2a
        // is below minimum size. I1 is an ice box.
        stub.holds(Box(time = 1, hold = 2, column = 1, row = 1, depth = 1, code = "D1", species = "COD", weight = 5000))
        stub.holds(Box(time = 2, hold = 2, column = 2, row = 1, depth = 2, code = "D2a", species = "HAD", weight = 3000, legalCatchSize = false))
        stub.holds(Box(time = 3, hold = 2, column = 2, row = 1, depth = 2, code = "D2b", species = "HAD", weight = 2000))
        stub.holds(Box(time = 4, hold = 2, column = 3, row = 1, depth = 2, code = "I1", species = "000"))
        open()
        // Before switching holds, the first hold is shown, and its position 4,3 is marked
        // unavailable.
        assertTrue(visible(cell(activity, 4, 3).findViewById(R.id.unavailableOverlay)))

        // Index 1 picks the second hold. Its grid has 6 cells, and at depth 1 cell 2,1 is blank
        // because its boxes lie at depth 2.
        activity.findViewById<Spinner>(R.id.holdSpinner).setSelection(1)
        waitFor("hold 2") { text(cell(activity, 1, 1), R.id.faoText) == "COD" }
        assertEquals(6, activity.findViewById<android.widget.GridLayout>(R.id.boxGrid).childCount)
        assertEquals("", text(cell(activity, 2, 1), R.id.faoText))

        activity.findViewById<Spinner>(R.id.depthSpinner).setSelection(1)
        waitFor("depth 2") { text(cell(activity, 2, 1), R.id.faoText) == "HAD" }
        assertEquals("", text(cell(activity, 1, 1), R.id.faoText))
        // The two HAD boxes in one position add up: 3000 + 2000 = 5000 g, shown as "5.0".
        assertEquals("5.0", text(cell(activity, 2, 1), R.id.weightText))
        // Both flags appear because one box in the cell, D2a, has legalCatchSize false.
        assertTrue(flag(background(2, 1), "showBottomStripe"))
        assertTrue(flag(background(2, 1), "chipTopLeft"))
        assertTrue(visible(cell(activity, 3, 1).findViewById(R.id.iceOverlay)))
        assertEquals(getFaoColor("000"), color(background(3, 1)))
    }

    @Test
    fun selectPositionByTapOrScan() {
        open()
        // A tap selects the cell and fills it with the "+++" colour. Tapping the same cell again
        // clears the selection back to 0,0 and the "---" colour.
        cell(activity, 2, 1).performClick()
        idle()
        assertEquals(2 to 1, model.selectedColumn.value to model.selectedRow.value)
        assertEquals(getFaoColor("+++"), color(background(2, 1)))

        cell(activity, 2, 1).performClick()
        idle()
        assertEquals(0 to 0, model.selectedColumn.value to model.selectedRow.value)
        assertEquals(getFaoColor("---"), color(background(2, 1)))

        // With a weighing queued, scanning C3 and then R2 sets the column and then the row.
        weigh("COD", 1000)
        scan("C3")
        scan("R2")
        assertEquals(3 to 2, model.selectedColumn.value to model.selectedRow.value)
    }

    @Test
    fun weighingsFromTheScale() {
        open()
        weigh("COD", 12345)
        // The second packet is identical, so it is not queued again: one waiting.
        weigh("COD", 12345)
        assertEquals("1 waiting", footer(R.id.weighingQueueSize))
        assertEquals("COD 12.3kg", footer(R.id.firstWeighingOut))

        // The footer shows the oldest weighing as first out and the newest as last in. 800 g shows
        // as "0.8kg" and 12345 g as "12.3kg".
        weigh("HAD", 800)
        assertEquals("2 waiting", footer(R.id.weighingQueueSize))
        assertEquals("COD 12.3kg", footer(R.id.firstWeighingOut))
        assertEquals("HAD 0.8kg", footer(R.id.lastWeighingIn))
        assertEquals(listOf(12345, 800), model.weighings.value!!.map { it.weight })

        // A cleared packet that the scale repeats is not queued again; a new one is.
        model.clearWeighings()
        weigh("HAD", 800)
        assertEquals("0 waiting", footer(R.id.weighingQueueSize))
        // This COD packet was seen before the clear, but it differs from the HAD packet repeated
        // just before it, so it is queued.
        weigh("COD", 12345)
        assertEquals("1 waiting", footer(R.id.weighingQueueSize))

        // An advertisement with no manufacturer data queues nothing.
        TestApp.advertise(byteArrayOf())
        assertEquals("1 waiting", footer(R.id.weighingQueueSize))
    }

    @Test
    fun placeFishBox() {
        open()
        weigh("COD", 12345)
        place(1, 1, "BOX1")

        // The box takes the selected hold, column, row and depth, plus the species and weight of
        // the weighing, and the weighing leaves the queue.
        val box = stored("BOX1").single()
        assertEquals(listOf(1, 1, 1, 1), listOf(box.hold, box.column, box.row, box.depth))
        assertEquals("COD" to 12345, box.species to box.weight)
        assertEquals("0 waiting", footer(R.id.weighingQueueSize))
        assertEquals("COD", text(cell(activity, 1, 1), R.id.faoText))
        // The box reaches stub under the string form of its id.
        waitFor("the post") { synchronized(stub.boxes) { stub.boxes.containsKey(box.id.toString()) } }

        // A second box in the same row sets the direction, so the selection moves on.
        weigh("COD", 11000)
        place(2, 1, "BOX2")
        assertEquals(3 to 1, model.selectedColumn.value to model.selectedRow.value)

        // Past the last column the selection is cleared.
        weigh("COD", 10000)
        // No cell is tapped: BOX3 goes to 3,1, where the selection had moved. BOX4 then fills
        // column 4, the last one, and after that the selection is cleared.
        scan("BOX3")
        weigh("COD", 9000)
        scan("BOX4")
        assertEquals(4, stored("BOX4").single().column)
        assertEquals(0 to 0, model.selectedColumn.value to model.selectedRow.value)
    }

    @Test
    fun placementRefusals() {
        open()
        // tap idles after each click, so the selection toggle has been applied before the next
        // scan.
        fun tap(column: Int, row: Int) = cell(activity, column, row).performClick().also { idle() }
        fun refused(message: Int, code: String, vararg args: Any) {
            assertEquals(app.getString(message, *args), ShadowToast.getTextOfLatestToast())
            assertTrue(stored(code).isEmpty())
        }

        weigh("COD", 2000)
        tap(1, 1)
        // After the tap, R1 is read as a row scan, not a box code. The toast is
        // error_no_code_scanned and nothing named R1 is stored.
        scan("R1")
        refused(R.string.error_no_code_scanned, "R1")

        // The second tap on 1,1 clears the selection again, so X2 has no position to go to.
        tap(1, 1)
        scan("X2")
        refused(R.string.error_must_select_position, "X2")

        // Row 2 in column 1 has nothing in row 1 beneath it, so the box would float.
        tap(1, 2)
        scan("X3")
        refused(R.string.error_cannot_place_floating_box, "X3")

        // COD1 is placed at 1,1. A HAD weighing aimed at that same position is then refused for
        // mixing species.
        tap(1, 1)
        scan("COD1")
        assertEquals(1, stored("COD1").size)
        weigh("HAD", 3000)
        tap(1, 1)
        scan("X4")
        refused(R.string.error_cannot_mix_species, "X4")

        // The queue is cleared so the COD weighing comes next. COD1 is already placed, so scanning
        // it again at 2,1 is refused and it stays a single box.
        model.clearWeighings()
        weigh("COD", 4000)
        tap(2, 1)
        scan("COD1")
        assertEquals(app.getString(R.string.error_box_already_positioned), ShadowToast.getTextOfLatestToast())
        assertEquals(1, stored("COD1").size)

        model.clearWeighings()
        // A lowercase species code is refused, and the message names the code.
        weigh("co1", 1000)
        scan("X5")
        refused(R.string.error_invalid_species, "X5", "co1")
    }

    @Test
    fun placeIceBox() {
        open()
        // In ice mode no weighing is needed: the placed box gets SPECIES_ICE, the cell shows the
        // ice overlay and the mode label reads ICE.
        menu(activity, R.string.place_ice_boxes)
        idle()
        place(2, 1, "ICE1")

        assertEquals(Box.SPECIES_ICE, stored("ICE1").single().species)
        assertTrue(visible(cell(activity, 2, 1).findViewById(R.id.iceOverlay)))
        assertEquals("ICE", footer(R.id.modeLabel))
    }

    @Test
    fun unloadAndRemoveBoxes() {
        // H2 lies in hold 2, so it is not on screen while the unload and remove scans run in hold
        // 1.
        stub.holds(Box(time = 1, hold = 1, column = 1, row = 1, depth = 1, code = "U1", species = "COD", weight = 5000))
        stub.holds(Box(time = 2, hold = 1, column = 2, row = 1, depth = 1, code = "R1X", species = "COD", weight = 5000))
        stub.holds(Box(time = 3, hold = 2, column = 1, row = 1, depth = 1, code = "H2", species = "COD", weight = 5000))
        open()
        waitFor("the boxes") { text(cell(activity, 2, 1), R.id.faoText) == "COD" }

        // Unload mode empties the cell and stamps unloaded on stub. Remove mode stamps deleted
        // instead and leaves unloaded at 0.
        menu(activity, R.string.unload_boxes)
        idle()
        scan("U1")
        assertEquals("", text(cell(activity, 1, 1), R.id.faoText))
        waitFor("the unload stamp") { stamp("U1", "unloaded") > 0 }

        menu(activity, R.string.remove_boxes)
        idle()
        scan("R1X")
        assertEquals("", text(cell(activity, 2, 1), R.id.faoText))
        waitFor("the delete stamp") { stamp("R1X", "deleted") > 0 }
        assertEquals(0L, stamp("R1X", "unloaded"))
    }

    @Test
    fun unloadAllBoxesInHoldUnloadsTheSelectedHoldOnly() {
        stub.holds(Box(time = 1, hold = 1, column = 1, row = 1, depth = 1, code = "A", species = "COD"))
        stub.holds(Box(time = 2, hold = 2, column = 1, row = 1, depth = 1, code = "B", species = "COD"))
        open()

        // Only hold 1, the one selected at start, is unloaded. B in hold 2 keeps unloaded at 0
        // both on stub and locally, and no hold 1 box remains in the model.
        model.unloadAllBoxesInHold()
        waitFor("the unload stamp") { stamp("A", "unloaded") > 0 }
        assertEquals(0L, stamp("B", "unloaded"))
        assertEquals(0L, stored("B").single().unloaded)
        assertFalse(model.boxes.value!!.any { it.hold == 1 })
    }
}
