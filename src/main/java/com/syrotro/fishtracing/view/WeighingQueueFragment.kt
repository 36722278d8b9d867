/*
 * Shows the hold view model's weighing list in a full-screen dialog and lets the user remove
 * single entries after confirming. onViewCreated wires a close button, a RecyclerView backed by
 * QueueAdapter, and an observer on holdViewModel.weighings. Each emitted list goes into the
 * adapter and switches between the list and an empty-state text. A removal tap passes the row
 * position up through the adapter's callback to a confirmation dialog, which calls
 * removeWeighingAt. The host must be MainActivity, since the view model is reached by casting the
 * activity.
 */
package com.syrotro.fishtracing.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.syrotro.fishtracing.MainActivity
import com.syrotro.fishtracing.R
import com.syrotro.fishtracing.model.Weighing

import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter

/**
 * Full-screen dialog showing the current weighing queue.
 * Allows removing individual weighing entries.
 */
class WeighingQueueFragment : DialogFragment() {

    companion object {
        const val TAG = "WeighingQueueFragment"
    }

    private lateinit var queueAdapter: QueueAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Style must be set here, before the dialog is built; no frame plus the full-screen theme
        // makes it fill the window.
        setStyle(STYLE_NO_FRAME, R.style.FullScreenDialog)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.fragment_weighing_queue, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Throws ClassCastException if the fragment is hosted by any activity other than
        // MainActivity.
        val holdViewModel = (requireActivity() as MainActivity).holdViewModel

        view.findViewById<View>(R.id.closeQueueButton).setOnClickListener { dismiss() }

        val recycler = view.findViewById<RecyclerView>(R.id.queueRecycler)
        val emptyText = view.findViewById<View>(R.id.queueEmptyText)
        recycler.layoutManager = LinearLayoutManager(requireContext())

        // The index is the row position captured at bind time, so removal targets the list as it
        // was last bound.
        queueAdapter = QueueAdapter { index ->
            AlertDialog.Builder(requireContext())
                .setMessage(getString(R.string.confirm_remove_weighing))
                .setPositiveButton(getString(R.string.btn_remove)) { _, _ ->
                    holdViewModel.removeWeighingAt(index)
                }
                .setNegativeButton(getString(R.string.btn_cancel), null)
                .show()
        }
        recycler.adapter = queueAdapter

        // Tying the observer to viewLifecycleOwner stops updates once the view is destroyed, so a
        // recreated view does not collect duplicate observers.
        holdViewModel.weighings.observe(viewLifecycleOwner) { weighings ->
            queueAdapter.update(weighings)
            if (weighings.isEmpty()) {
                recycler.visibility = View.GONE
                emptyText.visibility = View.VISIBLE
            } else {
                emptyText.visibility = View.GONE
                recycler.visibility = View.VISIBLE
            }
        }
    }

    inner class QueueAdapter(
        private val onRemoveRequest: (Int) -> Unit
    ) : RecyclerView.Adapter<QueueAdapter.ViewHolder>() {

        private var items: List<Weighing> = emptyList()

        /**
         * Replaces the whole list and rebinds every row, which also refreshes each row's captured
         * removal position.
         */
        fun update(newItems: List<Weighing>) {
            items = newItems
            notifyDataSetChanged()
        }

        inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            val index: TextView    = view.findViewById(R.id.weighingIndex)
            val info: TextView     = view.findViewById(R.id.weighingInfo)
            val time: TextView     = view.findViewById(R.id.weighingTime)
            val removeBtn: TextView = view.findViewById(R.id.weighingRemoveButton)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_weighing_queue, parent, false)
            return ViewHolder(view)
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val item = items[position]
            // Weight is divided by 1000 and shown with one decimal in the default locale, e.g.
            // 12345 becomes "12.3".
            val weightKg = "%.1f".format(item.weight / 1000.0f)
            // Time is read as epoch seconds and shown in the device's time zone on a 24-hour
            // clock.
            val timeStr = Instant.ofEpochSecond(item.time)
                .atZone(ZoneId.systemDefault())
                .format(DateTimeFormatter.ofPattern("HH:mm:ss"))

            // Displayed numbers are one-based, so position 0 shows "1".
            holder.index.text = (position + 1).toString()
            holder.info.text  = "${item.species}  $weightKg kg"
            holder.time.text  = timeStr
            holder.removeBtn.setOnClickListener { onRemoveRequest(position) }
        }

        override fun getItemCount(): Int = items.size
    }
}
