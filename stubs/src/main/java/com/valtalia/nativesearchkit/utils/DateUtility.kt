// Replacement for the search kit's date helper: hit dates parsed from the server and shown in the kit's format.
package com.valtalia.nativesearchkit.utils

import com.valtalia.enews.util.CCIeNewsAndroidResourceManager
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object DateUtility {
    fun convertDateIntoDateString(date: Date): String {
        val context = CCIeNewsAndroidResourceManager.getInstance()?.contextWeakReference?.get()
        return SimpleDateFormat(SearchUtility.getDisplayDateFormat(context), Locale.getDefault()).format(date)
    }

    /** Milliseconds of an ISO date ("yyyy-MM-dd…", only the day is read); 0 when it can't be read. */
    fun getTimesInMillisecond(date: String?): Long {
        if (date == null || date.length < 10) return 0L
        return try {
            SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(date.substring(0, 10))?.time ?: 0L
        } catch (e: ParseException) {
            0L
        }
    }
}
