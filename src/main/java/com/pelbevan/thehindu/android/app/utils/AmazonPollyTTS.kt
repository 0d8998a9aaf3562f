package com.pelbevan.thehindu.android.app.utils

import android.content.Context
import android.media.AudioManager
import android.media.MediaPlayer
import android.util.Log
import android.widget.Toast
import com.amazonaws.auth.CognitoCachingCredentialsProvider
import com.amazonaws.regions.Regions
import com.amazonaws.services.polly.AmazonPollyPresigningClient
import com.amazonaws.services.polly.model.DescribeVoicesRequest
import com.amazonaws.services.polly.model.OutputFormat
import com.amazonaws.services.polly.model.SynthesizeSpeechPresignRequest
import com.amazonaws.services.polly.model.Voice
import com.valtalia.enews.external.serviceapi.LibServiceHandler
import com.valtalia.enews.readoutloud.IPlayerListener
import com.valtalia.enews.readoutloud.ISetupListener
import com.valtalia.enews.readoutloud.ITTSPlayer
import com.valtalia.enews.util.CCIeNewsAndroidResourceManager
import com.valtalia.enews.util.ConnectionUtil
import java.io.IOException
import java.net.URL
import java.util.Locale
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async

class AmazonPollyTTS : LibServiceHandler(), ITTSPlayer {

    var COGNITO_POOL_ID = "ap-south-1:00000000-0000-0000-0000-000000000000"

    lateinit var ttsPlayerListener: IPlayerListener

    var mediaPlayer: MediaPlayer? = null

    @Volatile
    var client: AmazonPollyPresigningClient? = null

    @Volatile
    var voices: List<Voice>? = null

    /**
     * SupervisorJob keeps one failed setup from cancelling the scope for later setup calls.
     */
    private val helperJob: CompletableJob = SupervisorJob()

    private val helperScope: CoroutineScope = CoroutineScope(Dispatchers.IO + helperJob)

    companion object {
        @JvmStatic
        val TAG = AmazonPollyTTS::class.simpleName
    }

    @Volatile
    private var currentContentId: String = ""

    override fun setupService(pContext: Context?) {
        setupNewMediaPlayer(null)
    }

    override fun setup(context: Context, playerListener: IPlayerListener, setupListener: ISetupListener?) {
        ttsPlayerListener = playerListener
        // Reuses the existing client only when a listener can be told. Otherwise a new client is
        // built.
        if (client != null && setupListener != null) {
            setupListener.onSetupFinish(true)
            return
        }
        helperScope.async(Dispatchers.IO) {
            // Create a credentials provider.
            val credentialsProvider = CognitoCachingCredentialsProvider(context.applicationContext, COGNITO_POOL_ID, Regions.AP_SOUTH_1)
            client = AmazonPollyPresigningClient(credentialsProvider)
            Log.d(TAG, "onResult: Created polly pre-signing client")

            if (voices == null) {
                // Create describe voices request.
                val describeVoicesRequest = DescribeVoicesRequest()

                try {
                    // Synchronously ask Amazon Polly to describe available TTS voices.
                    val describeVoicesResult =  client!!.describeVoices(describeVoicesRequest)

                    voices = describeVoicesResult.voices
                    Log.i(TAG, "Available Polly voices: $voices")
                    setupListener?.onSetupFinish(true)
                } catch (e: RuntimeException) {
                    Log.e(TAG, "Unable to get available voices.", e)
                    client = null
                    voices = null
                    setupListener?.onSetupFinish(false)
                }
            }

        }
    }

    override suspend fun speak(issueId: String, contentToSpeak: String, contentId: String, locale: Locale) {
        /*
         * Create a new SynthesizeSpeechPresignRequest with text input and
         * specify audio format and voice.
         */
        var presignedSynthesizeSpeechUrl: URL? = null
        try {
            var polyVoiceId = if (locale != null) {
                selectVoiceWithLocale(locale)
            } else null

            // An empty or missing voice id falls back to the English lookup.
            if (polyVoiceId.isNullOrEmpty()) {
                polyVoiceId = selectVoiceWithLocale(Locale.ENGLISH)
            }

            val synthesizeSpeechPresignRequest = SynthesizeSpeechPresignRequest()
                    .withText(contentToSpeak)
                    .withVoiceId(polyVoiceId)
                    .withOutputFormat(OutputFormat.Mp3)

            // Get the presigned URL for synthesized speech audio stream.
            presignedSynthesizeSpeechUrl = client!!.getPresignedSynthesizeSpeechUrl(synthesizeSpeechPresignRequest)

            Log.i(TAG, "Playing speech from presigned URL: $presignedSynthesizeSpeechUrl")

            // Use MediaPlayer to play the audio stream from AWS Polly, using the
            // presignedSynthesizeSpeechUrl presigned URL.
        } catch (e: Exception) {
            Log.e(TAG, "Unable to set data source for the media player! " + e.message)
            // Without a signed URL (setup not finished, or signing failed) nothing is played.
            ttsPlayerListener.onError(contentId, e.message ?: "")
            return
        }

        // A fresh player per call makes its listeners carry this call's contentId.
        setupNewMediaPlayer(contentId)

        // Play through the music audio stream
        mediaPlayer!!.setAudioStreamType(AudioManager.STREAM_MUSIC)

        try {
            mediaPlayer!!.setDataSource(presignedSynthesizeSpeechUrl.toString())
        } catch (e: IOException) {
            Log.e(TAG, "Unable to set data source for the media player! " + e.message)
        }

        // Playback starts in the prepared listener, and only if contentId still equals
        // currentContentId.
        mediaPlayer!!.prepareAsync()
    }

    /**
     * Selects the desired voice ID. The "Raveena" voice is picked regardless of the locale.
     *
     * @return the desired voice ID, or null if it is not available.
     */
    private fun selectVoiceWithLocale(locale: Locale): String? {
        // The voice is matched by name from the loaded voices, so locale has no effect. It yields
        // null until setup has loaded voices.
        val preferedVoiceForalgorithm = "Raveena"

        var value: String? = null
        val voice: Voice? = voices?.firstOrNull { item -> item.name == preferedVoiceForalgorithm }
        value = voice?.id

        return value
    }

    private fun matchVoiceLocale(locale: Locale, voice: Voice): Boolean {
        // For example, "en-IN" splits into ["en", "IN"]. Locale("en") matches on language alone,
        // but Locale("en", "US") does not match.
        val voiceLanguageCode = voice.languageCode.split("-")

        return (voiceLanguageCode.contains(locale.language)
                && ((locale.country == "") || voiceLanguageCode.contains(locale.country)))
    }

    override fun stop() {
        mediaPlayer?.apply {
            // A player that the prepared listener already released throws here.
            try {
                if (isPlaying) {
                    stop()
                }
            } catch (e: IllegalStateException) {
                Log.w(TAG, "stop: ${e.message}", e)
            }
            release()
        }
        // A released player is dropped, so a later stop or cancel does not call it again.
        mediaPlayer = null
    }

    /**
     * Called to clean up objects initialized in setup();
     */
    override fun onDestroy() {
        stop()
        mediaPlayer = null
    }

    private fun setupNewMediaPlayer(contentId: String?) {
        // The player it replaces is released first, so its native resources do not leak.
        mediaPlayer?.release()
        mediaPlayer = MediaPlayer()
        // After completion the released player is replaced, so mediaPlayer never stays released.
        // onDone fires with "" when contentId is null.
        mediaPlayer!!.setOnCompletionListener { mp ->
            mp.release()
            ttsPlayerListener.onDone(contentId ?: "")
            setupNewMediaPlayer(contentId)
        }

        mediaPlayer!!.setOnPreparedListener { mp ->
            // Only play if this content is still the current one.
            if (contentId!! != currentContentId) {
                mp.release()
            } else {
                mp.start()
                ttsPlayerListener.onStart(contentId)
            }
        }

        // Returning false makes MediaPlayer also call the completion listener, so onDone follows
        // onError.
        mediaPlayer!!.setOnErrorListener { mp, what, extra ->
            ttsPlayerListener.apply {
                showErrorMessage(what, "Error while playing")
                onError(contentId ?: "", "")
            }
            false
        }

    }

    private fun showErrorMessage(errorCode: Int?, message: String) {
        // No toast is shown once the weakly held context is gone. Offline state replaces the error
        // code.
        CCIeNewsAndroidResourceManager.getInstance()?.contextWeakReference?.get()?.apply {
            Toast.makeText(this
                    , if (ConnectionUtil.isDeviceOffline(this)) "No network!" else "$message : $errorCode"
                    , Toast.LENGTH_LONG).show()
        }
    }

    override fun getServiceName(): String {
        return "Amazon Polly"
    }

    override fun cancelAllExcept(contentId: String) {
        // Set before stopping, so a prepare still pending for other content releases instead of
        // starting.
        currentContentId = contentId
        try {
            if (mediaPlayer?.isPlaying == true) {
                stop()
            }
        } catch (ie: IllegalStateException) {
            Log.w(DigitalTTS.TAG, "cancelAllExcept: Couldn't stop as : ", ie)
        }
    }
}
