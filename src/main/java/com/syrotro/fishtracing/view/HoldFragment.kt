/*
 * Shows the selected hold as a grid of cells inside a vertical scroll view, one cell per position.
 * Each emission of holdRefreshTrigger calls redrawHold, which finds the hold whose id matches the
 * selected hold and reads the selected depth. It rebuilds the cell views through createHold only
 * when the row or column count changes, then restyles every cell from its availability and the box
 * at that position. GridCell keeps each cell's child views and the state its background was last
 * built from, so a background is replaced only when it would look different. Taps send 1-based
 * column and row numbers, counted from the bottom, to holdPositionClicked.
 */
package com.syrotro.fishtracing.view

import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.GridLayout
import android.widget.ImageView
import android.widget.ScrollView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.syrotro.fishtracing.MainActivity
import com.syrotro.fishtracing.R
import com.syrotro.fishtracing.model.Box
import com.syrotro.fishtracing.model.Hold
import com.syrotro.fishtracing.util.getFaoColor
import com.syrotro.fishtracing.viewmodel.HoldViewModel
import kotlin.time.TimeSource

class HoldFragment : Fragment() {
    // Taken from the activity, so the fragment manager can make this fragment anew on restore.
    private val holdViewModel: HoldViewModel by lazy { (requireActivity() as MainActivity).holdViewModel }
    private lateinit var grid: GridLayout
    private lateinit var scrollView: ScrollView
    /**
     * Indexed as [rowIndex][colIndex] with row 0 at the top. Only createHold assigns it, and the
     * zeroed previous sizes make the first redraw of any hold with positions call createHold
     * before this is read.
     */
    private lateinit var cells: Array<Array<GridCell>>
    /**
     * Size of the grid last built; redrawHold compares it with the hold to decide whether to
     * rebuild.
     */
    private var previousRows = 0
    private var previousColumns = 0
    /**
     * Reset on every rebuild, so the first redraw after it scrolls the grid to the bottom once.
     */
    private var initialScrollDone = false

    /**
     * Cell side of 80 dp in pixels, truncated; at density 2.0 that is 160 px, and the 4 dp margin
     * below is 8 px. Lazy, because resources need the fragment to be attached.
     */
    private val gridBoxSize by lazy { (80 * resources.displayMetrics.density).toInt() }
    private val gridBoxMargin by lazy { (4 * resources.displayMetrics.density).toInt() }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.hold_fragment, container, false)
        grid = view.findViewById(R.id.boxGrid)
        scrollView = view.findViewById(R.id.scrollVertical)
        // A new view starts with an empty grid, so the next redraw builds its cells.
        previousRows = 0
        previousColumns = 0

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The emitted value is ignored. Observing with viewLifecycleOwner stops redraws once the
        // view is destroyed, so grid and scrollView are not used after that.
        holdViewModel.holdRefreshTrigger.observe(viewLifecycleOwner) { _ ->
            redrawHold()
        }
    }

    /**
     * Clears the grid, sets its size, and inflates one grid_cell per position with a fixed size,
     * margins and explicit row and column specs, keeping the child views in cells.
     */
    private fun createHold(hold: Hold) {
        val inflater = LayoutInflater.from(requireContext())
        grid.removeAllViews()
        grid.rowCount = hold.rows
        grid.columnCount = hold.columns

        cells = Array(hold.rows) { rowIndex ->
            Array(hold.columns) { colIndex ->
                val gridCell = inflater.inflate(R.layout.grid_cell, grid, false)

                val params = GridLayout.LayoutParams()
                params.width = gridBoxSize
                params.height = gridBoxSize
                params.setMargins(
                    gridBoxMargin,
                    gridBoxMargin,
                    gridBoxMargin,
                    gridBoxMargin
                )
                params.rowSpec = GridLayout.spec(rowIndex)
                params.columnSpec = GridLayout.spec(colIndex)
                gridCell.layoutParams = params

                // Bind views once
                val unavailableOverlay = gridCell.findViewById<ImageView>(R.id.unavailableOverlay)
                val iceOverlay = gridCell.findViewById<ImageView>(R.id.iceOverlay)
                val faoText = gridCell.findViewById<TextView>(R.id.faoText)
                val weightText = gridCell.findViewById<TextView>(R.id.weightText)
                val coordText = gridCell.findViewById<TextView>(R.id.coordText)

                // Set click listener once
                val rowNum = hold.rows - rowIndex
                val colNum = colIndex + 1
                gridCell.setOnClickListener {
                    holdViewModel.holdPositionClicked(colNum, rowNum)
                }

                // Common setup
                faoText?.textSize = 20f
                faoText?.setTextColor(Color.BLACK)
                coordText?.text = "$colNum,$rowNum"

                grid.addView(gridCell)

                GridCell(gridCell, unavailableOverlay, iceOverlay, faoText, weightText, coordText)
            }
        }

        // Recorded after the cells exist, so later redraws of the same size reuse them.
        previousRows = hold.rows
        previousColumns = hold.columns
        initialScrollDone = false

        // Tell main activity that the layout has been initialized and initial load is complete.
        (requireActivity() as MainActivity).initialLoadComplete = true
    }

    private fun redrawHold() {
        val t0 = TimeSource.Monotonic.markNow()
        // With no matching hold or no selected depth, the method returns and the grid keeps what
        // it showed before.
        val selectedHoldId = holdViewModel.selectedHold.value
        val hold =
            holdViewModel.holds.value?.firstOrNull { it.id == selectedHoldId } ?: return
        val selectedDepth = holdViewModel.selectedDepth.value ?: return

        // Only recreate the grid layout if dimensions changed
        if (hold.rows != previousRows || hold.columns != previousColumns) {
            createHold(hold)
        }

        // Every position is restyled on every redraw; only the background replacement is skipped
        // when the cached state already matches.
        for (row in 0..<hold.rows) {
            for (col in 0..<hold.columns) {
                val cell = cells[row][col]
                val rowNum = hold.rows - row
                val colNum = col + 1

                if (hold.isAvailable(colNum, rowNum, selectedDepth)) {
                    val box = holdViewModel.getBoxAt(colNum, rowNum)

                    if (box != null) {
                        cell.coord?.visibility = View.GONE

                        // Species code "000" marks an ice box.
                        if (box.species == Box.SPECIES_ICE) {
                            cell.fao?.text = ""
                            cell.weight?.text = ""
                            cell.iceOverlay.visibility = View.VISIBLE

                            // Ice cells never show chips or a stripe, so a flag left over from an
                            // earlier fish box forces a new background even when the color
                            // matches.
                            val bgColor = getFaoColor(box.species)
                            val needsRedraw = bgColor != cell.lastBgColor
                                    || cell.lastChipTR || cell.lastChipTL || cell.lastStripe
                            if (needsRedraw) {
                                cell.lastBgColor = bgColor
                                cell.lastChipTR = false
                                cell.lastChipTL = false
                                cell.lastStripe = false
                                cell.view.background = cellBackground(bgColor)
                            }

                            // Ice cells take no taps, unlike fish cells and empty cells.
                            cell.view.isClickable = false
                            cell.view.isFocusable = false
                        } else {
                            val boxCount = holdViewModel.getBoxCountAt(colNum, rowNum)

                            // Top-right chip for a 24-character code, top-left chip when the catch
                            // size is not legal, bottom stripe when more than one box is at this
                            // position.
                            val showChipTopRight = box.code.length == 24
                            val showChipTopLeft = !box.legalCatchSize
                            val showBottomStripe = boxCount > 1
                            val isSelected = holdViewModel.isPositionSelected(colNum, rowNum)
                            // A selected position uses the "+++" color key in place of the
                            // species, so selection overrides the species color.
                            val bgColor = getFaoColor(if (isSelected) "+++" else box.species)

                            // Fish box
                            cell.iceOverlay.visibility = View.GONE
                            cell.fao?.text = box.species
                            // Weight divided by 1000 with one decimal, using the default locale's
                            // separator; for example 12340 gives "12.3".
                            cell.weight?.text = String.format(
                                "%.1f",
                                box.weight.toFloat() / 1000
                            )

                            // A change in any of the four drawn properties replaces the
                            // background; otherwise the existing drawable is kept.
                            val needsRedraw = bgColor != cell.lastBgColor
                                    || showChipTopRight != cell.lastChipTR
                                    || showChipTopLeft != cell.lastChipTL
                                    || showBottomStripe != cell.lastStripe
                            if (needsRedraw) {
                                cell.lastBgColor = bgColor
                                cell.lastChipTR = showChipTopRight
                                cell.lastChipTL = showChipTopLeft
                                cell.lastStripe = showBottomStripe
                                cell.view.background = cellBackground(
                                    bgColor, showChipTopRight, showChipTopLeft, showBottomStripe
                                )
                            }

                            cell.view.isClickable = true
                            cell.view.isFocusable = true
                        }
                    } else {
                        // Available but empty — show position color, make clickable
                        cell.fao?.text = ""
                        cell.weight?.text = ""
                        cell.coord?.visibility = View.VISIBLE
                        cell.iceOverlay.visibility = View.GONE

                        val isSelected = holdViewModel.isPositionSelected(colNum, rowNum)
                        // Empty positions use the "---" key unless they are selected.
                        val bgColor = getFaoColor(if (isSelected) "+++" else "---")
                        val needsRedraw = bgColor != cell.lastBgColor
                                || cell.lastChipTR || cell.lastChipTL || cell.lastStripe
                        if (needsRedraw) {
                            cell.lastBgColor = bgColor
                            cell.lastChipTR = false
                            cell.lastChipTL = false
                            cell.lastStripe = false
                            cell.view.background = cellBackground(bgColor)
                        }

                        cell.view.isClickable = true
                        cell.view.isFocusable = true
                    }
                    // Hidden in all three available cases, because the cell may have been
                    // unavailable on an earlier redraw.
                    cell.unavailableOverlay.visibility = View.GONE
                } else {
                    // Not available — hide everything
                    cell.fao?.text = ""
                    cell.weight?.text = ""
                    cell.coord?.visibility = View.GONE
                    cell.iceOverlay.visibility = View.GONE
                    cell.unavailableOverlay.visibility = View.VISIBLE
                    cell.view.isClickable = false
                    cell.view.isFocusable = false
                }
            }
        }

        if (!initialScrollDone) {
            initialScrollDone = true
            // Posted to the grid's queue so the scroll runs after the new cells are laid out;
            // scrolling to the bottom brings row 1 into view.
            grid.post {
                scrollView.fullScroll(ScrollView.FOCUS_DOWN)
            }
        }

        Log.d("HOLD FRAGMENT", "Redraw hold took ${t0.elapsedNow()}")
    }

    /** Builds the background drawable for a grid cell. */
    private fun cellBackground(
        color: Int,
        chipTopRight: Boolean = false,
        chipTopLeft: Boolean = false,
        showBottomStripe: Boolean = false,
    ): CellDrawable = CellDrawable(
        color, chipTopRight, chipTopLeft, showBottomStripe, resources.displayMetrics.density
    )

    /**
     * Keeps one cell's views so redraws avoid findViewById. lastBgColor starts at Int.MIN_VALUE,
     * so the first comparison differs from any color getFaoColor returns other than that value.
     */
    data class GridCell(
        val view: View,
        val unavailableOverlay: ImageView,
        val iceOverlay: ImageView,
        val fao: TextView?,
        val weight: TextView?,
        val coord: TextView?,
        /** Cached last-drawn state to skip redundant background updates. */
        var lastBgColor: Int = Int.MIN_VALUE,
        var lastChipTR: Boolean = false,
        var lastChipTL: Boolean = false,
        var lastStripe: Boolean = false,
    )
}
