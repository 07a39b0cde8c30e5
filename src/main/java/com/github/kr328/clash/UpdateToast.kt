/*
 * Shows a short toast naming the updated profile; a null name prints literally.
 */
package com.github.kr328.clash

import android.widget.Toast

fun MainActivity.showUpdated(profileName: String?) {
    Toast.makeText(this, "✅ $profileName 更新成功", Toast.LENGTH_SHORT).show()
}
