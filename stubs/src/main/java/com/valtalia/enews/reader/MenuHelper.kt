// Replacement for the reader SDK's menu helper: the item of the current destination is disabled.
package com.valtalia.enews.reader

import android.app.Activity
import android.view.Menu

object MenuHelper {
    fun disableMenu(activity: Activity, menu: Menu?, destinationId: Int) {
        menu ?: return
        for (i in 0 until menu.size()) {
            val item = menu.getItem(i)
            item.isEnabled = item.itemId != destinationId
        }
    }
}
