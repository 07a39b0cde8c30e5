/*
 * Starts Clash again with the activity's current design, and returns early if there is none.
 */
package com.github.kr328.clash

private suspend fun MainActivity.restartClashWithDesign() {
    val design = design ?: return
    startClash(design)
}
