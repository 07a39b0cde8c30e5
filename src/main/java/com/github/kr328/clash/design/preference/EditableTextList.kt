/*
 * Adds a preference row that edits a nullable list of strings in a full-screen dialog. The row's
 * bind shows a don't-modify text for null, or else an element count. Clicking the row opens
 * showListEditor with the current value. The dialog edits a private copy through TextListAdapter,
 * and only OK or reset calls back; the callback sets the property, refreshes the row and fires the
 * screen's onChanged. Cancel only dismisses the dialog and leaves the property as it was.
 */
package com.github.kr328.clash.design.preference

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatDialog
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.github.kr328.clash.design.R
import com.github.kr328.clash.design.databinding.DialogPreferenceListBinding
import com.github.kr328.clash.design.ui.Surface
import com.github.kr328.clash.design.util.layoutInflater
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import kotlin.reflect.KMutableProperty0

/** A list of strings, edited in the list editor; null means "not modified". */
fun PreferenceScreen.editableTextList(
    value: KMutableProperty0<List<String>?>,
    title: Int,
    configure: Preference.() -> Any? = {},
): Preference {
    return ItemPreference(this, title) {
        val list = value.get()
        // Null and an empty list show differently: null shows the don't-modify text, while an
        // empty list shows a count of 0.
        summaryView.text = if (list == null)
            context.getString(R.string.dont_modify)
        else
            context.getString(R.string.format_elements, list.size)
    }.apply {
        view.setOnClickListener {
            // The property is read again at click time, so any change made elsewhere since the row
            // was built is what the editor starts from.
            showListEditor(context, title, value.get()) {
                value.set(it)
                refresh()
                onChanged()
            }
        }
        // First bind, so the summary is filled before configure runs and before any click.
        refresh()
        configure()
    }
}

private fun showListEditor(context: Context, title: Int, initial: List<String>?, onResult: (List<String>?) -> Unit) {
    val dialog = AppCompatDialog(context, R.style.AppTheme)
    val binding = DialogPreferenceListBinding.inflate(context.layoutInflater, null, false)
    // Copies the starting list, which is empty for null, so additions and deletions touch only
    // this copy until OK.
    val items = initial.orEmpty().toMutableList()
    val adapter = TextListAdapter(items)

    binding.setSurface(Surface())
    binding.titleView.setText(title)
    binding.mainList.layoutManager = LinearLayoutManager(context)
    binding.mainList.adapter = adapter

    binding.newView.setOnClickListener {
        val input = EditText(context)
        MaterialAlertDialogBuilder(context)
            .setTitle(R.string.new_item)
            .setView(input)
            .setPositiveButton(R.string.ok) { _, _ ->
                val text = input.text.toString().trim()
                // Blank or whitespace-only input is dropped, and other input is trimmed; e.g. "  a
                // " is stored as "a".
                if (text.isNotEmpty()) {
                    items.add(text)
                    adapter.notifyItemInserted(items.size - 1)
                }
            }
            .setNegativeButton(R.string.cancel, null)
            .show()
    }
    binding.resetView.setOnClickListener {
        // Reset reports null rather than an empty list, so the row goes back to the don't-modify
        // text.
        onResult(null)
        dialog.dismiss()
    }
    binding.cancelView.setOnClickListener {
        dialog.dismiss()
    }
    binding.okView.setOnClickListener {
        // Hands over a snapshot copy, so later changes to items do not reach the stored value.
        onResult(items.toList())
        dialog.dismiss()
    }

    dialog.setContentView(binding.root)
    dialog.show()
}

private class TextListAdapter(private val items: MutableList<String>) :
    RecyclerView.Adapter<TextListAdapter.Holder>() {
    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val textView: TextView = view.findViewById(R.id.text_view)
        val deleteView: View = view.findViewById(R.id.delete_view)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        return Holder(parent.context.layoutInflater.inflate(R.layout.preference_list_item, parent, false))
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        holder.textView.text = items[position]
        holder.deleteView.setOnClickListener {
            // Reads the holder's position at click time rather than the bound position, since
            // earlier removals shift rows; NO_POSITION means the row is no longer bound, and the
            // click is ignored.
            val index = holder.bindingAdapterPosition
            if (index != RecyclerView.NO_POSITION) {
                items.removeAt(index)
                notifyItemRemoved(index)
            }
        }
    }

    override fun getItemCount(): Int = items.size
}
