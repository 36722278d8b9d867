package com.syrotro.fishtracing.viewmodel

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.syrotro.fishtracing.Main
import com.syrotro.fishtracing.R
import com.syrotro.fishtracing.controller.BoxController
import com.syrotro.fishtracing.controller.Controller
import com.syrotro.fishtracing.controller.HoldController
import com.syrotro.fishtracing.controller.WeighingController
import com.syrotro.fishtracing.dao.BoxDao
import com.syrotro.fishtracing.dao.HoldDao
import com.syrotro.fishtracing.logic.ScanLogic
import com.syrotro.fishtracing.model.Box
import com.syrotro.fishtracing.model.Hold
import com.syrotro.fishtracing.model.Weighing
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.concurrent.atomic.AtomicInteger
import kotlin.collections.ArrayDeque
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * View model for state independence in model-view-viewmodel architecture
 *
 * @param context The application context, containing the application root for resource lookups
 * @param holdDao The DAO to access the holds table in the database
 * @param boxDao The DAO to access the Boxes table in the database
 * @param boxController controller to interact locally and with BleuBox for Box-objects
 */
class HoldViewModel(
	context: Context,
	internal val holdDao: HoldDao,
	internal val boxDao: BoxDao,
	private val boxController: BoxController
) : ViewModel() {
    private val appContext: Context = context
	private val holdController: HoldController = HoldController(appContext)
	/**
	 * The constructor context must be the Main application itself, or this cast throws.
	 */
	private val weighingController: WeighingController = (appContext as Main).weighingController
	private val scanLogic: ScanLogic = ScanLogic(this, boxController, appContext)
	internal val weighingQueue = ArrayDeque<Weighing>()

	internal val _weighings = MutableLiveData<List<Weighing>>(emptyList())
	val weighings: LiveData<List<Weighing>> = _weighings

	private val _scanAction = MutableLiveData<ScanLogic.Action>(ScanLogic.Action.PLACE_FISH_BOX)
	val scanAction: LiveData<ScanLogic.Action> = _scanAction

	private val _holds = MutableLiveData<List<Hold>>(emptyList())
	val holds: LiveData<List<Hold>> = _holds

	internal val _boxes = MutableLiveData<List<Box>>(emptyList())
	val boxes: LiveData<List<Box>> = _boxes

	private val _selectedHold = MutableLiveData(1)
	val selectedHold: LiveData<Int> = _selectedHold

	private val _selectedColumn = MutableLiveData(0)
	val selectedColumn: LiveData<Int> = _selectedColumn

	private val _selectedRow = MutableLiveData(0)
	val selectedRow: LiveData<Int> = _selectedRow

	private val _selectedDepth = MutableLiveData(1)
	val selectedDepth: LiveData<Int> = _selectedDepth

	private val _scannedCode = MutableLiveData("")
	val scannedCode: LiveData<String> = _scannedCode

	data class SyncError(val message: String, val showIpButton: Boolean)

	private val _syncError = MutableLiveData<SyncError?>(null)
	val syncError: LiveData<SyncError?> = _syncError

	// True while any sync operation (holds or boxes) is in progress.
	private val syncCount = AtomicInteger(0)
	private val _isSyncing = MutableLiveData(false)
	val isSyncing: LiveData<Boolean> = _isSyncing

	// True while at least one box has not yet been confirmed synced to the controller.
	private val _hasUnsyncedBoxes = MutableLiveData(false)
	val hasUnsyncedBoxes: LiveData<Boolean> = _hasUnsyncedBoxes

	// Depth labels for the selected hold, built from the depth text resource
	private val _selectableDepths = MediatorLiveData<List<String>>()
	val selectableDepths: LiveData<List<String>> = _selectableDepths

	// Fires whenever the holds, the selection or the boxes change.
	val holdRefreshTrigger: MediatorLiveData<Unit> = MediatorLiveData<Unit>().apply {
		// Emits Unit so observers re-read the whole state. It only fires while it has an active
		// observer.
		addSource(holds) { value = Unit }
		addSource(selectedHold) { value = Unit }
		addSource(selectedDepth) { value = Unit }
		addSource(selectedRow) { value = Unit }
		addSource(selectedColumn) { value = Unit }
		addSource(boxes) { value = Unit }
	}

	init {
		// The labels depend on both the selection and the hold list, since the holds arrive from
		// the database after construction.
		_selectableDepths.addSource(_selectedHold) {
			updateSelectableDepths(_selectableDepths, context)
		}
		_selectableDepths.addSource(_holds) {
			updateSelectableDepths(_selectableDepths, context)
		}
		// The callback may run off the main thread. Launching in viewModelScope puts the refresh
		// in the model's scope, and the refresh posts its result.
		boxController.onBoxSynced = {
			viewModelScope.launch { refreshUnsyncedStatus() }
		}
		viewModelScope.launch {
			val cachedHolds = withContext(Dispatchers.IO) { holdDao.getAll() }
			Log.i("HOLD VIEW MODEL", "Loaded cached holds")
			_holds.postValue(cachedHolds)
			// selectedHold starts at 1, so this block runs on first load.
			selectedHold.value?.let { holdId ->
				val holdBoxes = withContext(Dispatchers.IO) { boxDao.getAllInHold(holdId) }
				Log.i("HOLD VIEW MODEL", "Loaded boxes $holdBoxes from hold $holdId from database")
				_boxes.postValue(holdBoxes)

				if (cachedHolds.isEmpty()) {
					// Don't have any holds yet, so fetch from controller
					syncHolds()
					syncBoxes()
				} else if (holdBoxes.isEmpty()) {
					syncBoxes()
				}

				refreshUnsyncedStatus()
			}
		}
		// Install the barcode handler
		(appContext.applicationContext as Main).barcodeController
			.setBarcodeHandler(scanLogic::processCodeScan)
		// Install the weighing handler
		(appContext.applicationContext as Main).weighingController
			.setWeighingHandler { w ->
				viewModelScope.launch(Dispatchers.Main) {
					// The queue is a plain ArrayDeque, so every read and write, here and in the
					// weighing methods below, stays on the main thread.
					weighingQueue.addLast(w)
					_weighings.value = weighingQueue.toList()
				}
			}
	}

	internal suspend fun refreshUnsyncedStatus() {
		// Checks every stored box in all holds, not only the selected hold.
		val hasUnsynced = withContext(Dispatchers.IO) { boxDao.getAll().any { it.syncState == Box.SyncState.UNSYNCED_BLEUBOX } }
		_hasUnsyncedBoxes.postValue(hasUnsynced)
	}

	/**
	 * Counts overlapping syncs so isSyncing stays true until the last one ends. For example, holds
	 * and boxes starting together take the count 0→1→2, and the flag only drops once both finish
	 * (2→1→0). Both helpers set .value, so they must run on the main thread.
	 */
	private fun beginSync() {
		if (syncCount.incrementAndGet() == 1) _isSyncing.value = true
	}

	private fun endSync() {
		if (syncCount.decrementAndGet() == 0) _isSyncing.value = false
	}

	// Builds the depth labels from the depth of the selected hold
	private fun updateSelectableDepths(data: MediatorLiveData<List<String>>, context: Context) {
		// A hold with depth 3 gives three labels from R.string.depth with 1, 2 and 3. An unknown
		// hold or a depth of 0 or less gives an empty list.
		val holdId = _selectedHold.value
		val allHolds = _holds.value ?: emptyList()
		val selectedHoldObj = allHolds.firstOrNull { h -> h.id == holdId }
		val depths = if (selectedHoldObj != null && selectedHoldObj.depth > 0) {
			(1..selectedHoldObj.depth).map { i ->
				context.getString(R.string.depth, i)
			}
		} else {
			emptyList()
		}
		data.value = depths
	}

	/**
	 * Replace the installed barcode handler with the given handler.
	 */
	fun overrideBarcodeHandler(handler: (String) -> Unit) {
		(appContext.applicationContext as Main).barcodeController.setBarcodeHandler(handler)
	}

	/**
	 * Reinstall a new scan handler reference, replacing any handler that was installed
	 * through overrideBarcodeHandler.
	 */
	fun reinstallBarcodeHandler() {
		(appContext.applicationContext as Main).barcodeController
			.setBarcodeHandler(scanLogic::processCodeScan)
	}

	fun setScanAction(action: ScanLogic.Action) {
		_scanAction.value = action
		Log.i("HOLD VIEW MODEL", "Box scan action changed to: $action")
	}

	/**
	 * Select a new loading/unloading hold
	 *
	 * @param hold the new hold that is selected
	 */
	fun selectHold(hold: Int) {
		if (selectedHold.value == null || hold != selectedHold.value) {
			// postValue applies later on the main thread, so selectedHold.value still returns the
			// previous hold until then.
			_selectedHold.postValue(hold)
			// Reset depth to 1 when the hold changes
			_selectedDepth.postValue(1)
			// The grid draws only the boxes of the selected hold, so those of the new hold are loaded
			viewModelScope.launch {
				_boxes.postValue(withContext(Dispatchers.IO) { boxDao.getAllInHold(hold) })
			}
			Log.i("HOLD VIEW MODEL", "Selected hold $hold and reset depth to 1")
		}
	}

	/**
	 * Select a new loading depth
	 *
	 * @param depth the selected depth in the hold
	 */
	fun selectDepth(depth: Int) {
		if (selectedDepth.value == null || depth != selectedDepth.value) {
			_selectedDepth.postValue(depth)
			Log.i("HOLD VIEW MODEL", "Selected depth $depth in hold ${selectedHold.value}")
		}
	}

	/**
	 * Select a new column
	 *
	 * @param column the selected hold column
	 */
	fun selectColumn(column: Int) {
		if (selectedColumn.value == null || column != selectedColumn.value) {
			_selectedColumn.value = column
		}
	}

	/**
	 * Select a new row
	 *
	 * @param row the selected hold row
	 */
	fun selectRow(row: Int) {
		if (selectedRow.value == null || row != selectedRow.value) {
			_selectedRow.value = row
		}
	}

	/**
	 * Store a new barcode to which an operation can be linked
	 *
	 * @param code the new barcode code that has been scanned
	 */
	fun scanCode(code: String) {
		// Skips re-setting an identical code, so observers are not notified twice for one scan.
		if (code == _scannedCode.value) {
			return
		}

		_scannedCode.value = code
	}

	/**
	 * Add a new box to the view model
	 */
	fun placeBox(box: Box) {
		val newBoxes = _boxes.value?.toMutableList() ?: mutableListOf()
		newBoxes.add(box)
		// A new list is posted so observers receive a fresh instance.
		_boxes.postValue(newBoxes.toList())

		// Track last 2 placements for direction prediction
		recentPlacements.addLast(box)
		// Keeps at most the two newest placements.
		if (recentPlacements.size > 2) recentPlacements.removeFirst()

		// The new box has not been linked to the controller yet
		_hasUnsyncedBoxes.postValue(true)
	}

	/**
	 * This is initialised after the init block, so nothing in init may call placeBox.
	 */
	private val recentPlacements = ArrayDeque<Box>()

	/**
	 * Returns the inferred scan direction based on the two most recent placements.
	 * Returns null if fewer than 2 placements have been made or the placements are not both in the given hold/depth.
	 * Result is a (columnDelta, rowDelta) pair; at least one of them is non-zero.
	 */
	fun getPlacementDirection(hold: Int, depth: Int): Pair<Int, Int>? {
		// Both the previous and the last placement must lie in the given hold and depth. For
		// example, prev at column 2, row 1 and last at column 3, row 1 give (1, 0). Two placements
		// at the same spot give null.
		if (recentPlacements.size < 2) return null
		val prev = recentPlacements[recentPlacements.size - 2]
		val last = recentPlacements[recentPlacements.size - 1]
		if (prev.hold != hold || prev.depth != depth || last.hold != hold || last.depth != depth) return null
		val dc = last.column - prev.column
		val dr = last.row - prev.row
		return if (dc == 0 && dr == 0) null else Pair(dc, dr)
	}
	/**
	 * Get all active boxes in the hold with the same barcode code
	 *
	 * @param code the barcode to test in the hold for a box
	 * @return the boxes associated with the barcode
	 */
	fun getBoxesForCode(code: String): List<Box> {
		// Active means neither deleted nor unloaded, both stored as 0.
		return boxDao.getAllByCode(code).filter { it.deleted == 0L && it.unloaded == 0L }
	}

	/**
	 * Set legal-catch-size on all active boxes matching a barcode code (not only in the current hold)
	 */
	suspend fun setLegalCatchSizeForCode(code: String, value: Boolean) {
		withContext(Dispatchers.IO) {
			val boxes = boxDao.getAllByCode(code).filter { it.deleted == 0L && it.unloaded == 0L }
			Log.d("HOLD_VM", "setLegalCatchSize: code=$code value=$value boxes=${boxes.size}")
			for (box in boxes) {
				// The box is flagged as unsynced before updateBox, so the stored record carries
				// the flag.
				box.legalCatchSize = value
				// Mark as needing (re-)synchronization with the controller because we changed a relevant field.
				box.syncState = Box.SyncState.UNSYNCED_BLEUBOX
				val ok = boxController.updateBox(box)
				Log.d("HOLD_VM", "  upsert box id=${box.id} ok=$ok legalCatchSize=${box.legalCatchSize}")
			}
		}
		// Refresh the box list so the UI reflects the new value immediately
		selectedHold.value?.let { hold ->
			val updatedBoxes = withContext(Dispatchers.IO) { boxDao.getAllInHold(hold) }
			_boxes.postValue(updatedBoxes)
			// The flag is set without querying, because the loop above just marked matching boxes
			// as unsynced.
			_hasUnsyncedBoxes.postValue(true)
		}
	}

	/**
	 * Remove all boxes from the local view with the same barcode code (e.g. after unloading)
	 *
	 * @param code the barcode to match for removal
	 */
	fun removeBoxes(code: String) {
		val newBoxes = _boxes.value?.toMutableList() ?: mutableListOf()
		_boxes.postValue(newBoxes.filter { b -> b.code != code })
	}

	/**
	 * Get a box by row, column and current selected hold and depth positions
	 *
	 * @param column the column from where to retrieve a box
	 * @param row the row from where to retrieve a box
	 * @return the box at the given position
	 */
	fun getBoxAt(column: Int, row: Int): Box? {
		var result: Box? = null
		_boxes.value?.forEach { b ->
			if (b.deleted == 0L && b.unloaded == 0L && b.column == column && b.row == row && b.depth == selectedDepth.value && b.hold == selectedHold.value) {
				if (result == null) {
					result = b.copy()
				} else {
					result.weight += b.weight

					if (!b.legalCatchSize) {
						result.legalCatchSize = false
					}
				}
			}
		}
		return result
	}

	/**
	 * Get how many boxes are at a specific location
	 *
	 * @param column the column where to check for boxes
	 * @param row the row where to check for boxes
	 * @return the number of boxes in the hold position
	 */
	fun getBoxCountAt(column: Int, row: Int): Int {
		var result = 0
		_boxes.value?.forEach { b ->
			if (b.deleted == 0L && b.unloaded == 0L && b.column == column && b.row == row && b.depth == selectedDepth.value && b.hold == selectedHold.value) {
				result++
			}
		}
		return result
	}

	/**
	 * Check if a given row and column is the current selection
	 *
	 * @param column the column to check
	 * @param row the row to check
	 * @return true if the position is selected
	 */
	fun isPositionSelected(column: Int, row: Int): Boolean {
		return column == selectedColumn.value && row == selectedRow.value
	}

	/**
	 * hold position clicked
	 *
	 * @param column the column that was clicked
	 * @param row the row that was clicked
	 */
	fun holdPositionClicked(column: Int, row: Int) {
		val currentColumn = _selectedColumn.value
		val currentRow = _selectedRow.value

		// Clicking the selected cell again resets the selection to 0,0, the initial value.
		if (currentColumn != null && currentColumn == column && currentRow != null && currentRow == row) {
			selectColumn(0)
			selectRow(0)
		} else {
			selectColumn(column)
			selectRow(row)
		}
		// selectColumn and selectRow set .value directly, so the new position is already visible
		// here.
		Log.i("HOLD VIEW MODEL", "Selected position ${_selectedColumn.value},${_selectedRow.value}")
	}

	/**
	 * Synchronize the holds with the holds that are stored on the BleuBox controller
	 */
	fun syncHolds() {
		beginSync()
		viewModelScope.launch {
			try {
			// Fetch the holds from the upstream BleuBox
				val result: Result<List<Hold>> = holdController.fetchAllHolds()

				if (result.isSuccess) {
					result.getOrNull()?.let { updatedHolds ->
						val now = System.currentTimeMillis() / 1000
						updatedHolds.forEach {
							it.lastUpdated = now
						}
						Log.i("HOLD VIEW MODEL", "Fetched holds from BleuBox: $updatedHolds")
						// Holds are published and the error cleared only when the upsert reports
						// success. Otherwise the shown holds and any earlier error stay as they
						// were.
						if (holdDao.upsert(updatedHolds.toMutableList())) {
							_holds.postValue(updatedHolds)
							_syncError.postValue(null)
							Log.i("HOLD VIEW MODEL", "Synchronized ${updatedHolds.size} upstream holds")
						}
					}
				} else if (result.isFailure) {
					val syncError = classifySyncError(result.exceptionOrNull())
					_syncError.postValue(syncError)
					Log.w("HOLD VIEW MODEL", "Could not synchronize with upstream holds")
				}
		} finally {
				endSync()
			}
		}
	}

	/**
	 * Clear the current sync error so the notification card is dismissed.
	 */
	fun clearSyncError() {
		_syncError.postValue(null)
	}

	/**
	 * Classify an exception from the sync attempt to produce a user-facing error message.
	 * Distinguishes between WiFi not connected vs. correct WiFi but unreachable controller IP.
	 */
	private fun classifySyncError(error: Throwable?): SyncError {
		val host = getConfiguredHost()
		val errorClass = error?.javaClass?.simpleName
		val errorMsg = error?.message
		Log.i("HOLD VIEW MODEL", "Classifying sync error: $errorClass, message=$errorMsg")

		// Check active network
		val hasNetwork = hasActiveNetwork()
		Log.i("HOLD VIEW MODEL", "hasActiveNetwork=$hasNetwork")

		if (!hasNetwork) {
			return SyncError(appContext.getString(R.string.error_sync_no_wifi), false)
		}

		// Walk the full cause chain to find the root exception
		val rootCause = generateSequence(error) { it.cause }.lastOrNull() ?: error
		Log.i("HOLD VIEW MODEL", "Root cause: ${rootCause?.javaClass?.simpleName}, message=${rootCause?.message}")

		// Every branch below returns the same unreachable-IP message with the IP button shown.
		// Only the missing-WiFi check above gives a different message.
		return when {
			// Unknown host: DNS lookup failed
			rootCause is UnknownHostException ->
				SyncError(appContext.getString(R.string.error_sync_ip_unreachable, host), true)

			// Network is unreachable at IP level (EHOSTUNREACH)
			rootCause is ConnectException &&
					rootCause.message?.contains("EHOSTUNREACH", ignoreCase = true) == true ->
				SyncError(appContext.getString(R.string.error_sync_ip_unreachable, host), true)

			// No route to host
			rootCause is ConnectException &&
					rootCause.message?.contains("No route to host", ignoreCase = true) == true ->
				SyncError(appContext.getString(R.string.error_sync_ip_unreachable, host), true)

			// Connection refused means host is reachable but port not open
			rootCause is ConnectException &&
					rootCause.message?.contains("Connection refused", ignoreCase = true) == true ->
				SyncError(appContext.getString(R.string.error_sync_ip_unreachable, host), true)

			// Timeout means host unreachable
			rootCause is SocketTimeoutException ->
				SyncError(appContext.getString(R.string.error_sync_ip_unreachable, host), true)

			// Correct WiFi, devices on the same LAN, but wrong controller IP
			else ->
				SyncError(appContext.getString(R.string.error_sync_ip_unreachable, host), true)
		}
	}

	private fun hasActiveNetwork(): Boolean {
		val cm = appContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
		// Only a WiFi transport counts, so a phone on mobile data alone is reported as having no
		// network.
		val activeNetwork = cm.activeNetwork ?: return false
		val capabilities = cm.getNetworkCapabilities(activeNetwork) ?: return false
		return capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
	}

	private fun getConfiguredHost(): String {
		val prefs = appContext.getSharedPreferences(Controller.CONTROLLER_PREFS, Context.MODE_PRIVATE)
		// This host is used when no host has been stored.
		return prefs.getString(Controller.CONTROLLER_PREFS_KEY_HOST, Controller.CONTROLLER_PREFS_DEFAULT_HOST)
			?: Controller.CONTROLLER_PREFS_DEFAULT_HOST
	}

	/**
	 * Synchronize the userUploaded boxes with the boxes that are stored on the BleuBox controller
	 */
	fun syncBoxes() {
		beginSync()
		viewModelScope.launch {
			try {
				// First: push locally-created boxes up to BleuBox before pulling down
				boxController.syncLocalWithBleuBox()

				boxController.syncBleuBoxWithLocal {
					refreshUnsyncedStatus()
				}

				selectedHold.value?.let { holdId ->
					val updatedBoxes = withContext(Dispatchers.IO) { boxDao.getAllInHold(holdId) }
					Log.i("HOLD VIEW MODEL", "Synced $updatedBoxes from hold $holdId from BleuBox")
					_boxes.postValue(updatedBoxes)
					_syncError.postValue(null)
					refreshUnsyncedStatus()
				}
			} catch (e: Exception) {
				val syncError = classifySyncError(e)
				_syncError.postValue(syncError)
				Log.w("HOLD VIEW MODEL", "Could not synchronize boxes", e)
			} finally {
				endSync()
			}
		}
	}

	/**
	 * Peek the first outgoing weighing, to show on the UI
	 */
	fun peekFirstOutWeighing(): Weighing? {
		// Weighings are appended at the end, so first is the oldest and last is the newest.
		return weighingQueue.firstOrNull()
	}

	/**
	 * Peek the last incoming weighing, to show on the UI
	 */
	fun peekLastInWeighing(): Weighing? {
		return weighingQueue.lastOrNull()
	}

	/**
	 * Drop and get the first weighing event
	 */
	fun getFirstWeighing(): Weighing? {
		val result = weighingQueue.removeFirstOrNull()
		_weighings.value = weighingQueue.toList() // Sync LiveData state
		// The scale data is consumed even when the queue was already empty.
		weighingController.consumeLastScannedData()
		return result
	}

	/**
	 * Remove a weighing event at a specific index
	 *
	 * @param index The index in the displayed weighing queue
	 */
	fun removeWeighingAt(index: Int) {
		if (index >= 0 && index < weighingQueue.size) {
			// This is computed before removal, because the queue size changes afterwards.
			val removingLast = index == weighingQueue.size - 1
			weighingQueue.removeAt(index)
			_weighings.value = weighingQueue.toList()

			// Only clear the scale if we removed the most recent entry
			if (removingLast) {
				weighingController.consumeLastScannedData()
			}
		}
	}

	/**
	 * Clear all weighing events
	 */
	fun clearWeighings() {
		weighingQueue.clear()
		_weighings.value = weighingQueue.toList()
		weighingController.consumeLastScannedData()
	}

	/**
	 * Unload all boxes in the current hold
	 */
	fun unloadAllBoxesInHold() {
		selectedHold.value?.let { holdId ->
			// Unload boxes via BoxController
			if (boxController.unloadAllBoxes(holdId)) {
				val newBoxes = _boxes.value?.toMutableList() ?: mutableListOf()
				_boxes.postValue(newBoxes.filter { b -> b.hold != holdId })
				Log.i("HOLD VIEW MODEL", "Unloaded all boxes from the hold")
			}
		}
	}

	companion object {
		fun factory(
			context: Context,
			holdDao: HoldDao,
			boxDao: BoxDao,
			boxController: BoxController
		): ViewModelProvider.Factory {
			// Always builds a HoldViewModel whatever modelClass asks for, so this factory must
			// only be used for this class.
			return object : ViewModelProvider.Factory {
				@Suppress("UNCHECKED_CAST")
				override fun <T : ViewModel> create(modelClass: Class<T>): T {
					return HoldViewModel(context, holdDao, boxDao, boxController) as T
				}
			}
		}
	}

}
