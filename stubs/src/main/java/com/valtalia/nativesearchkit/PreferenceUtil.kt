// Replacement for the search kit's preference store interface (PreferenceUtilImpl implements it).
package com.valtalia.nativesearchkit

import com.valtalia.enews.Doc
import com.valtalia.enews.Response

interface PreferenceUtil {
    suspend fun saveInt(key: String, value: Int)
    suspend fun saveBoolean(key: String, value: Boolean)
    suspend fun saveString(key: String, value: String)
    suspend fun saveSearchedDataAsString(value: Response?)
    fun saveSelectedPosition(value: Int)
    fun getInt(key: String): Int
    fun getBoolean(key: String): Boolean
    fun getString(key: String): String
    fun getSearchedData(): MutableList<Doc>?
    fun getSavedPosition(): Int
    fun getLastIssueMonth(): Int
    fun getLastIssueYear(): Int
}
