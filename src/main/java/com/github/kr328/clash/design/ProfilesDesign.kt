/*
 * Shows the profiles in a RecyclerView backed by the `profiles` field. patchProfiles replaces that
 * field wholesale and redraws every row. A row tap sends Active. The row menu opens a dialog whose
 * layout is bound to this design, the profile and the dialog itself, so its buttons reach
 * requestUpdate/Edit/Duplicate/Delete. Each of these closes the dialog before acting. Edit opens a
 * second form dialog and sends Request.Edit with the cleaned-up values. List state and views are
 * changed only on the main dispatcher.
 */
package com.github.kr328.clash.design

import android.app.Dialog
import android.content.Context
import android.text.InputType
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.github.kr328.clash.design.databinding.AdapterProfileBinding
import com.github.kr328.clash.design.databinding.DialogProfilesMenuBinding
import com.github.kr328.clash.design.ui.ObservableCurrentTime
import com.github.kr328.clash.design.util.layoutInflater
import com.github.kr328.clash.design.util.root
import com.github.kr328.clash.service.model.Profile
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** The profiles: a tap makes one active, its menu updates, edits, duplicates or deletes it. */
class ProfilesDesign(context: Context) : Design<ProfilesDesign.Request>(context) {
    /**
     * Every request carries the Profile it concerns; the receiver decides what the action does.
     */
    sealed class Request {
        data class Active(val profile: Profile) : Request()
        data class Update(val profile: Profile) : Request()
        /**
         * interval is in milliseconds, converted from the minutes typed into the form.
         */
        data class Edit(val profile: Profile, val name: String, val source: String, val interval: Long) : Request()
        data class Duplicate(val profile: Profile) : Request()
        data class Delete(val profile: Profile) : Request()
    }

    /**
     * Inflated unattached; the list and empty view are looked up from it once.
     */
    override val root: View = context.layoutInflater.inflate(R.layout.design_profiles, context.root, false)

    private val list: RecyclerView = root.findViewById(R.id.profiles_list)
    /**
     * Shown only while the current list is empty.
     */
    private val emptyView: TextView = root.findViewById(R.id.profiles_empty_view)
    /**
     * One shared clock for every row, so updateElapsed() refreshes all "ago" texts at once.
     */
    private val currentTime = ObservableCurrentTime()
    /**
     * Replaced, never mutated, by patchProfiles; the adapter reads it on each bind.
     */
    private var profiles: List<Profile> = emptyList()

    private val adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val item = AdapterProfileBinding.inflate(context.layoutInflater, parent, false)
            // The binding is kept in the item view's tag so onBindViewHolder can reuse it without
            // another inflate.
            return object : RecyclerView.ViewHolder(item.root) {}.also { it.itemView.tag = item }
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val item = holder.itemView.tag as AdapterProfileBinding
            // position stays in range because getItemCount returns this list's size and the list
            // only changes together with notifyDataSetChanged.
            val profile = profiles[position]

            item.setProfile(profile)
            item.setCurrentTime(currentTime)
            // Both lambdas capture this row's profile; rebinding a recycled row replaces them.
            item.setClicked { requests.trySend(Request.Active(profile)) }
            item.setMenu { showMenu(profile) }
            // Applies the bindings now rather than on the next frame, so a recycled row doesn't
            // briefly show its old profile.
            item.executePendingBindings()
        }

        override fun getItemCount() = profiles.size
    }

    init {
        // The adapter and layout manager are set once, and later updates only swap data.
        list.layoutManager = LinearLayoutManager(context)
        list.adapter = adapter
    }

    /**
     * Switches to Main because RecyclerView and view visibility must be changed on the UI thread.
     */
    suspend fun patchProfiles(profiles: List<Profile>) {
        withContext(Dispatchers.Main) {
            // Assigned before notifying, so the redraw reads the new list.
            this@ProfilesDesign.profiles = profiles
            adapter.notifyDataSetChanged()
            emptyView.visibility = if (profiles.isEmpty()) View.VISIBLE else View.GONE
        }
    }

    /** Refreshes every row's "updated ... ago". */
    fun updateElapsed() {
        currentTime.update()
    }

    /**
     * Both arguments are nullable because the menu layout passes them; with a null profile the
     * dialog just closes.
     */
    fun requestUpdate(dialog: Dialog?, profile: Profile?) {
        dialog?.dismiss()
        if (profile != null) requests.trySend(Request.Update(profile))
    }

    fun requestEdit(dialog: Dialog?, profile: Profile?) {
        dialog?.dismiss()
        // Edit opens a form instead of sending right away; the request is sent from its OK button.
        if (profile != null) showEdit(profile)
    }

    fun requestDuplicate(dialog: Dialog?, profile: Profile?) {
        dialog?.dismiss()
        if (profile != null) requests.trySend(Request.Duplicate(profile))
    }

    fun requestDelete(dialog: Dialog?, profile: Profile?) {
        dialog?.dismiss()
        if (profile != null) requests.trySend(Request.Delete(profile))
    }

    private fun showMenu(profile: Profile) {
        // The dialog's layout gets this design, the profile and the dialog, so its buttons can
        // call the request* methods and dismiss the dialog.
        val binding = DialogProfilesMenuBinding.inflate(context.layoutInflater, context.root, false)
        val dialog = AlertDialog.Builder(context)
            .setTitle(profile.name)
            .setView(binding.root)
            .create()

        binding.setMaster(this)
        binding.setProfile(profile)
        binding.setSelf(dialog)
        binding.executePendingBindings()

        dialog.show()
    }

    /** Name, URL (for a URL profile) and auto-update interval in minutes. */
    private fun showEdit(profile: Profile) {
        val name = EditText(context).apply {
            hint = context.getString(R.string.profile_name)
            setText(profile.name)
        }
        val source = EditText(context).apply {
            hint = context.getString(R.string.profile_url)
            inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_URI
            setText(profile.source)
            // The source field is shown only for Url profiles. Its text is still read on OK, where
            // it falls back to profile.source when left blank.
            visibility = if (profile.type == Profile.Type.Url) View.VISIBLE else View.GONE
        }
        val interval = EditText(context).apply {
            hint = context.getString(R.string.profile_interval_minutes)
            inputType = InputType.TYPE_CLASS_NUMBER
            // Stored in milliseconds, shown in whole minutes, truncated: 90000 ms shows as 1.
            setText(TimeUnit.MILLISECONDS.toMinutes(profile.interval).toString())
        }
        // 20 dp converted to pixels: at density 2.0 this is 40 px on the sides and 20 px on top.
        val padding = (20 * context.resources.displayMetrics.density).toInt()
        val form = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(padding, padding / 2, padding, 0)
            addView(name)
            addView(source)
            addView(interval)
        }

        // On OK, a blank name or source falls back to the old value. An interval of "15" becomes
        // 900000 ms. Empty or non-numeric input becomes 0.
        AlertDialog.Builder(context)
            .setTitle(R.string.profile_edit)
            .setView(form)
            .setPositiveButton(R.string.ok) { _, _ ->
                requests.trySend(
                    Request.Edit(
                        profile,
                        name.text.toString().trim().ifEmpty { profile.name },
                        source.text.toString().trim().ifEmpty { profile.source },
                        TimeUnit.MINUTES.toMillis(interval.text.toString().toLongOrNull() ?: 0),
                    )
                )
            }
            .setNegativeButton(R.string.cancel, null)
            .show()
    }
}
