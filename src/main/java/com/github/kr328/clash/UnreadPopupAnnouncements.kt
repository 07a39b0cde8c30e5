/*
 * Shows at most one tagged announcement per day: it compares a stored timestamp with local
 * midnight, fetches notices on the IO dispatcher, takes the first notice tagged "弹窗" or "popup",
 * saves the time, then opens it on the main thread. Any exception is logged and swallowed.
 */
package com.github.kr328.clash

import android.content.Context
import android.util.Log
import com.github.kr328.clash.data.remote.NetworkModule
import java.util.Calendar
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 自动显示"弹窗"标签的公告
 */
suspend fun MainActivity.showDailyPopupAnnouncements() {
    try {
        // 检查今天是否已经显示过公告
        val sharedPrefs = getSharedPreferences("announcements", Context.MODE_PRIVATE)
        // The default of 0 means the popup has never been shown, so the first run always passes
        // the check.
        val lastShowDate = sharedPrefs.getLong("last_show_date", 0)
        
        val calendar = Calendar.getInstance()
        calendar.set(Calendar.HOUR_OF_DAY, 0)
        calendar.set(Calendar.MINUTE, 0)
        calendar.set(Calendar.SECOND, 0)
        calendar.set(Calendar.MILLISECOND, 0)
        // This is local midnight, so a popup shown at 23:00 yesterday is below it and today's
        // popup can show.
        val todayTimestamp = calendar.timeInMillis
        
        // 如果今天已经显示过，就不再显示
        if (lastShowDate >= todayTimestamp) {
            Log.d("MainActivity", "今天已经显示过公告，跳过")
            return
        }
        
        // 获取所有公告
        val response = withContext(Dispatchers.IO) {
            NetworkModule.panelApi.getNotices()
        }
        
        val notices = response.data
        // A non-zero code or empty data ends without saving a date, so the next call fetches
        // again.
        if (response.code == 0 && !notices.isNullOrEmpty()) {
            // 只显示标签包含"弹窗"或"popup"的公告
            val popupNotices = notices.filter { 
                it.tags?.contains("弹窗") == true || it.tags?.contains("popup") == true
            }
            
            if (popupNotices.isEmpty()) {
                Log.d("MainActivity", "没有弹窗公告")
                return
            }
            
            // 显示第一条弹窗公告
            val notice = popupNotices.first()
            
            // 记录今天已显示
            sharedPrefs.edit()
                .putLong("last_show_date", System.currentTimeMillis())
                .apply()
            
            // 显示公告
            Log.d("MainActivity", "显示今日公告: ${notice.title}")
            // The date is saved before this point, so if showing fails the popup still counts as
            // shown today.
            withContext(Dispatchers.Main) {
                showAnnouncementDetail(notice, true)  // 弹窗标记公告
            }
        }
    } catch (e: Exception) {
        Log.e("MainActivity", "自动显示公告失败: ${e.message}", e)
    }
}
