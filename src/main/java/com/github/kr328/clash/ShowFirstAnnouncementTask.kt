/*
 * Fetches the notices on the IO dispatcher, then on the main thread either opens the first notice
 * in the activity's detail view or toasts that there are none. A non-zero code is treated the same
 * as an empty list. Any exception is logged and shown in a short toast, so it never reaches the
 * caller.
 */
package com.github.kr328.clash

import com.github.kr328.clash.data.remote.NetworkModule
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 获取公告并显示
 */
internal class ShowFirstAnnouncementTask(
    private val activity: MainActivity
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        try {
            val response = withContext(Dispatchers.IO) {
                NetworkModule.panelApi.getNotices()
            }

            // The null-or-empty check is what makes the first() below safe; without it an empty
            // list would throw NoSuchElementException.
            if (response.code != 0 || response.data.isNullOrEmpty()) {
                withContext(Dispatchers.Main) {
                    android.widget.Toast.makeText(
                        activity,
                        "暂无公告",
                        android.widget.Toast.LENGTH_SHORT
                    ).show()
                }
                return
            }

            // 只显示第一条公告
            val notice = response.data.first()

            // The toast and the detail view are shown only after switching to Main, since the IO
            // block above runs off the UI thread.
            withContext(Dispatchers.Main) {
                activity.showAnnouncementDetail(notice)
            }

        } catch (e: Exception) {
            android.util.Log.e("MainActivity", "获取公告失败: ${e.message}", e)
            withContext(Dispatchers.Main) {
                android.widget.Toast.makeText(
                    activity,
                    "获取公告失败: ${e.message}",
                    android.widget.Toast.LENGTH_SHORT
                ).show()
            }
        }
    }
}
