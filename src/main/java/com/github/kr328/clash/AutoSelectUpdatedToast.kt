/*
 * Shows a short toast on the main activity when invoked; the scope argument goes unused.
 */
package com.github.kr328.clash

import android.widget.Toast

import kotlinx.coroutines.CoroutineScope

internal class AutoSelectUpdatedToast(
    private val activity: MainActivity,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        Toast.makeText(activity, "节点已更新", Toast.LENGTH_SHORT).show()
    }
}
