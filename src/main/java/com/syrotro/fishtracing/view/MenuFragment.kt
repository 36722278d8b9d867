/*
 * Shows a full-screen dialog holding a three-column grid of menu actions and sends each tap to the
 * hosting MainActivity and its holdViewModel. Most actions set a scan action or start a sync, then
 * return to the hold screen through showHoldFragment. The view binding exists only between
 * onCreateView and onDestroyView. The companion's IP dialog checks a dotted IPv4 address, stores
 * it in the Controller shared preferences and then runs an optional callback.
 */
package com.syrotro.fishtracing.view

import android.content.Context
import android.os.Bundle
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.syrotro.fishtracing.MainActivity
import com.syrotro.fishtracing.R
import com.syrotro.fishtracing.controller.Controller
import com.syrotro.fishtracing.databinding.MenuFragmentBinding
import com.syrotro.fishtracing.logic.ScanLogic

class MenuFragment : DialogFragment() {
    private var _binding: MenuFragmentBinding? = null
    /**
     * Throws if read before onCreateView or after onDestroyView, so only use it while the view
     * exists.
     */
    private val binding get() = _binding!!

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_FRAME, R.style.FullScreenDialog)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // attachToParent is false because the fragment framework adds the returned root to the
        // container itself.
        _binding = MenuFragmentBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.closeButton.setOnClickListener {
            (requireActivity() as MainActivity).showHoldFragment()
        }

        // With the eight entries from buildMenu, the grid fills three rows of 3, 3 and 2 cells.
        binding.menuGrid.layoutManager = GridLayoutManager(context, 3)
        // The cast to MainActivity throws ClassCastException if this fragment is hosted by any
        // other activity.
        val adapter = MenuGridAdapter(MenuItem.buildMenu()) { item ->
            val mainActivity = requireActivity() as MainActivity
            val holdViewModel = mainActivity.holdViewModel
            when (item.id) {
                MenuAction.PLACE_FISH_BOX -> {
                    holdViewModel.setScanAction(ScanLogic.Action.PLACE_FISH_BOX)
                    mainActivity.showHoldFragment()
                }
                MenuAction.PLACE_ICE_BOX -> {
                    holdViewModel.setScanAction(ScanLogic.Action.PLACE_ICE_BOX)
                    mainActivity.showHoldFragment()
                }
                MenuAction.REMOVE_BOX -> {
                    // The REMOVE_BOX menu entry maps to the DELETE_BOX scan action.
                    holdViewModel.setScanAction(ScanLogic.Action.DELETE_BOX)
                    mainActivity.showHoldFragment()
                }
                MenuAction.UNLOAD_BOX -> {
                    holdViewModel.setScanAction(ScanLogic.Action.UNLOAD_BOX)
                    mainActivity.showHoldFragment()
                }
                MenuAction.SET_IP -> {
                    // Leaves the click lambda quietly when the fragment is no longer attached to a
                    // context.
                    val ctx = context ?: return@MenuGridAdapter
                    // The sync callback runs only after the user saves a valid address.
                    // showHoldFragment below runs right away, while the IP dialog is still open.
                    showSetIpDialog(ctx) {
                        mainActivity.holdViewModel.syncHolds()
                        mainActivity.holdViewModel.syncBoxes()
                    }
                    mainActivity.showHoldFragment()
                }
                MenuAction.CLEAR_WEIGHINGS -> {
                    // This is the only branch that does not call showHoldFragment, so the menu
                    // stays open. Weighings are cleared only if the user confirms.
                    AlertDialog.Builder(requireContext())
                        .setMessage(getString(R.string.confirm_clear_queue))
                        .setPositiveButton(getString(R.string.btn_clear_all)) { _, _ ->
                            holdViewModel.clearWeighings()
                        }
                        .setNegativeButton(getString(R.string.btn_cancel), null)
                        .show()
                }
                MenuAction.SCAN_BOX -> {
                    // First show hold fragment, then open ScanBoxFragment on top
                    mainActivity.showHoldFragment()
                    // Shown through the activity's fragment manager, not this fragment's child
                    // manager, so it sits above the hold screen opened just before.
                    val scanFragment = ScanBoxFragment()
                    scanFragment.show(requireActivity().supportFragmentManager, ScanBoxFragment.TAG)
                }
                MenuAction.SYNC_WITH_BLEUBOX -> {
                    // Holds are synced before boxes, the same order the SET_IP callback uses.
                    holdViewModel.syncHolds()
                    holdViewModel.syncBoxes()
                    mainActivity.showHoldFragment()
                }
            }
        }
        binding.menuGrid.adapter = adapter
    }

    /**
     * Links an action to a string resource id for its label and a drawable resource id for its
     * icon.
     */
    data class MenuItem(val id: MenuAction, val labelRes: Int, val iconRes: Int) {
        companion object {
            /**
             * The list order sets the grid position and differs from the enum's declaration order.
             * Each call builds a new list.
             */
            fun buildMenu(): List<MenuItem> = listOf(
                MenuItem(MenuAction.PLACE_FISH_BOX, R.string.place_boxes, R.drawable.menu_action_place_fish_boxes),
                MenuItem(MenuAction.PLACE_ICE_BOX, R.string.place_ice_boxes, R.drawable.menu_action_place_ice_boxes),
                MenuItem(MenuAction.UNLOAD_BOX, R.string.unload_boxes, R.drawable.menu_action_unload_fish_boxes),
                MenuItem(MenuAction.REMOVE_BOX, R.string.remove_boxes, R.drawable.menu_action_delete_boxes),
                MenuItem(MenuAction.SCAN_BOX, R.string.scan_box, R.drawable.menu_action_scan_box),
                MenuItem(MenuAction.CLEAR_WEIGHINGS, R.string.clear_queue, R.drawable.menu_action_clear_queue),
                MenuItem(MenuAction.SET_IP, R.string.set_ip, R.drawable.menu_action_set_ip),
                MenuItem(MenuAction.SYNC_WITH_BLEUBOX, R.string.sync_with_bleubox, R.drawable.menu_action_synchronize),
            )
        }
    }

    enum class MenuAction {
        PLACE_FISH_BOX,
        PLACE_ICE_BOX,
        UNLOAD_BOX,
        REMOVE_BOX,
        CLEAR_WEIGHINGS,
        SET_IP,
        SYNC_WITH_BLEUBOX,
        SCAN_BOX
    }

    inner class MenuGridAdapter(
        private val items: List<MenuItem>,
        private val onClick: (MenuItem) -> Unit
    ) : RecyclerView.Adapter<MenuGridAdapter.ViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.menu_item_button, parent, false)
            return ViewHolder(view)
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            // Positions at or beyond items.size appear when getItemCount is larger than the list
            // passed in. Those cells are drawn blank and disabled.
            if (position < items.size) {
                // Valid operation
                val item = items[position]
                holder.icon.setImageResource(item.iconRes)
                holder.text.setText(item.labelRes)
                holder.container.isEnabled = true
                holder.container.visibility = View.VISIBLE
                // The listener is set again on every bind because holders are recycled between
                // positions.
                holder.container.setOnClickListener { onClick(item) }
            } else {
                // No operation is the rest
                holder.icon.setImageDrawable(null)
                // Clearing the icon, text and listener stops a recycled holder from showing or
                // firing a previous item. INVISIBLE keeps the cell's space in the grid.
                holder.text.setText("")
                holder.container.isEnabled = false
                holder.container.visibility = View.INVISIBLE // Make completely invisible
                holder.container.setOnClickListener(null)
            }
        }

        /**
         * The count comes from a fresh buildMenu() call, not from items.
         */
        override fun getItemCount(): Int = MenuItem.buildMenu().size

        inner class ViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
            /**
             * The three child views are looked up once per holder, not on every bind.
             */
            val container: LinearLayout = view.findViewById(R.id.menuItemContainer)
            val icon: ImageView = view.findViewById(R.id.menuItemIcon)
            val text: TextView = view.findViewById(R.id.menuItemText)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the binding reference when the view is destroyed, because the fragment can outlive
        // its view.
        _binding = null
    }

    companion object {
        private fun isValidIp(ip: String): Boolean {
            val ipPattern = "^((25[0-5]|2[0-4][0-9]|[01]?\\d\\d?)\\.){3}(25[0-5]|2[0-4][0-9]|[01]?\\d\\d?)$".toRegex()
            return ipPattern.matches(ip)
        }

        /**
         * Shows a dialog to set the controller host IP address.
         *
         * @param context Context used for resources + SharedPreferences access.
         * @param onIpSaved Optional callback invoked after a successful save.
         */
        fun showSetIpDialog(context: Context, onIpSaved: (() -> Unit)? = null) {
            // Retrieve current IP address from shared preferences
            val prefs = context.getSharedPreferences(Controller.CONTROLLER_PREFS, Context.MODE_PRIVATE)
            // Can be null, which is why the selection below falls back to 0.
            val currentIp = prefs.getString(Controller.CONTROLLER_PREFS_KEY_HOST, Controller.CONTROLLER_PREFS_DEFAULT_HOST)

            // Create an EditText view for entering the IP address
            val input = EditText(context).apply {
                hint = context.getString(R.string.set_ip_placeholder)
                inputType = InputType.TYPE_CLASS_PHONE // to get numeric keyboard
                setText(currentIp)
                // Places the cursor at the end of the pre-filled address.
                setSelection(currentIp?.length ?: 0)
            }

            // Add appropriate padding
            val container = LinearLayout(context).apply {
                orientation = LinearLayout.VERTICAL
                // These padding values are raw pixels, not dp, so the on-screen spacing varies
                // with screen density.
                val padding = 40
                setPadding(padding, 24, padding, 0)
                addView(input)
            }

            // Create the builder and show dialog
            android.app.AlertDialog.Builder(context)
                .setTitle(context.getString(R.string.set_ip_title))
                .setView(container)
                .setPositiveButton(context.getString(R.string.btn_save)) { dialog, _ ->
                    val value = input.text.toString().trim()
                    // The input is trimmed before checking. An invalid value shows a toast and
                    // closes the dialog without saving or calling the callback.
                    if (isValidIp(value)) {
                        // apply() updates the in-memory preferences at once and writes to disk in
                        // the background.
                        prefs.edit().putString(Controller.CONTROLLER_PREFS_KEY_HOST, value).apply()
                        Toast.makeText(
                            context,
                            context.getString(R.string.update_ip, value),
                            Toast.LENGTH_SHORT
                        ).show()

                        // Runs only on a successful save, after the new host has been put into the
                        // preferences.
                        onIpSaved?.invoke()
                    } else {
                        Toast.makeText(
                            context,
                            context.getString(R.string.invalid_ip),
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                    // The dialog closes after both valid and invalid input, so the user must
                    // reopen it to retry.
                    dialog.dismiss()
                }
                .setNegativeButton(context.getString(R.string.btn_cancel)) { dialog, _ ->
                    dialog.dismiss()
                }
                .show()
        }
    }
}
