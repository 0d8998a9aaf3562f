// Replacement for the reader SDK's storage diagnostics for log messages.
package com.valtalia.enews.util

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Environment

object StorageUtil {
    fun externalStorageInfo(): String {
        val dir = Environment.getExternalStorageDirectory()
        return "External storage state : ${Environment.getExternalStorageState()}, free : ${dir?.freeSpace} of ${dir?.totalSpace} bytes"
    }

    fun storagePermissionInfo(context: Context?): String {
        if (context == null) return "unknown (no context)"
        val granted = context.checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
        return if (granted) "granted" else "not granted"
    }
}
