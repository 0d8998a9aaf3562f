/*
 * Keeps app settings and the last search result in a SharedPreferences file whose keys and values
 * are both encrypted. The file is opened once, at construction. Every write goes through an editor
 * and a synchronous commit, and four of the five writers run on Dispatchers.IO so suspend callers
 * don't block their thread. A search result is turned into JSON with Gson under a fixed key and
 * parsed back on read, while the position and oldest-issue getters return -1 when nothing is
 * stored.
 */
package com.valtalia.nativesearchkit

import android.app.Application
import android.content.SharedPreferences
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKeys
import com.valtalia.enews.Doc
import com.valtalia.enews.Response
import com.google.gson.GsonBuilder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class PreferenceUtilImpl(val context: Application) : PreferenceUtil {
    /**
     * Assigned once in init; every read and write in this class goes through this one encrypted
     * file.
     */
    var sharedPreferences: SharedPreferences

    init {
        // Fetches, or creates on first use, the AES-256-GCM master key in the Android Keystore
        // that protects the preference file's own encryption keys.
        val uniqueKey: String = MasterKeys.getOrCreate(MasterKeys.AES256_GCM_SPEC)
        sharedPreferences = EncryptedSharedPreferences.create(
            "com.valtalia.nativesearchkit",
            uniqueKey,
            context,
            EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
            EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
        )
    }

    override suspend fun saveInt(key: String, value: Int) {
        // commit writes to disk synchronously, so it runs on the IO dispatcher instead of the
        // caller's thread.
        withContext(Dispatchers.IO) {
            sharedPreferences.edit().apply {
                putInt(key, value)
                commit()
            }
        }
    }

    override suspend fun saveBoolean(key: String, value: Boolean) {
        withContext(Dispatchers.IO) {
            sharedPreferences.edit().apply {
                putBoolean(key, value)
                commit()
            }
        }
    }

    override suspend fun saveString(key: String, value: String) {
        withContext(Dispatchers.IO) {
            sharedPreferences.edit().apply {
                putString(key, value)
                commit()
            }
        }
    }

    override suspend fun saveSearchedDataAsString(value: Response?) {
        withContext(Dispatchers.IO) {
            if (value != null) {
                val valueObjectString: String = GsonBuilder().create().toJson(value, Response::class.java)
                sharedPreferences.edit().apply {
                    putString("KEY_SEARCHED_RESULT", valueObjectString)
                    commit()
                }
            } else {
                // A null response is stored as an empty string, which getSearchedData reads back
                // as an empty list.
                sharedPreferences.edit().apply {
                    putString("KEY_SEARCHED_RESULT", "")
                    commit()
                }
            }
        }
    }

    /**
     * Unlike the suspend savers, this commits on the calling thread.
     */
    override fun saveSelectedPosition(value: Int) {
        sharedPreferences.edit().apply {
            putInt("KEY_SAVED_POSITION", value)
            commit()
        }
    }

    override fun getInt(key: String): Int {
        return sharedPreferences.getInt(key, 0)
    }

    override fun getBoolean(key: String): Boolean {
        return sharedPreferences.getBoolean(key, false)
    }

    override fun getString(key: String): String {
        return sharedPreferences.getString(key, "") ?: ""
    }

    override fun getSearchedData(): MutableList<Doc>? {
        val value = sharedPreferences.getString("KEY_SEARCHED_RESULT", "")
        // Gson yields null for an empty stored value
        val resultItem: Response? = GsonBuilder().create().fromJson(value, Response::class.java)
        resultItem?.let {
            return it.docs
        }
        // Reached when the key was never written or holds an empty string, as after
        // saveSearchedDataAsString(null).
        return arrayListOf()
    }

    override fun getSavedPosition(): Int {
        // The -1 default tells "no saved position" apart from a saved 0.
        return sharedPreferences.getInt("KEY_SAVED_POSITION", -1)
    }

    override fun getLastIssueMonth(): Int {
        // As with the saved position, -1 means the key was never written.
        return sharedPreferences.getInt("KEY_OLDEST_ISSUE_DATE_MONTH", -1)
    }

    override fun getLastIssueYear(): Int {
        return sharedPreferences.getInt("KEY_OLDEST_ISSUE_DATE_YEAR", -1)
    }
}
