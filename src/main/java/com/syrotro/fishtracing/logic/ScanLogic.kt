package com.syrotro.fishtracing.logic

import android.content.Context
import android.util.Log
import android.widget.Toast
import com.syrotro.fishtracing.R
import com.syrotro.fishtracing.controller.BoxController
import com.syrotro.fishtracing.model.Box
import com.syrotro.fishtracing.model.Weighing
import com.syrotro.fishtracing.viewmodel.HoldViewModel
import java.time.Instant

/**
 * Routes each scanned code according to the action currently selected in the hold view model.
 */
class ScanLogic(private val holdViewModel: HoldViewModel, private val boxController: BoxController, private val context: Context) {
    enum class Action {
        PLACE_ICE_BOX,
        PLACE_FISH_BOX,
        UNLOAD_BOX,
        DELETE_BOX,
        SCAN_BOX;

        /**
         * Fixed English names, used where an action is logged; toDisplayString gives the localized
         * label for the screen.
         */
        override fun toString(): String {
            return when(this) {
                PLACE_ICE_BOX -> "Place ice box"
                PLACE_FISH_BOX -> "Place fish box"
                UNLOAD_BOX -> "Unload box"
                DELETE_BOX -> "Delete box"
                SCAN_BOX -> "Scan box"
            }
        }

        /**
         * Get the localized name of the action.
         */
        fun toDisplayString(context: Context): String {
            return when(this) {
                PLACE_ICE_BOX -> context.getString(R.string.mode_place_ice)
                PLACE_FISH_BOX -> context.getString(R.string.mode_place_boxes)
                UNLOAD_BOX -> context.getString(R.string.mode_unload_boxes)
                DELETE_BOX -> context.getString(R.string.mode_delete_boxes)
                SCAN_BOX -> context.getString(R.string.scan_box)
            }
        }
    }

    fun processCodeScan(code: String) {
        // The weighing is only peeked here. It is taken off the queue only after a fish box is
        // placed, so a failed placement keeps it for the next scan.
        val weighing = holdViewModel.peekFirstOutWeighing()
        val action = holdViewModel.scanAction.value

        Log.d("SCAN LOGIC", "Code scanned: $code, action $action, weighing $weighing")
        when(action) {
            // With no action selected, the scan is ignored.
            null -> return
            Action.PLACE_ICE_BOX -> placeIceBox(code)
            Action.PLACE_FISH_BOX -> {
                // Without a pending weighing, no fish box is placed.
                if(weighing != null && placeFishBox(code, weighing)) {
                    holdViewModel.getFirstWeighing()
                }
            }
            Action.UNLOAD_BOX -> unloadBox(code)
            Action.DELETE_BOX -> deleteBox(code)
            Action.SCAN_BOX -> holdViewModel.scanCode(code)
        }
    }

    /**
     * Go to a new position using a position scanned by the scanner. When the
     * barcode is formatted like the position it will go to that position otherwise it will change
     * the data in the hold view model to the scanned value.
     *
     * @return true when the hold view model has a position including the position that was scanned.
     */
    fun calcPosition(code: String): Boolean {
        // Matches a whole code of R or C followed by digits, for example "R3" selects row 3 and
        // "C12" selects column 12. Any other code is kept as the scanned box code.
        val regex = "^([RC])(\\d+)$"
        val match = Regex(regex).matchEntire(code) ?: run {
            holdViewModel.scanCode(code)
            return positionKnown()
        }

        val (type, position) = match.destructured
        // A digit run beyond Int range makes toInt throw.
        val pos = position.toInt()

        if (type == "R") {
            holdViewModel.selectRow(pos)
        } else if (type == "C") {
            holdViewModel.selectColumn(pos)
        }

        return positionKnown()
    }

    /**
     * Check if the hold view model knows the currently selected position.
     */
    fun positionKnown(): Boolean {
        val c = holdViewModel.selectedColumn.value
        val r = holdViewModel.selectedRow.value
        // Zero or negative values count as no selection; 0 is what placement sets to clear the
        // selection.
        return r != null && c != null && r > 0 && c > 0
    }

    /**
     * Place an ice box at the selected position.
     */
    fun placeIceBox(code: String, positionRequired: Boolean = true) {
        // An ice box is a weighing stamped with the current time, species "000" and weight 0.
        // "000" is accepted by the species check in placeFishBox.
        placeFishBox(code, Weighing(Instant.now().epochSecond, Box.SPECIES_ICE, 0), positionRequired)
    }

    /**
     * Place the fish box at the selected position.
     */
    fun placeFishBox(code: String, weighing: Weighing, positionRequired: Boolean = true): Boolean {
        /* Change the view position */
        val knownPositions = calcPosition(code)

        /* Check the hold viewer position in case we need one */
        if(positionRequired && !knownPositions) {
            val c = holdViewModel.selectedColumn.value
            val r = holdViewModel.selectedRow.value
            val code = holdViewModel.scannedCode.value
            Log.d("SCAN LOGIC", "Known data: [col: $c, row: $r, code: $code]")
            Toast.makeText(context, R.string.error_must_select_position, Toast.LENGTH_LONG).show()
            return false
        }

        /* Check if weighing is valid or is padded */
        if(!(weighing.species == Box.SPECIES_ICE || weighing.species.matches(Regex("^[A-Z]{3}$")))) {
            // Species must be exactly three uppercase letters, such as "COD", or the "000" used
            // for ice.
            Log.w("SCAN LOGIC", "Cannot place box because species ${weighing.species} is not valid")
            Toast.makeText(context, context.getString(
                R.string.error_invalid_species, weighing.species), Toast.LENGTH_LONG).show()
            return false
        }

        /* Check if box was scanned */
        val boxCode = holdViewModel.scannedCode.value ?: return false

        // Placement clears the scanned code, so each box needs its code scanned again before it
        // can be placed.
        if(boxCode.isEmpty()) {
            Log.w("SCAN LOGIC", "Cannot place box because the code was not scanned yet")
            Toast.makeText(context, R.string.error_no_code_scanned,
                Toast.LENGTH_LONG).show()
            return false
        }

        // The box is built before the position checks because they need its species and code.
        val box = Box().apply {
            time = weighing.time
            this.code = boxCode
            species = weighing.species
            weight = weighing.weight
        }

        // Check if position is valid
        if(positionRequired) {
            // A missing hold, depth, column or row aborts without a toast.
            val holdId = holdViewModel.selectedHold.value ?: return false
            val depth = holdViewModel.selectedDepth.value ?: return false
            val col = holdViewModel.selectedColumn.value ?: return false
            val row = holdViewModel.selectedRow.value ?: return false
            val hold = holdViewModel.holds.value?.find { it.id == holdId }
            // A box may only go where the position below is supported.
            if(!boxController.hasBoxBelow(holdId, col, row, depth, hold)) {
                Log.w("SCAN LOGIC", "Cannot place box because there is no box below it")
                Toast.makeText(context, R.string.error_cannot_place_floating_box,
                    Toast.LENGTH_LONG).show()
                return false
            }

            /* If there is a box below, this means that there are already boxes in the hold and mixing is not allowed */
            if(!boxController.boxesAreOfSpecies(box.species, holdId, col, row, depth)) {
                Log.w("SCAN LOGIC", "Cannot place ${box.species} at select position because another species is already on that position")
                Toast.makeText(context, R.string.error_cannot_mix_species, Toast.LENGTH_LONG).show()
                return false
            }

            /* Check if another box with the same code has been positioned at a different location in the vessel's holds */
            if(!boxController.boxCodeMatchesOthers(box.code, holdId, col, row, depth)) {
                Log.w("SCAN LOGIC", "Cannot place ${box.species} at select position because the code is already present at another position in the vessel's holds")
                Toast.makeText(context, R.string.error_box_already_positioned, Toast.LENGTH_LONG).show()
                return false
            }

            box.hold = holdId
            box.column = col
            box.row = row
            box.depth = depth
        }
        else {
            // Boxes placed without a position are stored with hold, column, row and depth all 0.
            box.hold = 0
            box.column = 0
            box.row = 0
            box.depth = 0
        }

        // Position is valid and must now be stored
        if (!boxController.placeBox(box)) {
            // The box is stored through the controller first, so the view model only shows boxes
            // that were stored.
            Toast.makeText(context, R.string.error_generic, Toast.LENGTH_LONG).show()
            return false
        }
        holdViewModel.placeBox(box)

        // Clear scanned code
        holdViewModel.scanCode("")

        /* Move selection to the next position in the placement direction */
        if(positionRequired) {
            val hold = holdViewModel.holds.value?.find { it.id == box.hold }
            val placementDir = holdViewModel.getPlacementDirection(box.hold, box.depth)
            if(hold != null && placementDir != null) {
                // Example: direction (1, 0) from column 3, row 2 moves to column 4, row 2.
                val newPosCol = box.column + placementDir.first
                val newPosRow = box.row + placementDir.second

                /* If new position is accessible go to new position */
                if(hold.isAvailable(newPosCol, newPosRow, box.depth)
                    && boxController.hasBoxBelow(box.hold, newPosCol, newPosRow, box.depth, hold)
                    && !boxController.isPositionOccupied(box.hold, newPosCol, newPosRow, box.depth)
                ) {
                    holdViewModel.selectColumn(newPosCol)
                    holdViewModel.selectRow(newPosRow)
                }

                /* Otherwise reset position because we moved out of the selectable area */
                else {
                    // Clearing to 0 makes positionKnown false, so the next box needs a fresh
                    // position scan.
                    holdViewModel.selectColumn(0)
                    holdViewModel.selectRow(0)
                }
            }
            else {
                holdViewModel.selectColumn(0)
                holdViewModel.selectRow(0)
            }
        }

        Log.i("SCAN LOGIC", "Placed box $box")
        return true
    }

    fun unloadBox(code: String) {
        // On failure the view model is left as it is and the user is not told.
        if (!boxController.unloadBoxes(code)) {
            // TODO: toastify to make the user aware of the error
            return
        }
        holdViewModel.removeBoxes(code)
        Log.i("SCAN LOGIC", "Unloaded boxes with code $code")
    }

    fun deleteBox(code: String) {
        if (!boxController.deleteBoxes(code)) {
            // TODO: toastify to make the user aware of the error
            return
        }
        holdViewModel.removeBoxes(code)
        Log.i("SCAN LOGIC", "Deleted boxes with code $code")
    }

    companion object {
        private const val MAXIMUM_WEIGHING_AGE = 86400
    }
}
