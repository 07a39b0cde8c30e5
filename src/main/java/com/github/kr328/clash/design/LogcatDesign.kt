/*
 * Shows log messages in a list that grows as batches are appended, and sends Stop when the stop
 * view is clicked. The design and its adapter share one mutable list, which appendMessages changes
 * only on the main thread, where the adapter also reads it.
 */
package com.github.kr328.clash.design

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.github.kr328.clash.core.model.LogMessage
import com.github.kr328.clash.design.databinding.AdapterLogMessageBinding
import com.github.kr328.clash.design.util.layoutInflater
import com.github.kr328.clash.design.util.root
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** The messages being captured, with a view that stops capturing. */
class LogcatDesign(context: Context) : Design<LogcatDesign.Request>(context) {
    enum class Request {
        Stop
    }

    override val root: View = context.layoutInflater.inflate(R.layout.design_logcat, context.root, false)

    private val messages = mutableListOf<LogMessage>()
    private val adapter = MessageAdapter(messages)
    /**
     * Declared after root, so root is already inflated when this lookup runs; property
     * initialisers execute in order.
     */
    private val recyclerList: RecyclerView = root.findViewById(R.id.recycler_list)

    /**
     * Example: with 5 messages held and 3 appended, rows 5 to 7 are announced as inserted and the
     * list scrolls to row 7. An empty batch returns before notifying or scrolling.
     */
    suspend fun appendMessages(items: List<LogMessage>) = withContext(Dispatchers.Main) {
        if (items.isEmpty()) return@withContext

        val start = messages.size
        messages.addAll(items)
        adapter.notifyItemRangeInserted(start, items.size)
        recyclerList.scrollToPosition(messages.size - 1)
    }

    init {
        recyclerList.layoutManager = LinearLayoutManager(context)
        recyclerList.adapter = adapter
        root.findViewById<View>(R.id.stop_view).setOnClickListener {
            // The returned result is ignored; the send fails only if the channel is closed.
            requests.trySend(Request.Stop)
        }
    }

    private class MessageAdapter(private val messages: List<LogMessage>) :
        RecyclerView.Adapter<MessageAdapter.Holder>() {
        class Holder(val binding: AdapterLogMessageBinding) : RecyclerView.ViewHolder(binding.root)

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
            return Holder(AdapterLogMessageBinding.inflate(parent.context.layoutInflater, parent, false))
        }

        override fun onBindViewHolder(holder: Holder, position: Int) {
            holder.binding.setMessage(messages[position])
            // Applies the binding at once, so the row shows its message in this bind pass.
            holder.binding.executePendingBindings()
        }

        override fun getItemCount(): Int = messages.size
    }
}
