/*
 * Shows a full-screen dialog that takes over barcode scans from the hold view model while it is
 * open. For each scanned code it looks up that code's boxes off the main thread and lists their
 * weighings, next to a grid of actions. onViewCreated builds both adapters and installs a scan
 * handler. That handler records currentCode and calls loadAndShow, which drops stale results and
 * updates the label, empty text, list and action state. onDismiss puts the view model's previous
 * handler back, so scans reach the rest of the app again.
 */
package com.syrotro.fishtracing.view

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.syrotro.fishtracing.MainActivity
import com.syrotro.fishtracing.R
import com.syrotro.fishtracing.model.Box
import com.syrotro.fishtracing.viewmodel.HoldViewModel
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ScanBoxFragment : DialogFragment() {

    companion object {
        const val TAG = "ScanBoxFragment"
    }

    /**
     * Picks which action a grid button triggers; the click handler in onViewCreated switches on
     * it, so each new value needs its own branch there.
     */
    enum class ActionId { TOGGLE_LEGAL_CATCH_SIZE }

    /**
     * iconRes and labelRes are resource ids that ActionAdapter binds directly to each button's
     * image and text.
     */
    data class ScanBoxAction(
        val id: ActionId,
        val iconRes: Int,
        val labelRes: Int,
    )

    private var codeLabel: TextView? = null
    private var emptyText: TextView? = null
    private var weighingAdapter: WeighingAdapter? = null
    private var actionAdapter: ActionAdapter? = null
    /**
     * Holds the most recent scanned code and stays empty until the first scan. The action handler
     * ignores clicks while it is empty, and loadAndShow compares against it to discard lookups
     * that a newer scan has overtaken.
     */
    private var currentCode: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_FRAME, R.style.FullScreenDialog)
        // Back presses and outside touches do not close the dialog, so the close button's
        // dismiss() is the path that reaches onDismiss and restores the barcode handler.
        isCancelable = false
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_scan_box, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The cast throws if this fragment is hosted by any activity other than MainActivity.
        val holdViewModel = (requireActivity() as MainActivity).holdViewModel

        codeLabel = view.findViewById(R.id.scanBoxCode)
        emptyText = view.findViewById(R.id.scanBoxEmptyText)
        val actionGrid = view.findViewById<RecyclerView>(R.id.scanBoxActionGrid)

        // Close button
        view.findViewById<View>(R.id.closeScanBoxButton).setOnClickListener {
            dismiss()
        }

        // Weighing list
        val recycler = view.findViewById<RecyclerView>(R.id.scanBoxRecycler)
        weighingAdapter = WeighingAdapter()
        recycler.layoutManager = LinearLayoutManager(requireContext())
        recycler.adapter = weighingAdapter

        // Action buttons
        val actions = listOf(
            ScanBoxAction(
                ActionId.TOGGLE_LEGAL_CATCH_SIZE,
                R.drawable.action_toggle_legal_size,
                R.string.action_toggle_legal_size
            ),
        )
        // Actions start disabled because no code has been scanned yet; loadAndShow enables them
        // once a scan finds boxes.
        actionAdapter = ActionAdapter(actions, enabled = false)
        actionAdapter!!.onClick = { action ->
            val code = currentCode
            if (code.isNotEmpty()) {
                when (action.id) {
                    ActionId.TOGGLE_LEGAL_CATCH_SIZE -> {
                        // Example: legal flags true, false, true give allLegal = false, so every
                        // box is set legal; if all three are true, every box is set not legal. On
                        // an empty list all() is true, but the buttons are disabled then.
                        lifecycleScope.launch {
                            // If any box is not legal, set all to legal; otherwise set all to not legal
                            val boxes = withContext(Dispatchers.IO) {
                                holdViewModel.getBoxesForCode(code)
                            }
                            val allLegal = boxes.all { it.legalCatchSize }
                            holdViewModel.setLegalCatchSizeForCode(code, !allLegal)
                            // Reloads so the list shows the new flags; it goes through
                            // loadAndShow, so the result is dropped if another code was scanned
                            // meanwhile.
                            loadAndShow(code, holdViewModel)
                        }
                    }
                }
            }
        }
        // Lays the action buttons out three per row.
        actionGrid.layoutManager = GridLayoutManager(requireContext(), 3)
        actionGrid.adapter = actionAdapter

        // Override barcode handler to intercept scans inside this fragment
        holdViewModel.overrideBarcodeHandler { code -> onCodeScanned(code, holdViewModel) }
    }

    /**
     * Clearing these references makes a loadAndShow that resumes after the view is gone stop at
     * its null checks instead of touching dead views.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        codeLabel = null
        emptyText = null
        weighingAdapter = null
        actionAdapter = null
    }

    /**
     * currentCode is set before the lookup starts, so any earlier lookup still running sees a
     * mismatch when it returns and discards its result.
     */
    private fun onCodeScanned(code: String, holdViewModel: HoldViewModel) {
        currentCode = code
        lifecycleScope.launch {
            loadAndShow(code, holdViewModel)
        }
    }

    /**
     * Runs the lookup on the IO dispatcher, then updates the views back on the caller's
     * dispatcher; for both callers here that is lifecycleScope's main dispatcher.
     */
    suspend fun loadAndShow(code: String, holdViewModel: HoldViewModel) {
        val boxes = withContext(Dispatchers.IO) {
            holdViewModel.getBoxesForCode(code)
        }
        // A newer scan came in during the lookup; its own lookup shows its boxes.
        if (code != currentCode) return
        // Any missing view means onDestroyView has run, so nothing is drawn.
        val codeTV = codeLabel ?: return
        val emptyTV = emptyText ?: return
        val recycler = weighingAdapter ?: return
        val actions = actionAdapter ?: return

        codeTV.text = code

        // No boxes for this code: show the message, clear any previous code's rows and disable
        // actions so the toggle cannot run on an empty set.
        if (boxes.isEmpty()) {
            emptyTV.visibility = View.VISIBLE
            emptyTV.text = getString(R.string.scan_box_no_weighings)
            recycler.update(emptyList())
            actions.setEnabled(false)
        } else {
            emptyTV.visibility = View.GONE
            recycler.update(boxes)
            actions.setEnabled(true)
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Restore the original barcode handler
        (activity as? MainActivity)?.holdViewModel?.reinstallBarcodeHandler()
    }

    // ── Action adapter ────────────────────────────────────────────────────────

    inner class ActionAdapter(
        private val items: List<ScanBoxAction>,
        private var enabled: Boolean
    ) : RecyclerView.Adapter<ActionAdapter.VH>() {

        var onClick: ((ScanBoxAction) -> Unit) = {}

        /**
         * Rebinds every row, because each button's alpha, isEnabled and click check are set only
         * in onBindViewHolder.
         */
        fun setEnabled(value: Boolean) {
            enabled = value
            notifyDataSetChanged()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
            val v = LayoutInflater.from(parent.context)
                .inflate(R.layout.menu_item_button, parent, false)
            return VH(v)
        }

        override fun onBindViewHolder(holder: VH, position: Int) {
            val item = items[position]
            holder.icon.setImageResource(item.iconRes)
            holder.label.setText(item.labelRes)
            holder.container.isEnabled = enabled
            // Disabled buttons are dimmed to 40% opacity.
            holder.container.alpha = if (enabled) 1f else 0.4f
            holder.container.setOnClickListener {
                // Reads the adapter's current flag at click time rather than the value captured at
                // bind time.
                if (enabled) onClick(item)
            }
        }

        override fun getItemCount() = items.size

        inner class VH(view: View) : RecyclerView.ViewHolder(view) {
            val container: ViewGroup = view.findViewById(R.id.menuItemContainer)
            val icon: ImageView = view.findViewById(R.id.menuItemIcon)
            val label: TextView = view.findViewById(R.id.menuItemText)
        }
    }

    // ── Weighing list adapter ─────────────────────────────────────────────────

    inner class WeighingAdapter : RecyclerView.Adapter<WeighingAdapter.VH>() {

        private var items: List<Box> = emptyList()

        /**
         * Replaces the whole list and rebinds every row; there is no diffing, so scroll animations
         * for single rows do not run.
         */
        fun update(newItems: List<Box>) {
            items = newItems
            notifyDataSetChanged()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
            val v = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_scan_box_weighing, parent, false)
            return VH(v)
        }

        override fun onBindViewHolder(holder: VH, position: Int) {
            val box = items[position]
            // box.time is read as epoch seconds and shown in the device's time zone.
            val timestamp = Instant.ofEpochSecond(box.time)
                .atZone(ZoneId.systemDefault()).format(DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm:ss"))

            // Rows are numbered from 1 in list order.
            holder.index.text = (position + 1).toString()
            holder.time.text = timestamp

            // Ice entries show only a species label; weight and legal-size rows are hidden and
            // made visible again in the else branch, because recycled holders keep earlier
            // visibility.
            if (box.species == Box.SPECIES_ICE) {
                holder.species.text = "IJS"
                holder.weight.visibility = View.GONE
                holder.legalRow.visibility = View.GONE
            } else {
                holder.species.text = box.species
                // Weight is divided by 1000, so 12345 becomes "12.3 kg"; format uses the default
                // locale, so the decimal separator may be a comma.
                holder.weight.text = "%.1f kg".format(box.weight / 1000f)
                holder.weight.visibility = View.VISIBLE
                holder.legalRow.visibility = View.VISIBLE
                if (box.legalCatchSize) {
                    holder.legal.text = "LSC (Legal Size Catch)"
                    holder.legal.setTextColor(0xFF4CAF50.toInt())
                } else {
                    holder.legal.text = "BMS (Below Minimum Size)"
                    holder.legal.setTextColor(0xFFEF5350.toInt())
                }
            }

            // Position
            if (box.hold > 0) {
                // Assigned: "Ruim 1 · K2 R3 D1"
                holder.position.text = "Ruim ${box.hold}  ·  K${box.column} R${box.row} D${box.depth}"
            } else {
                // Unassigned: no hold/column/row assigned
                holder.position.text = "Geen positie toegewezen"
            }
        }

        override fun getItemCount() = items.size

        /**
         * Looks up each row view once per holder so that binding does no findViewById calls.
         */
        inner class VH(view: View) : RecyclerView.ViewHolder(view) {
            val index: TextView = view.findViewById(R.id.boxWeighingIndex)
            val species: TextView = view.findViewById(R.id.boxWeighingSpecies)
            val weight: TextView = view.findViewById(R.id.boxWeighingWeight)
            val time: TextView = view.findViewById(R.id.boxWeighingTime)
            val legalRow: View = view.findViewById(R.id.boxWeighingLegalRow)
            val legal: TextView = view.findViewById(R.id.boxWeighingLegal)
            val position: TextView = view.findViewById(R.id.boxWeighingPosition)
        }
    }
}
