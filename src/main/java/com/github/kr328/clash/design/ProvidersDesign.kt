/*
 * Lists the active profile's providers in a RecyclerView. patchProviders swaps in a new list, and
 * setUpdating tracks which providers are being updated. Each bind turns a Provider into a
 * ProfileProvider whose summary and icon are worked out at that moment, so every redraw recomputes
 * the elapsed time. A row tap sends Update for that provider. requestUpdateAll, reachable from the
 * layout through setSelf, sends UpdateAll.
 */
package com.github.kr328.clash.design

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.github.kr328.clash.core.model.Provider
import com.github.kr328.clash.design.databinding.AdapterProfileProviderBinding
import com.github.kr328.clash.design.databinding.DesignProvidersBinding
import com.github.kr328.clash.design.model.ProfileProvider
import com.github.kr328.clash.design.util.elapsedIntervalString
import com.github.kr328.clash.design.util.layoutInflater
import com.github.kr328.clash.design.util.root
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** The providers of the active profile; a tap updates one, the bar button all. */
class ProvidersDesign(context: Context) : Design<ProvidersDesign.Request>(context) {
    sealed class Request {
        object UpdateAll : Request()
        data class Update(val provider: Provider) : Request()
    }

    private val binding = DesignProvidersBinding.inflate(context.layoutInflater, context.root, false)

    /**
     * Replaced by patchProviders and read by the adapter on every bind.
     */
    private var providers: List<Provider> = emptyList()
    /**
     * Providers shown with the updating icon; changed only on Main in setUpdating.
     */
    private val updating = mutableSetOf<Provider>()

    private val adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val item = AdapterProfileProviderBinding.inflate(context.layoutInflater, parent, false)
            // The binding is stored in the tag so binding can reuse it for recycled rows.
            return object : RecyclerView.ViewHolder(item.root) {}.also { it.itemView.tag = item }
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val item = holder.itemView.tag as AdapterProfileProviderBinding
            // In range because getItemCount reports this same list's size.
            val provider = providers[position]

            item.setProvider(provider.toProfileProvider())
            // The listener captures this row's provider; rebinding replaces it.
            item.root.setOnClickListener { requests.trySend(Request.Update(provider)) }
            item.executePendingBindings()
        }

        override fun getItemCount() = providers.size
    }

    override val root: View
        get() = binding.root

    init {
        binding.setSelf(this)

        binding.mainList.recyclerList.layoutManager = LinearLayoutManager(context)
        binding.mainList.recyclerList.adapter = adapter
    }

    /**
     * Runs on Main because the adapter is notified and the list field is read by binds there.
     */
    suspend fun patchProviders(providers: List<Provider>) {
        withContext(Dispatchers.Main) {
            this@ProvidersDesign.providers = providers
            adapter.notifyDataSetChanged()
        }
    }

    /** Marks [provider] as being updated (or done) so its row shows it. */
    suspend fun setUpdating(provider: Provider, value: Boolean) {
        withContext(Dispatchers.Main) {
            // The set ignores duplicates, so marking a provider twice has no extra effect.
            if (value) updating += provider else updating -= provider
            // Redraws every row, because the provider's row index is not looked up.
            adapter.notifyDataSetChanged()
        }
    }

    /**
     * trySend does not suspend, so the layout's button handler can call this directly.
     */
    fun requestUpdateAll() {
        requests.trySend(Request.UpdateAll)
    }

    private fun Provider.toProfileProvider(): ProfileProvider {
        // An updatedAt of 0 or less means never updated. Otherwise the elapsed milliseconds are
        // formatted; updated 120000 ms ago passes 120000.
        val updated = if (updatedAt > 0)
            elapsedIntervalString(System.currentTimeMillis() - updatedAt, context)
        else
            context.getString(R.string.providers_never_updated)
        val icon = if (this in updating) R.drawable.ic_proxyui_provider_updating else R.drawable.ic_proxyui_provider

        // The summary fills format_provider_summary with the type name, the vehicle type name and
        // the updated text, in that order.
        return ProfileProvider(
            name,
            context.getString(R.string.format_provider_summary, type.name, vehicleType.name, updated),
            ContextCompat.getDrawable(context, icon),
        )
    }
}
