/*
 * Keeps boxes in a local database (BoxDao) in step with the BleuBox REST service, using the
 * baseurl, httpClient and json that this class reads but does not declare. Local edits are written
 * to the database first and then pushed on the background scope. syncLocalWithBleuBox pushes
 * unsynced, unloaded and deleted rows, and syncBleuBoxWithLocal pulls every remote page and then
 * rewrites local rows. The placement checks read only the database and ignore boxes whose unloaded
 * or deleted value is nonzero.
 */
package com.syrotro.fishtracing.controller

import android.content.Context
import android.util.Log
import com.syrotro.fishtracing.dao.BoxDao
import com.syrotro.fishtracing.model.Box
import com.syrotro.fishtracing.model.Box.SyncState
import com.syrotro.fishtracing.model.Hold
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

class BoxController(context: Context, private val boxDao: BoxDao) : Controller(context) {
  companion object {
    /**
     * Page size for both paging loops; a page holding fewer than 25 boxes is taken as the last
     * one.
     */
    const val BOXES_PER_PAGE = 25
  }

  /**
   * SupervisorJob keeps one failed background push from cancelling the other launched jobs, and
   * Dispatchers.IO suits the blocking execute calls.
   */
  protected val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

  /**
   * Callback invoked after a box has been synced to BleuBox.
   */
  var onBoxSynced: (() -> Unit)? = null

  /**
   * Fetches one page with a blocking GET. A non-2xx status becomes a failure carrying the code,
   * and any thrown exception is logged and returned as a failure rather than rethrown.
   */
  suspend fun bleuBoxGetBoxes(since: Long, amount: Int = 10): Result<List<Box>> = withContext(Dispatchers.IO) {
      try {
      val request = Request.Builder()
        .url("$baseurl/api/v1/boxes?since=$since&amount=$amount")
        .build()

      httpClient.newCall(request).execute().use { response ->
        if (!response.isSuccessful) {
          return@withContext Result.failure(Exception("HTTP error ${response.code}"))
        } else {
          val responseData = response.body.string()
          // A body that does not decode as a list of Box throws here and ends up in the catch
          // below.
          val boxes = json.decodeFromString<MutableList<Box>>(responseData)
          return@withContext Result.success(boxes)
        }
      }
    } catch (e: Exception) {
      Log.e("BOX CONTROLLER", "Could not retrieve page of $amount boxes since $since", e)
      return@withContext Result.failure(e)
    }
  }

  /**
   * Collects every page, or returns the first page's failure and discards the pages already
   * gathered.
   */
  suspend fun bleuBoxGetAllBoxes(): Result<List<Box>> = withContext(Dispatchers.IO) {
    val allBoxes = mutableListOf<Box>()
    var since = 0L
    while (true) {
      val result = bleuBoxGetBoxes(since, BOXES_PER_PAGE)
      if (result.isFailure) {
        return@withContext result
      }
      val boxes = result.getOrNull() ?: return@withContext Result.success(allBoxes.toList())
      Log.i("BOX CONTROLLER", "Got page $boxes")
      if (boxes.isEmpty()) break
      // The next cursor is the largest time in this page, so a page with times 100, 250 and 180
      // makes the next request use since=250.
      since = boxes.maxBy { it.time }.time
      allBoxes.addAll(boxes)
      if (boxes.size != BOXES_PER_PAGE) break
    }
    return@withContext Result.success(allBoxes.toList())
  }

  /**
   * POSTs the whole serialized box to its id path; success is only ever true, and every error
   * comes back as a failure.
   */
  suspend fun bleuBoxAddBox(box: Box): Result<Boolean> {
    return withContext(Dispatchers.IO) {
      try {
        val payload = json.encodeToString(box)
        Log.d("BOX_CTRL", "bleuBoxAddBox: POST ${box.id} legalCatchSize=${box.legalCatchSize} body=$payload")
        val mediaType = "application/json; charset=utf-8".toMediaType()
        val requestBody = payload.toRequestBody(mediaType)
        val request = Request.Builder()
            .url("$baseurl/api/v1/boxes/${box.id}")
            .post(requestBody)
            .build()

        httpClient.newCall(request).execute().use { response ->
            Log.d("BOX_CTRL", "bleuBoxAddBox response ${response.code} for ${box.id}")
            if (!response.isSuccessful) {
                return@withContext Result.failure(Exception("HTTP error ${response.code}"))
            }
            return@withContext Result.success(true)
        }
      } catch (e: Exception) {
        return@withContext Result.failure(e)
      }
    }
  }

  suspend fun bleuBoxPatchBox(box: Box): Result<Boolean> {
    return withContext(Dispatchers.IO) {
      try {
        // Only id and legalCatchSize are sent, so other changed fields reach the server only
        // through a later POST.
        val payload = """
                {
                    "id":"${box.id}",
                    "legalCatchSize":${box.legalCatchSize}
                }
            """.trimIndent()
        val mediaType = "application/json; charset=utf-8".toMediaType()
        val requestBody = payload.toRequestBody(mediaType)
        val request = Request.Builder()
            .url("$baseurl/api/v1/boxes/${box.id}")
            .patch(requestBody)
            .build()

        httpClient.newCall(request).execute().use { response ->
            Log.d("BOX_CTRL", "bleuBoxPatchBox response ${response.code} for ${box.id}")
            if (!response.isSuccessful) {
                return@withContext Result.failure(Exception("HTTP error ${response.code}"))
            }
            return@withContext Result.success(true)
        }
      } catch (e: Exception) {
        return@withContext Result.failure(e)
      }
    }
  }

  /**
   * PATCHes just the deleted and unloaded values of the box.
   */
  suspend fun bleuBoxUnloadDelete(box: Box): Result<Boolean> = withContext(Dispatchers.IO) {
      Log.d("BOX CONTROLLER", "Unloading/Deleting box $box from BleuBox");
      try {
          val payload = """
                {
                    "id":"${box.id}",
                    "deleted":${box.deleted},
                    "unloaded":${box.unloaded}
                }
            """.trimIndent()
      val mediaType = "application/json; charset=utf-8".toMediaType()
      val requestBody = payload.toRequestBody(mediaType)
      val request = Request.Builder()
        .url("$baseurl/api/v1/boxes/${box.id}")
        .patch(requestBody)
        .build()

      httpClient.newCall(request).execute().use { response ->
          if (!response.isSuccessful) {
              return@withContext Result.failure(Exception("HTTP error ${response.code}"))
          }

          return@withContext Result.success(true)
      }
    } catch (e: Exception) {
      return@withContext Result.failure(e)
    }
  }

  /**
   * Makes up to three passes over all local rows. A pass is repeated only when an unload or delete
   * PATCH fails, so failed POSTs of unsynced boxes stay unsynced until a later call. Any
   * exception, such as one from the DAO, ends every remaining pass and is only logged.
   */
  suspend fun syncLocalWithBleuBox() {
    // Sync box states
    try {
      var attempt = 0
      while (attempt < 3) {
        var incompleteSync = false
        val boxes = boxDao.getAll()
        for (box in boxes) {
          if (box.syncState == SyncState.UNSYNCED_BLEUBOX) {
            val result = bleuBoxAddBox(box)
            if (result.isSuccess) {
              box.syncState = SyncState.SYNCED_BLEUBOX
              // A box that was already unloaded or deleted is removed after its POST, without a
              // separate PATCH.
              if (box.deleted > 0L || box.unloaded > 0L) {
                boxDao.deleteById(box.id)
                Log.i("BOX CONTROLLER", "Synced box $box with BlueBox and removed from db")
              } else {
                boxDao.upsert(box)
                Log.i("BOX CONTROLLER", "Synced box $box with BlueBox")
              }
              onBoxSynced?.invoke()
            }
          } else if (box.deleted > 0L || box.unloaded > 0L) {
            // This branch covers flagged boxes that are not UNSYNCED_BLEUBOX; the row stays until
            // the PATCH succeeds.
            val result = bleuBoxUnloadDelete(box)
            if (result.isSuccess) {
              boxDao.deleteById(box.id)
              Log.i("BOX CONTROLLER", "Patched box $box in BlueBox and removed from db")
            } else {
              incompleteSync = true
            }
          }
        }
        // On a clean pass it stops; otherwise it refetches rows, so boxes removed in the failed
        // pass are not sent again.
        if (!incompleteSync) break
        attempt++
        Log.w("BOX CONTROLLER", "Sync attempt $attempt incomplete, retrying")
      }
    } catch (e: Exception) {
      Log.w("BOX CONTROLLER", "Could not sync local boxes with BleuBox", e)
    }
  }

  /**
   * Pull all boxes from BleuBox and replace the synced boxes in the local database with them.
   * Calls [onPageSynced] after each page is fetched from BleuBox.
   * Throws if fetching a page fails.
   */
  suspend fun syncBleuBoxWithLocal(onPageSynced: (suspend () -> Unit)? = null) {
    val allBoxes = mutableListOf<Box>()
    var since = 0L
    while (true) {
      val result = bleuBoxGetBoxes(since, BOXES_PER_PAGE)
      // getOrThrow rethrows the page error, so no local row is touched unless every page was
      // fetched.
      val boxes = result.getOrThrow()
      if (boxes.isEmpty()) break
      // The page is known to be non-empty here, so the cursor always advances to the page's
      // largest time.
      boxes.maxByOrNull { it.time }?.let { since = it.time }
      allBoxes.addAll(boxes)
      Log.i("BOX CONTROLLER", "Fetched page of ${boxes.size} boxes from BleuBox")
      onPageSynced?.invoke()
      if (boxes.size != BOXES_PER_PAGE) break
    }

    withContext(Dispatchers.IO) {
        // deleteSynced runs before the upserts, so the fetched boxes are not removed by it.
        boxDao.deleteSynced()
        for (box in allBoxes) {
            boxDao.upsert(box)
        }
    }

    Log.i("BOX CONTROLLER", "Replaced local DB with ${allBoxes.size} boxes from BleuBox")
  }

  /**
   * Check whether a box can be placed at (column, row, depth) in hold given the local database.
   * Row 1 and below always allow placement. Higher rows require a box in the same (column, depth)
   * at row-1, unless the hold grid marks the position below as unavailable.
   */
  fun hasBoxBelow(hold: Int, column: Int, row: Int, depth: Int, holdObj: Hold? = null): Boolean {
    // Rows 1 and below count as resting on the floor, so a box at row 1 needs no support.
    if (row <= 1) return true
    // A cell the hold marks as unavailable below counts as support, so boxes can sit above gaps in
    // the grid.
    if (holdObj != null && !holdObj.isAvailable(column, row - 1, depth))
      return true
    // Only boxes with zero unloaded and zero deleted count as support.
    val boxesDown = boxDao.getAllOnPosition(hold, column, row - 1, depth)
        .filter { it.unloaded.toInt() == 0 && it.deleted.toInt() == 0 }
    return boxesDown.isNotEmpty()
  }

  /**
   * Check whether all boxes at the given position have the given species.
   * An empty position accepts any species.
   */
  fun boxesAreOfSpecies(species: String, hold: Int, column: Int, row: Int, depth: Int): Boolean {
    val boxesAtPos = boxDao.getAllOnPosition(hold, column, row, depth)
    // Unloaded or deleted boxes are skipped, so a position holding only such boxes also accepts
    // any species.
    if (boxesAtPos.isEmpty()) return true
    for (b in boxesAtPos) {
      if (b.unloaded > 0L || b.deleted > 0L)
        continue
      if (b.species != species)
        return false
    }
    return true
  }

  /**
   * Check whether the given code hasn't been used yet in boxes different to the one in the given
   * position.
   */
  fun boxCodeMatchesOthers(code: String, hold: Int, column: Int, row: Int, depth: Int): Boolean {
    // True when the code is unused, or when every active box with it sits at exactly this
    // position. For example, an active box with this code at column 2, checked for column 3, gives
    // false.
    val boxes = boxDao.getAllByCode(code)
    if (boxes.isEmpty()) return true
    else {
      for (b in boxes) {
        if (b.unloaded > 0L || b.deleted > 0L)
          continue
        if (b.hold != hold || b.column != column || b.row != row || b.depth != depth)
          return false
      }
    }
    return true
  }

  /**
   * Occupied means at least one box here still has zero unloaded and zero deleted.
   */
  fun isPositionOccupied(hold: Int, column: Int, row: Int, depth: Int): Boolean {
    val boxesAtPos = boxDao.getAllOnPosition(hold, column, row, depth)
    if (boxesAtPos.isEmpty()) return false
    for (b in boxesAtPos) if (b.unloaded == 0L && b.deleted == 0L) return true
    return false
  }

  /** Update an existing box: write to local DB immediately and patch BleuBox in background. */
  fun updateBox(box: Box): Boolean {
      // A failed local write returns false and sends nothing to the server.
      if (!boxDao.upsert(box)) return false
      // Returns true before the PATCH finishes. The same box object is then changed from the IO
      // thread and written again, and onBoxSynced runs on that thread.
      scope.launch {
          val result = bleuBoxPatchBox(box)
          if (result.isSuccess) {
              // On failure syncState keeps whatever value the caller set.
              box.syncState = SyncState.SYNCED_BLEUBOX
              boxDao.upsert(box)
              onBoxSynced?.invoke()
          }
      }
      return true
  }

  /** Place a new box: write to local DB immediately and add it to BleuBox in background. */
  fun placeBox(box: Box): Boolean {
      // Same order as updateBox, but the full box is POSTed instead of PATCHed.
      if (!boxDao.upsert(box)) return false
      scope.launch {
          val result = bleuBoxAddBox(box)
          if (result.isSuccess) {
              box.syncState = SyncState.SYNCED_BLEUBOX
              boxDao.upsert(box)
              onBoxSynced?.invoke()
          }
      }
      return true
  }

  fun unloadBoxes(code: String): Boolean {
      // Marks every box with this code locally, then runs a full sync in the background to push
      // those marks.
      if (!boxDao.markAsUnloadedByCode(code)) return false
      scope.launch { syncLocalWithBleuBox() }
      return true
  }

  fun unloadAllBoxes(hold: Int): Boolean {
      // Marks every box in the hold as unloaded, then pushes the changes through the same
      // background sync.
      if (!boxDao.markAllInHoldAsUnloaded(hold)) return false
      scope.launch { syncLocalWithBleuBox() }
      return true
  }

  fun deleteBoxes(code: String): Boolean {
      // Deletion is a local mark; rows are removed only after the server accepts the change during
      // sync.
      if (!boxDao.markAsDeletedByCode(code)) return false
      scope.launch { syncLocalWithBleuBox() }
      return true
  }
}
