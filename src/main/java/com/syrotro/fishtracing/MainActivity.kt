/*
 * Hosts the main screen: it builds the HoldViewModel from the application's DAOs and controllers,
 * keeps a hold fragment and a menu fragment in one container and switches between them by hiding
 * and showing, and drives a toolbar with hold and depth spinners plus a footer for the scan mode
 * and weighing queue, all through LiveData observers. The splash screen stays up until holds
 * arrive or an error overlay is shown. Sync failures and Bluetooth failures share one overlay with
 * retry and change-IP buttons. Scale beacon scanning runs between onStart and onStop once
 * Bluetooth permissions are granted, and a broadcast receiver restarts it when Bluetooth turns
 * back on.
 */
package com.syrotro.fishtracing

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen
import androidx.lifecycle.ViewModelProvider
import com.syrotro.fishtracing.databinding.ActivityMainBinding
import com.syrotro.fishtracing.logic.ScanLogic
import com.syrotro.fishtracing.model.Hold
import com.syrotro.fishtracing.model.Weighing
import com.syrotro.fishtracing.view.HoldFragment
import com.syrotro.fishtracing.view.MenuFragment
import com.syrotro.fishtracing.view.WeighingQueueFragment
import com.syrotro.fishtracing.viewmodel.HoldViewModel
import com.syrotro.fishtracing.viewmodel.HoldViewModelFactory

class MainActivity : AppCompatActivity() {
    
    companion object {
        /**
         * Request code that ties startScanningForScaleBeacons' permission request to the matching
         * branch in onRequestPermissionsResult.
         */
        const val PERMISSIONS_REQUEST_CODE = 1
    }

    /**
     * Not private, so other code holding this activity can reach it; it is only usable after
     * onCreate has assigned it.
     */
    lateinit var holdViewModel: HoldViewModel

    private lateinit var holdFragment: HoldFragment
    private lateinit var menuFragment: MenuFragment
    private lateinit var binding: ActivityMainBinding
    private lateinit var errorOverlay: View
    private lateinit var errorMessage: TextView
    private lateinit var retryButton: Button
    private lateinit var changeIpButton: Button
    /**
     * Read repeatedly by the splash screen's keep-on-screen condition. It is set true by the first
     * non-empty hold list or by showStartupError, and nothing sets it back to false.
     */
    var initialLoadComplete = false
    /**
     * Records that the overlay is up because of a sync error, so a later null error hides only
     * that overlay and leaves a Bluetooth error overlay alone.
     */
    private var syncErrorOverlayShowing = false

    private lateinit var holdSpinnerAdapter: ArrayAdapter<Hold>
    private lateinit var depthSpinnerAdapter: ArrayAdapter<String>

    /**
     * Registered only between onStart and onStop. When Bluetooth turns on it hides the error
     * overlay and retries scanning, which may show the overlay again if permissions are still
     * missing.
     */
    private val bluetoothStateReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (intent.action == BluetoothAdapter.ACTION_STATE_CHANGED) {
                // ERROR is the fallback when the extra is absent, so such an intent matches no
                // state and does nothing.
                val state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR)
                if (state == BluetoothAdapter.STATE_ON) {
                    Log.i("MAIN ACTIVITY", "Bluetooth re-enabled, restarting BLE scan")
                    errorOverlay.visibility = View.GONE
                    startScanningForScaleBeacons()
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        val splashScreen = installSplashScreen()
        // The condition is polled while the splash shows, so the splash ends as soon as
        // initialLoadComplete flips, whether from data or from an error overlay.
        splashScreen.setKeepOnScreenCondition { !initialLoadComplete }

        super.onCreate(savedInstanceState)
        binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Setup main view model
        val app = application as Main
        val factory = HoldViewModelFactory(
            app.applicationContext,
            app.holdDao,
            app.boxDao,
            app.boxController
        )
        // The provider keeps one HoldViewModel per activity store, so the factory is only used
        // when none exists yet and the instance survives configuration changes.
        holdViewModel = ViewModelProvider(this, factory)[HoldViewModel::class.java]

        // Setup fragments; on recreation the fragment manager has already restored them
        holdFragment = supportFragmentManager.findFragmentByTag("HOLD_FRAGMENT") as? HoldFragment ?: HoldFragment()
        // On a fresh start both lookups miss and new fragments are made; they are only added to
        // the container further down when savedInstanceState is null, so restored fragments are
        // never added twice.
        menuFragment = supportFragmentManager.findFragmentByTag("MENU_FRAGMENT") as? MenuFragment ?: MenuFragment()
        
        // Setup error overlay
        errorOverlay = findViewById(R.id.startupErrorOverlay)
        errorMessage = findViewById(R.id.errorMessage)
        retryButton = findViewById(R.id.retryButton)
        changeIpButton = findViewById(R.id.changeIpButton)

        // Watch for sync errors
        holdViewModel.syncError.observe(this) { error ->
            if (error != null) {
                // The overlay is chosen only when nothing is loaded yet; with holds on screen the
                // error becomes a toast so the loaded data stays usable.
                val hasHolds = !holdViewModel.holds.value.isNullOrEmpty()
                Log.i("MAIN ACTIVITY", "Sync error received: message=${error.message}, showIpButton=${error.showIpButton}, hasAnyHolds=$hasHolds")
                if (!hasHolds) {
                    syncErrorOverlayShowing = true
                    // Retry clears the error and reruns both syncs; a repeated failure emits a new
                    // error and the overlay is shown again.
                    showStartupError(error.message, error.showIpButton) {
                        holdViewModel.clearSyncError()
                        holdViewModel.syncHolds()
                        holdViewModel.syncBoxes()
                    }
                } else {
                    // The error is cleared right after the toast so the same error is not shown
                    // again by this observer.
                    Toast.makeText(this, error.message, Toast.LENGTH_LONG).show()
                    holdViewModel.clearSyncError()
                }
            } else if (syncErrorOverlayShowing) {
                // A null error only hides the overlay when this observer put it up.
                syncErrorOverlayShowing = false
                errorOverlay.visibility = View.GONE
            }
        }

        // Clear the loading screen when we receive any hold data. When there
        // are not yet any holds, the splash stays until a sync error is shown.
        holdViewModel.holds.observe(this) { holdList ->
            if (holdList.isNotEmpty())
                // An empty list leaves the splash in place, because an empty first result may come
                // before the sync finishes.
                initialLoadComplete = true
        }

        // Set fullscreen
        enableEdgeToEdge()
        
        // Setup spinners
        setupToolbar()
        // Draws the footer before any data: a null queue gives "---" placeholders and a count of
        // 0, with the fish box mode as default.
        updateAppFooter(null, ScanLogic.Action.PLACE_FISH_BOX)

        // Set initial fragment when we're creating for the first time
        if (savedInstanceState == null) {
            // Both fragments share one container and stay added; switching later is done only by
            // hide and show, so each keeps its state.
            supportFragmentManager.beginTransaction()
                .add(R.id.fragment_container, holdFragment, "HOLD_FRAGMENT")
                .add(R.id.fragment_container, menuFragment, "MENU_FRAGMENT")
                .hide(menuFragment)
                .show(holdFragment)
                .commit()
        }
    }

    override fun onStart() {
        super.onStart()
        // Paired with unregisterReceiver in onStop; scanning also starts here on every return to
        // the foreground.
        registerReceiver(bluetoothStateReceiver, IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED))
        startScanningForScaleBeacons()
    }
    
    override fun onStop() {
        super.onStop()
        unregisterReceiver(bluetoothStateReceiver)
        val app = application as Main
        // Scanning stops whenever the activity is no longer visible and is restarted by onStart.
        app.weighingController.stopScanning()
    }
    
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == PERMISSIONS_REQUEST_CODE) {
            // An empty grantResults array is a cancelled request, such as a second request made
            // while one is pending; asking again at once would only be cancelled again.
            val allGranted = grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED }
            // Scanning is retried only when every requested permission was granted; a denial of
            // either one shows the explanatory toast instead.
            if (allGranted) startScanningForScaleBeacons()
            else Toast.makeText(this, R.string.weighing_permissions, Toast.LENGTH_LONG).show()
        }
    }

    private fun setupToolbar() {
        setSupportActionBar(binding.toolbar)
        supportActionBar?.title = ""

        // Initialize hold spinner
        holdSpinnerAdapter = object : ArrayAdapter<Hold>(this, R.layout.spinner_item_selected, R.id.spinnerText,
            ArrayList<Hold>()) {
            // Shared by the closed view and the drop-down rows: it reuses the recycled view when
            // given, else inflates the layout, and shows the hold's name or an empty string.
            fun getSpinnerView(layoutId: Int, pos: Int, cView: View?, parent: android.view.ViewGroup): View {
                val view = cView ?: android.view.LayoutInflater.from(context).inflate(layoutId, parent, false)
                val item = getItem(pos)
                view.findViewById<TextView>(R.id.spinnerText).text = item?.name ?: ""
                return view
            }

            override fun getView(pos: Int, cView: View?, parent: android.view.ViewGroup): View {
                return getSpinnerView(R.layout.spinner_item_selected, pos, cView, parent)
            }

            override fun getDropDownView(pos: Int, cView: View?, parent: android.view.ViewGroup): View {
                return getSpinnerView(R.layout.spinner_item, pos, cView, parent)
            }
        }
        holdSpinnerAdapter.setDropDownViewResource(R.layout.spinner_item)
        binding.holdSpinner.adapter = holdSpinnerAdapter

        // Initialize depth spinner
        depthSpinnerAdapter = ArrayAdapter(this, R.layout.spinner_item_selected, R.id.spinnerText)
        depthSpinnerAdapter.setDropDownViewResource(R.layout.spinner_item)
        binding.depthSpinner.adapter = depthSpinnerAdapter
        
        // Observe holds
        holdViewModel.holds.observe(this) { holdList ->
            holdSpinnerAdapter.clear()
            // The list is rebuilt from scratch on each emission, so the spinner positions match
            // indices in holdList.
            holdSpinnerAdapter.addAll(holdList)
            holdSpinnerAdapter.notifyDataSetChanged()
            
            // Update spinner selection accordingly to the view model
            val selectedHoldId = holdViewModel.selectedHold.value
            // Selection is matched by hold id, not position. For example, with holds of ids 7 and
            // 9 and a selected id of 9, position 1 is selected.
            val selectedPosition = if (selectedHoldId != null) {
                holdList.indexOfFirst { it.id == selectedHoldId }
            } else {
                -1
            }
            if (selectedPosition >= 0) {
                binding.holdSpinner.setSelection(selectedPosition)
            } else if (holdList.isNotEmpty()) {
                // When the selected id is missing or null (say id 4 with holds 7 and 9), the first
                // hold is selected and pushed to the view model as id 7, so the spinner and the
                // view model agree.
                binding.holdSpinner.setSelection(0)
                holdViewModel.selectHold(holdList[0].id)
            }
        }
        
        // Observe selectable depths
        holdViewModel.selectableDepths.observe(this) { depths ->
            depthSpinnerAdapter.clear()
            // Depth entries are shown in list order; their position is what becomes the depth
            // number below.
            depthSpinnerAdapter.addAll(depths)
            depthSpinnerAdapter.notifyDataSetChanged()
            if (depths.isNotEmpty()) {
                // Each new depth list resets the spinner to the first entry.
                binding.depthSpinner.setSelection(0)
            }
        }
        
        // Observe weighings and scan action
        holdViewModel.weighings.observe(this) { weighings ->
            val currentAction = holdViewModel.scanAction.value ?: ScanLogic.Action.PLACE_FISH_BOX
            updateAppFooter(weighings, currentAction)
        }
        
        // Observe scan action for the mode label and bottom bar
        holdViewModel.scanAction.observe(this) { action ->
            updateAppFooter(holdViewModel.weighings.value, action)
        }
        
        // Observe sync status
        holdViewModel.isSyncing.observe(this) { syncing ->
            binding.syncProgressBar.visibility = if (syncing) View.VISIBLE else View.GONE
            if (syncing) {
                // While syncing, the mode label shows the sync text; updateAppFooter skips the
                // label during a sync so weighing or mode updates do not overwrite it.
                binding.modeLabel.text = getString(R.string.syncing)
                binding.modeLabel.setBackgroundColor(getColor(R.color.circleScanning))
            } else {
                // Once syncing ends, the label is recomputed from the current scan mode and queue.
                updateAppFooter(holdViewModel.weighings.value, holdViewModel.scanAction.value ?: ScanLogic.Action.PLACE_FISH_BOX)
            }
        }
        
        // Observe unsynced changes
        holdViewModel.hasUnsyncedBoxes.observe(this) { hasUnsynced ->
            binding.unsyncedIndicator.visibility = if (hasUnsynced) View.VISIBLE else View.GONE
        }
        
        // Setup click listeners for the full-bar spinner areas
        binding.holdSpinnerArea.setOnClickListener { binding.holdSpinner.performClick() }
        // The wider areas forward their taps so the whole bar opens the spinner, not just the
        // small spinner view.
        binding.depthSpinnerArea.setOnClickListener { binding.depthSpinner.performClick() }
        
        // Setup hamburger menu button
        binding.actionMenuButton.setOnClickListener { showMenuFragment() }
        
        // Setup click listener for weighing queue
        val queueOnClick = View.OnClickListener {
            // A new sheet is made on each tap, shown under WeighingQueueFragment's TAG.
            val sheetFragment = WeighingQueueFragment()
            sheetFragment.show(supportFragmentManager, WeighingQueueFragment.TAG)
        }
        binding.modeLabel.setOnClickListener(queueOnClick)
        binding.bottomBar.setOnClickListener(queueOnClick)

        // Setup hold spinner listener
        binding.holdSpinner.onItemSelectedListener = object : android.widget.AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: android.widget.AdapterView<*>, view: View?, position: Int, id: Long) {
                // The adapter item at the chosen position is passed by id; a null item is ignored.
                val selectedHold = holdSpinnerAdapter.getItem(position)
                selectedHold?.let { holdViewModel.selectHold(it.id) }
            }
            override fun onNothingSelected(parent: android.widget.AdapterView<*>) {}
        }
        
        // Setup depth spinner listener
        binding.depthSpinner.onItemSelectedListener = object : android.widget.AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: android.widget.AdapterView<*>, view: View?, position: Int, id: Long) {
                // Depth numbers are one-based positions: the first entry, position 0, selects
                // depth 1.
                holdViewModel.selectDepth(position + 1)
            }
            override fun onNothingSelected(parent: android.widget.AdapterView<*>) {}
        }

        binding.toolbar.visibility = View.VISIBLE
    }

    /**
     * Updates the app footer based on available information.
     */
    private fun updateAppFooter(weighingQueue: List<Weighing>?, scanAction: ScanLogic.Action) {
        // Mode label logic (don't change while syncing)
        if (holdViewModel.isSyncing.value != true) {
            // As an expression, this when must cover every Action value; the fish box and scan box
            // modes use the same fixed literal color rather than a color resource.
            val (bgColor, label) = when (scanAction) {
                ScanLogic.Action.PLACE_FISH_BOX -> Pair(0xFF1565C0.toInt(), getString(R.string.badge_fish))
                ScanLogic.Action.PLACE_ICE_BOX  -> Pair(getColor(R.color.modeBadgeIce), getString(R.string.badge_ice))
                ScanLogic.Action.UNLOAD_BOX     -> Pair(getColor(R.color.modeBadgeUnload), getString(R.string.badge_unload))
                ScanLogic.Action.DELETE_BOX     -> Pair(getColor(R.color.modeBadgeDelete), getString(R.string.badge_delete))
                ScanLogic.Action.SCAN_BOX       -> Pair(0xFF1565C0.toInt(), getString(R.string.scan_box))
            }
            binding.modeLabel.text = label
            binding.modeLabel.setBackgroundColor(bgColor)
        }

        if (weighingQueue.isNullOrEmpty()) {
            // An empty or null queue resets all three footer fields, including a count of 0.
            binding.lastWeighingIn.text = "---"
            binding.weighingQueueSize.text = getString(R.string.weighings_waiting, 0)
            binding.firstWeighingOut.text = "---"
        } else {
            binding.weighingQueueSize.text = getString(R.string.weighings_waiting, weighingQueue.size)

            // When the view model returns null for either end of the queue, that field keeps its
            // previous text.
            holdViewModel.peekFirstOutWeighing()?.let {
                // The weight is divided by 1000 and shown with one decimal in the default locale;
                // for example, 2500 becomes "2.5", giving "<species> 2.5kg".
                val weight = String.format("%.1f", it.weight.toFloat() / 1000.0f)
                binding.firstWeighingOut.text = "${it.species} ${weight}kg"
            }
            holdViewModel.peekLastInWeighing()?.let {
                val weight = String.format("%.1f", it.weight.toFloat() / 1000.0f)
                binding.lastWeighingIn.text = "${it.species} ${weight}kg"
            }
        }
    }

    private fun showStartupError(message: String?, showIpButton: Boolean, onRetry: () -> Unit) {
        // Marking the load complete ends the splash screen so the overlay underneath can be seen.
        initialLoadComplete = true
        errorMessage.text = message
        changeIpButton.visibility = if (showIpButton) View.VISIBLE else View.GONE
        // Both listeners are replaced on each call, so the buttons always run the latest onRetry;
        // after a new address is set, the change-IP dialog runs the same retry.
        retryButton.setOnClickListener { onRetry() }
        changeIpButton.setOnClickListener {
            MenuFragment.showSetIpDialog(this) { onRetry() }
        }
        errorOverlay.visibility = View.VISIBLE
    }

    private fun startScanningForScaleBeacons() {
        val permissions = arrayOf(
            Manifest.permission.BLUETOOTH_SCAN,
            Manifest.permission.BLUETOOTH_CONNECT
        )
        
        // Lists only the permissions not yet granted, so the request asks for just those.
        val missingPermissions = permissions.filter { permission ->
            ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED
        }
        
        if (missingPermissions.isNotEmpty()) {
            // The request returns at once; the answer arrives in onRequestPermissionsResult, which
            // calls this method again when everything was granted.
            ActivityCompat.requestPermissions(this, missingPermissions.toTypedArray(), PERMISSIONS_REQUEST_CODE)
        } else {
            val bluetoothManager = getSystemService(BLUETOOTH_SERVICE) as BluetoothManager
            val bluetoothAdapter = bluetoothManager.adapter
            // A null adapter means the device has no Bluetooth adapter; both that case and a
            // disabled adapter show the overlay without the change-IP button.
            if (bluetoothAdapter == null || !bluetoothAdapter.isEnabled) {
                showStartupError(getString(R.string.error_bluetooth_disabled), false) {
                    // The overlay is hidden before the check runs again, so a still-disabled
                    // adapter brings it straight back.
                    errorOverlay.visibility = View.GONE
                    startScanningForScaleBeacons()
                    // The same retry also clears any sync error and reruns both syncs, since the
                    // overlay may be covering a failed startup sync as well.
                    holdViewModel.clearSyncError()
                    holdViewModel.syncHolds()
                    holdViewModel.syncBoxes()
                }
            } else {
                val app = application as Main
                // Reached only with both permissions granted and an enabled adapter; stopScanning
                // in onStop undoes this.
                app.weighingController.startScanning()
            }
        }
    }
    
    /**
     * Hides the menu and shows the hold fragment; the toolbar only returns once the transaction
     * has committed.
     */
    fun showHoldFragment() {
        supportFragmentManager.beginTransaction()
            .hide(menuFragment)
            .show(holdFragment)
            .runOnCommit {
                binding.toolbar.visibility = View.VISIBLE
            }
            .commit()
    }
    
    /**
     * The reverse of showHoldFragment: the toolbar is hidden after commit, while the menu fragment
     * fills the container.
     */
    fun showMenuFragment() {
        supportFragmentManager.beginTransaction()
            .hide(holdFragment)
            .show(menuFragment)
            .runOnCommit {
                binding.toolbar.visibility = View.GONE
            }
            .commit()
    }
}
