/*
 * Lists log files by name and formatted size. The layout binding receives this design as self, and
 * each new file list replaces the whole adapter content in one step on the main thread.
 */
package com.github.kr328.clash.design

import android.content.Context
import android.text.format.Formatter
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.github.kr328.clash.design.databinding.DesignLogsBinding
import com.github.kr328.clash.design.util.layoutInflater
import com.github.kr328.clash.design.util.root
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File

/** The saved log files, with the delete-all view and the start-capturing label. */
class LogsDesign(context: Context) : Design<LogsDesign.Request>(context) {
    sealed class Request {
        object StartLogcat : Request()
        object DeleteAll : Request()
    }

    private val binding = DesignLogsBinding
        .inflate(context.layoutInflater, context.root, false)
    private val adapter = FileAdapter()

    override val root: View
        get() = binding.root

    /**
     * The list reference is swapped rather than changed in place, and notifyDataSetChanged redraws
     * every row because no diff is computed.
     */
    suspend fun patchLogs(files: List<File>) = withContext(Dispatchers.Main) {
        adapter.files = files
        adapter.notifyDataSetChanged()
    }

    init {
        // Gives the layout's binding expressions access to this design object.
        binding.setSelf(this)
        binding.recyclerList.layoutManager = LinearLayoutManager(context)
        binding.recyclerList.adapter = adapter
    }

    private class FileAdapter : RecyclerView.Adapter<FileAdapter.Holder>() {
        var files: List<File> = emptyList()

        class Holder(view: View) : RecyclerView.ViewHolder(view) {
            // Rows use the platform two-line list item: text1 for the file name and text2 for its
            // size.
            val name: TextView = view.findViewById(android.R.id.text1)
            val size: TextView = view.findViewById(android.R.id.text2)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
            return Holder(parent.context.layoutInflater.inflate(android.R.layout.simple_list_item_2, parent, false))
        }

        override fun onBindViewHolder(holder: Holder, position: Int) {
            val file = files[position]
            holder.name.text = file.name
            // File.length() is read at bind time, so the size is current when the row binds; a
            // missing file reads as 0.
            holder.size.text = Formatter.formatFileSize(holder.itemView.context, file.length())
        }

        override fun getItemCount(): Int = files.size
    }
}
