/*
 * These tests check the data rules with no activity: storage round trips through app.boxDao and
 * app.holdDao, the placement checks of app.boxController, sync and paging against stub, and the
 * JSON form of Box. @Before points the app at nothing, so only tests that call pointAt(stub) reach
 * a controller. box() builds a COD box of 1000 g in hold 1, depth 1, at the given column and row.
 */
package com.syrotro.fishtracing

import com.syrotro.fishtracing.TestApp.app
import com.syrotro.fishtracing.TestApp.holds
import com.syrotro.fishtracing.TestApp.pointAt
import com.syrotro.fishtracing.model.Box
import com.syrotro.fishtracing.model.Hold
import com.syrotro.fishtracing.model.HoldLocation
import java.util.UUID
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.boolean
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The rules under the jobs: storage, placement checks, synchronisation and the wire format. */
@RunWith(RobolectricTestRunner::class)
class RulesTest : AppTest() {
    private val boxes get() = app.boxController

    @Before
    fun point() = pointAt(null)

    private fun box(column: Int, row: Int, code: String, species: String = "COD") =
        Box(time = 1, hold = 1, column = column, row = row, depth = 1, code = code, species = species, weight = 1000)

    @Test
    fun boxesAndHoldsSurviveTheDatabase() {
        // Every field is set through the positional constructor, so a column the DAO drops or
        // misreads breaks the equality check.
        val box = Box(UUID.randomUUID(), 99, 2, 3, 4, 1, "C", "HAD", 1234, "m", null, 5.5f, 3, true,
            Box.SyncState.SYNCED_BLEUBOX, 0, 7, false)
        assertTrue(app.boxDao.upsert(box))
        assertEquals(listOf(box), app.boxDao.getAll())

        // The hold is upserted once, changed, and upserted again through the list overload. getAll
        // returns a single hold equal to the changed one, so an upsert with the same id replaces
        // the stored row.
        val hold = Hold(3, "H", 2, 2, 2, mutableListOf(HoldLocation(1, 2, 2), HoldLocation(2, 2, 2)))
        assertTrue(app.holdDao.upsert(hold))
        hold.unavailable = mutableListOf(HoldLocation(2, 1, 1))
        assertTrue(app.holdDao.upsert(mutableListOf(hold)))
        assertEquals(listOf(hold), app.holdDao.getAll())
    }

    @Test
    fun unloadingAndPullingKeepWhatMustStay() {
        val unsynced = box(1, 1, "U")
        val synced = box(2, 1, "S").apply { syncState = Box.SyncState.SYNCED_BLEUBOX }
        val deleted = box(3, 1, "D").apply { deleted = 5 }
        val otherHold = box(1, 1, "O").apply { hold = 2 }
        listOf(unsynced, synced, deleted, otherHold).forEach { app.boxDao.upsert(it) }

        // U and S in hold 1 get an unloaded stamp. D stays at 0 because it is deleted, and O stays
        // at 0 because it is in hold 2.
        app.boxDao.markAllInHoldAsUnloaded(1)
        val unloaded = app.boxDao.getAll().associate { it.code to it.unloaded }
        assertTrue(unloaded["U"]!! > 0 && unloaded["S"]!! > 0)
        assertEquals(0L, unloaded["D"])
        assertEquals(0L, unloaded["O"])

        // deleteSynced removes only S, the SYNCED_BLEUBOX box. The unsynced, deleted and
        // other-hold boxes remain.
        app.boxDao.deleteSynced()
        assertEquals(setOf("U", "D", "O"), app.boxDao.getAll().map { it.code }.toSet())
    }

    @Test
    fun placementChecks() {
        // A 3 by 3 hold with position column 2, row 1, depth 1 unavailable. The calls below take
        // the hold, column, row and depth in that order.
        val hold = Hold(1, columns = 3, rows = 3, unavailable = mutableListOf(HoldLocation(2, 1, 1)))
        // Row 1 always counts as supported. Row 2 above an empty row 1 does not, but row 2 above
        // the unavailable position does. A column past the third is not available.
        assertTrue(boxes.hasBoxBelow(1, 1, 1, 1, hold))
        assertFalse(boxes.hasBoxBelow(1, 1, 2, 1, hold))
        assertTrue(boxes.hasBoxBelow(1, 2, 2, 1, hold))
        assertFalse(hold.isAvailable(2, 1, 1))
        assertFalse(hold.isAvailable(4, 1, 1))

        // An unloaded box counts for none of the checks: there is no support, the position is not
        // occupied, HAD does not mix, and its code is free elsewhere.
        app.boxDao.upsert(box(1, 1, "A").apply { unloaded = 9 })
        assertFalse(boxes.hasBoxBelow(1, 1, 2, 1, hold))
        assertFalse(boxes.isPositionOccupied(1, 1, 1, 1))
        assertTrue(boxes.boxesAreOfSpecies("HAD", 1, 1, 1, 1))
        assertTrue(boxes.boxCodeMatchesOthers("A", 1, 3, 1, 1))

        // With B in place and not unloaded, 1,2 has support and 1,1 is occupied by COD, so HAD
        // would mix. Code B matches only at its own position.
        app.boxDao.upsert(box(1, 1, "B"))
        assertTrue(boxes.hasBoxBelow(1, 1, 2, 1, hold))
        assertTrue(boxes.isPositionOccupied(1, 1, 1, 1))
        assertFalse(boxes.boxesAreOfSpecies("HAD", 1, 1, 1, 1))
        assertTrue(boxes.boxCodeMatchesOthers("B", 1, 1, 1, 1))
        assertFalse(boxes.boxCodeMatchesOthers("B", 1, 3, 1, 1))
    }

    @Test
    fun pushingUnloadedBoxesPatchesKnownOnesAndKeepsTheRest() = runBlocking {
        pointAt(stub)
        val known = box(1, 1, "K").apply { syncState = Box.SyncState.SYNCED_BLEUBOX }
        stub.holds(known)
        val unknown = box(2, 1, "N").apply { syncState = Box.SyncState.SYNCED_BLEUBOX }
        listOf(known, unknown).forEach { app.boxDao.upsert(it) }
        app.boxDao.markAsUnloadedByCode("K")
        app.boxDao.markAsUnloadedByCode("N")

        // K exists on stub, so its unloaded stamp is patched there and the local copy is dropped.
        // N is not on stub and stays local.
        boxes.syncLocalWithBleuBox()

        assertTrue(stub.boxes[known.id.toString()]!!["unloaded"]!!.jsonPrimitive.content.toLong() > 0)
        assertEquals(listOf("N"), app.boxDao.getAll().map { it.code })
    }

    @Test
    fun pagingStopsAtAShortPageAndFailsOnAnError() = runBlocking {
        pointAt(stub)
        // Each box gets a distinct time, 10 to 34, and the call returns all 25.
        repeat(25) { stub.holds(box(1, 1, "P$it").apply { time = 10L + it }) }
        assertEquals(25, boxes.bleuBoxGetAllBoxes().getOrThrow().size)

        pointAt(null)
        // With no controller the call returns a failed Result instead of throwing.
        assertTrue(boxes.bleuBoxGetAllBoxes().isFailure)
    }

    @Test
    fun boxesTravelAsTheControllerExpects() {
        val box = box(1, 1, "J").apply { syncState = Box.SyncState.SYNCED_CLOUD }
        val json = Json { encodeDefaults = true }
        // encodeDefaults makes every field appear. SYNCED_CLOUD is sent as the boolean true.
        val sent = json.encodeToJsonElement(Box.serializer(), box).jsonObject
        assertEquals(box.id.toString(), sent["id"]!!.jsonPrimitive.content)
        assertTrue(sent["syncState"]!!.jsonPrimitive.boolean)

        // An UNSYNCED_BLEUBOX box that goes out and comes back decodes as SYNCED_BLEUBOX.
        val unsynced = json.encodeToString(Box.serializer(), box.copy(syncState = Box.SyncState.UNSYNCED_BLEUBOX))
        assertEquals(Box.SyncState.SYNCED_BLEUBOX, json.decodeFromString(Box.serializer(), unsynced).syncState)
    }
}
