/*
 * Shows the proxy groups through ProxyGroupAdapter and forwards its proxy clicks and group tests
 * as Select and UrlTest requests. updateGroups replaces the whole list and records its size in
 * groupCount. updateGroup changes one group by index. requestUrlTesting uses groupCount to send
 * one UrlTest per group. View updates run on the main dispatcher.
 */
package com.github.kr328.clash.design

import android.content.Context
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.github.kr328.clash.design.adapter.ProxyGroupAdapter
import com.github.kr328.clash.design.adapter.ProxyGroupData
import com.github.kr328.clash.design.component.ProxyViewConfig
import com.github.kr328.clash.design.databinding.DesignProxyBinding
import com.github.kr328.clash.design.util.layoutInflater
import com.github.kr328.clash.design.util.root
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** The proxy groups of the active profile; a group expands to its proxies. */
class ProxyDesign(context: Context) : Design<ProxyDesign.Request>(context) {
    sealed class Request {
        object ReloadAll : Request()
        object Exit : Request()
        /**
         * index is the group's position as reported by the adapter; name is the chosen proxy.
         */
        data class Select(val index: Int, val name: String) : Request()
        data class UrlTest(val index: Int) : Request()
    }

    private val binding = DesignProxyBinding.inflate(context.layoutInflater, context.root, false)

    /**
     * Size of the last list given to updateGroups; 0 until the first call.
     */
    private var groupCount = 0

    /**
     * The click and test callbacks only forward to requests, so any handling happens in the
     * receiver.
     */
    private val adapter = ProxyGroupAdapter(
        ProxyViewConfig(context),
        onProxyClick = { index, name -> requests.trySend(Request.Select(index, name)) },
        onUrlTest = { index -> requests.trySend(Request.UrlTest(index)) },
    )

    override val root: View
        get() = binding.root

    init {
        binding.setSelf(this)

        binding.groupsRecyclerView.layoutManager = LinearLayoutManager(context)
        binding.groupsRecyclerView.adapter = adapter
        // The back button sends Exit; closing the screen is left to the receiver.
        binding.backButton.setOnClickListener { requests.trySend(Request.Exit) }
    }

    suspend fun updateGroups(groups: List<ProxyGroupData>) {
        withContext(Dispatchers.Main) {
            // Recorded before the adapter update so requestUrlTesting matches the shown groups.
            groupCount = groups.size
            adapter.updateGroups(groups)
            // With no groups, the empty view replaces the list.
            binding.emptyView.visibility = if (groups.isEmpty()) View.VISIBLE else View.GONE
        }
    }

    suspend fun updateGroup(index: Int, group: ProxyGroupData) {
        withContext(Dispatchers.Main) {
            // The index must refer to a group from the last updateGroups list.
            adapter.updateGroup(index, group)
        }
    }

    /** The float button: tests every group's delays. */
    fun requestUrlTesting() {
        // Sends UrlTest for indices 0 to groupCount-1: with 3 groups that is 0, 1 and 2, and with
        // none nothing is sent.
        repeat(groupCount) { requests.trySend(Request.UrlTest(it)) }
    }
}
