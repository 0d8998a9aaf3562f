/*
 * Reads an article aloud by fetching an MP3 address for it from a JSON endpoint derived from the
 * issue's objects URL, then streaming that address through a MediaPlayer. speak runs off the main
 * thread and gets the address from getMp3Url, which reads the body with convertStreamToString. It
 * then replaces the player through setupNewMediaPlayer and prepares it asynchronously. The
 * player's listeners report start, done and error to the IPlayerListener stored by setup, so setup
 * must run before speak. currentContentId, written by cancelAllExcept, is read when preparation
 * ends: only a player built for that id starts, and any other is released.
 */
package com.pelbevan.thehindu.android.app.utils

import android.content.Context
import android.media.AudioManager
import android.media.MediaPlayer
import android.util.Log
import android.widget.Toast
import com.valtalia.enews.external.serviceapi.LibServiceHandler
import com.valtalia.enews.protocol.internal.IssueManager
import com.valtalia.enews.readoutloud.IPlayerListener
import com.valtalia.enews.readoutloud.ISetupListener
import com.valtalia.enews.readoutloud.ITTSPlayer
import com.valtalia.enews.util.CCIeNewsAndroidResourceManager
import com.valtalia.enews.util.ConnectionUtil
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL
import java.util.Locale
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * Text to speak service which uses digital TTS
 */
class DigitalTTS : LibServiceHandler(), ITTSPlayer {

    companion object {
        @JvmStatic
        val TAG = DigitalTTS::class.simpleName

        @JvmStatic
        val INITIALISATION_FAILED_ERROR = -7

        @JvmStatic
        val SERVICE_NAME = "Digital TTS"
    }

    /**
     * Holds the player built by setupNewMediaPlayer. It is replaced on every speak call and after
     * every completion, and it is null until setupService runs or after onDestroy.
     */
    var mediaPlayer: MediaPlayer? = null
    private val helperJob: CompletableJob = SupervisorJob()
    private val helperScope = CoroutineScope(Dispatchers.IO + helperJob)
    /**
     * This must be assigned by setup before speak or any player callback runs, otherwise reading
     * it throws UninitializedPropertyAccessException.
     */
    lateinit var ttsPlayerListener: IPlayerListener

    /**
     * This is written by cancelAllExcept on the caller's thread and read in the prepared listener
     * on another thread, so Volatile makes the latest id visible there.
     */
    @Volatile
    private var currentContentId: String = ""

    override fun getServiceName(): String {
        return SERVICE_NAME
    }

    override fun setupService(pContext: Context) {
        setupNewMediaPlayer(null)
    }

    override fun setup(context: Context, playerListener: IPlayerListener, setupListener: ISetupListener?) {
        ttsPlayerListener = playerListener
        setupListener?.onSetupFinish(true)
    }

    override suspend fun speak(issueId: String, contentToSpeak: String, contentId: String, locale: Locale) {
        withContext(Dispatchers.Default) {
            val issueObject = IssueManager.getInstance().get(issueId)
            // For example, ".../issue/OPS/cciobjects.json" with contentId "42" becomes
            // ".../issue/getAudioMP3?articleId=42". If the segment is absent, the URL is left
            // unchanged.
            val jsonURL = issueObject.dataState.cciObjectsJsonUrl.replace(
                    "OPS/cciobjects.json", "getAudioMP3?articleId=$contentId")

            val mp3URL = getMp3Url(jsonURL)
            print(mp3URL)
            // Without an audio URL there is nothing to play; the listener is told instead.
            if (mp3URL == null) {
                ttsPlayerListener.onError(contentId, "Error while playing")
                return@withContext
            }
            // The new player's listeners capture this contentId, so later callbacks and the start
            // check refer to this article.
            setupNewMediaPlayer(contentId)

            mediaPlayer!!.apply {
                setAudioStreamType(AudioManager.STREAM_MUSIC)
                try {
                    setDataSource(mp3URL)
                } catch (e: IOException) {
                    Log.e(TAG, "Unable to set data source for the media player! ${e.message}")
                }
                // This returns at once. Playback begins only in the prepared listener, and only if
                // contentId still equals currentContentId.
                prepareAsync()
            }
        }
    }

    /**
     * Returns null whenever any step throws: a bad URL, a network error, a body that is not JSON,
     * or a missing "audioMp3Url" field. The response code is only logged, and for error statuses
     * getInputStream throws, which also ends in null.
     */
    internal suspend fun getMp3Url(requestUrl: String): String? {
        return withContext(Dispatchers.IO) {
            val url = URL(requestUrl)
            var mp3Url: String? = null
            try {
                val conn = url.openConnection()
                if (conn is HttpURLConnection) {
                    conn.setRequestMethod("GET")

                    val responseCode = conn.getResponseCode()
                    Log.d("RESPONSE", responseCode.toString())
                    if (responseCode == HttpURLConnection.HTTP_OK) {
                        Log.d(TAG, "getMp3Url: OK : ${conn.responseMessage}")
                    } else {
                        Log.d(TAG, "getMp3Url: NOT OK")
                    }
                }
                val inputStream = conn.getInputStream()
                val jsonString = convertStreamToString(inputStream)
                val mainObject = JSONObject(jsonString)
                mp3Url = mainObject.getString("audioMp3Url")
                inputStream.close()
            } catch (e: Exception) {
                // Download Failed
            }

            mp3Url
        }
    }

    /**
     * Rejoins the body line by line and puts "\n" after every line, including the last, so
     * "a\r\nb" becomes "a\nb\n". A read error is printed and the text read so far is returned. The
     * stream is closed in every case.
     */
    internal fun convertStreamToString(inputStream: InputStream): String {

        val reader = BufferedReader(InputStreamReader(inputStream))
        val sb = StringBuilder()
        var line: String?
        try {
            while (true) {
                line = reader.readLine()
                if (line == null) {
                    break
                }
                sb.append(line + "\n")
            }
        } catch (e: IOException) {
            e.printStackTrace()
        } finally {
            try {
                inputStream.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }

        }
        return sb.toString()
    }

    /**
     * The player is released whether or not it was playing, but the field still points to it until
     * speak or a completion replaces it.
     */
    override fun stop() {
        mediaPlayer?.apply {
            try {
                if (isPlaying) {
                    stop()
                }
            } catch (e: IllegalStateException) {
                Log.w(TAG, "stop: ${e.message}", e)
            }
            release()
        }
    }

    override fun onDestroy() {
        stop()
        mediaPlayer = null
    }

    /**
     * The id is recorded first, so a player for other content that is still preparing is released
     * when preparation ends. Once stop() has released the player, isPlaying throws
     * IllegalStateException, which the catch absorbs.
     */
    override fun cancelAllExcept(contentId: String) {
        currentContentId = contentId
        try {
            if (mediaPlayer?.isPlaying == true) {
                stop()
            }
        } catch (exception: IllegalStateException) {
            Log.w(TAG, "cancelAllExcept: Couldn't stop as : ", exception)
        }
    }

    /**
     * Method to create new media player object and add listeners to it.
     */
    internal fun setupNewMediaPlayer(contentId: String?) {
        // The player it replaces is released first, so its native resources do not leak.
        mediaPlayer?.release()
        mediaPlayer = MediaPlayer()
        mediaPlayer!!.apply {
            // Completion releases this player, reports done, and then builds a fresh player for
            // the same id, so the field does not keep the finished one.
            setOnCompletionListener { mediaPlayer ->
                mediaPlayer.release()
                ttsPlayerListener?.onDone(contentId ?: "")
                setupNewMediaPlayer(contentId)
            }

            setOnPreparedListener { mediaPlayer ->
                if (contentId!! != currentContentId) {
                    mediaPlayer.release()
                } else {
                    mediaPlayer.start()
                    ttsPlayerListener?.onStart(contentId ?: "")
                }
            }

            // Returning false makes MediaPlayer also call the completion listener, which releases
            // the player, reports done and replaces it.
            setOnErrorListener { _, errorCode, _ ->
                ttsPlayerListener?.let {
                    showErrorMessage(errorCode, "Error while playing")
                    it.onError(contentId ?: "", "Error while playing") }
                false
            }
        }
    }

    /**
     * Method to toast the error message on the screen.
     * If the device is connected to the internet then a generic message will be displayed else a no network message.
     */
    private fun showErrorMessage(errorCode: Int?, message: String) {
        // No toast is shown if the weak context has been cleared. When online, error code 1 gives
        // "Error while playing : 1".
        val resourceManager = CCIeNewsAndroidResourceManager.getInstance()
        resourceManager?.contextWeakReference?.get()?.let {
            val errorMessage = if (ConnectionUtil.isDeviceOffline(it)) {
                "No network!"
            } else {
                "$message : $errorCode"
            }
            Toast.makeText(it, errorMessage, Toast.LENGTH_LONG).show()
        }
    }
}
