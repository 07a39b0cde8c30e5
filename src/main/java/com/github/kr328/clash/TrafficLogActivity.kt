/*
 * Loads the daily traffic log once when the screen is created and lists each day with its upload,
 * download and combined sizes. The request runs on the IO dispatcher inside the lifecycle scope;
 * its data, or an empty list after a non-zero code or an exception, goes to the adapter on the
 * main thread. An empty result hides the list and shows the empty view instead. The adapter keeps
 * the current list and formats each row's date and sizes when it binds.
 */
package com.github.kr328.clash

import android.os.Bundle
import android.text.format.Formatter
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.github.kr328.clash.data.api.TrafficLog
import com.github.kr328.clash.data.remote.NetworkModule
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * 流量日志页面
 * 按天显示上传、下载和合计流量
 */
class TrafficLogActivity : AppCompatActivity() {

    /**
     * Both views are assigned in onCreate before loadTrafficLog runs; reading them earlier throws.
     */
    private lateinit var recyclerView: RecyclerView
    private lateinit var emptyView: TextView
    /**
     * Created with the activity so it can be attached in onCreate and filled once the data
     * arrives.
     */
    private val adapter = TrafficLogAdapter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_traffic_log)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            title = getString(R.string.traffic_log_title)
        }
        // The navigation arrow finishes this activity instead of navigating up to a parent screen.
        toolbar.setNavigationOnClickListener { finish() }

        recyclerView = findViewById(R.id.recycler_view)
        emptyView = findViewById(R.id.empty_view)
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = adapter

        // Called only after the views are bound, because the result handler writes to them.
        loadTrafficLog()
    }

    private fun loadTrafficLog() {
        // lifecycleScope cancels the load when the activity is destroyed, so the handler does not
        // run against a destroyed screen.
        lifecycleScope.launch {
            val logs = try {
                val response = withContext(Dispatchers.IO) {
                    NetworkModule.trafficApi.getTrafficLog()
                }
                if (response.code == 0) {
                    // A success code with null data counts as no logs.
                    response.data.orEmpty()
                } else {
                    // A non-zero code shows the server's message, and the list is still replaced
                    // with an empty one below.
                    Toast.makeText(this@TrafficLogActivity, "获取流量日志失败: ${response.message}", Toast.LENGTH_SHORT).show()
                    emptyList()
                }
            } catch (e: Exception) {
                Log.e("TrafficLogActivity", "获取流量日志失败", e)
                Toast.makeText(this@TrafficLogActivity, "获取流量日志失败: ${e.message}", Toast.LENGTH_SHORT).show()
                emptyList()
            }

            // The two views are toggled together so exactly one of them is visible.
            adapter.submit(logs)
            emptyView.visibility = if (logs.isEmpty()) View.VISIBLE else View.GONE
            recyclerView.visibility = if (logs.isEmpty()) View.GONE else View.VISIBLE
        }
    }

    private class TrafficLogAdapter : RecyclerView.Adapter<TrafficLogAdapter.Holder>() {
        private var items: List<TrafficLog> = emptyList()
        /**
         * Dates use the device locale and default time zone; a single formatter is enough because
         * binding happens on the main thread.
         */
        private val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())

        fun submit(list: List<TrafficLog>) {
            items = list
            // The whole list is replaced, so every visible row is bound again.
            notifyDataSetChanged()
        }

        /**
         * Looks up the four text views once per inflated row, so binding does no view lookups.
         */
        class Holder(view: View) : RecyclerView.ViewHolder(view) {
            val date: TextView = view.findViewById(R.id.text_date)
            val upload: TextView = view.findViewById(R.id.text_upload)
            val download: TextView = view.findViewById(R.id.text_download)
            val total: TextView = view.findViewById(R.id.text_total)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
            // attachToRoot is false so the RecyclerView adds the row itself while the parent's
            // layout params still apply.
            return Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_traffic_log, parent, false))
        }

        override fun getItemCount(): Int = items.size

        override fun onBindViewHolder(holder: Holder, position: Int) {
            val log = items[position]
            val context = holder.itemView.context
            // record_at 为秒级时间戳
            holder.date.text = dateFormat.format(Date(log.recordAt * 1000))
            holder.upload.text = context.getString(R.string.traffic_log_upload, Formatter.formatFileSize(context, log.upload))
            holder.download.text = context.getString(R.string.traffic_log_download, Formatter.formatFileSize(context, log.download))
            // The total is added up here from upload and download rather than read from the log;
            // formatFileSize picks the unit, e.g. 1536 bytes shows as about 1.5 kB.
            holder.total.text = context.getString(R.string.traffic_log_total, Formatter.formatFileSize(context, log.upload + log.download))
        }
    }
}
