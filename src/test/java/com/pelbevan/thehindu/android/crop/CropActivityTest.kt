package com.pelbevan.thehindu.android.crop

import android.content.Intent
import android.content.ComponentName
import android.content.IntentFilter
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.FileProvider
import com.canhub.cropper.CropImageView
import com.pelbevan.thehindu.android.TestSupport
import com.pelbevan.thehindu.android.reader.Reading
import com.valtalia.enews.cropper.CropActivity
import com.valtalia.enews.events.CCIEventActionEnum
import com.valtalia.enews.manager.IssueViewManager
import com.valtalia.enews.reader.ReaderActivity
import com.valtalia.lib.enews.R
import org.junit.After
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CropActivityTest {
    @Before fun setUp() {
        TestSupport.fresh()
        // The cropper asks native EGL for the texture limit unless it knows one already.
        Class.forName("com.canhub.cropper.BitmapUtils").getDeclaredField("mMaxTextureSize")
            .apply { isAccessible = true }.setInt(null, 4096)
        // FileProvider keeps the roots of an earlier test's app folders.
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
        Reading.track()
        // A crop job's error would reach Crashlytics' handler, which ends the JVM.
        Thread.setDefaultUncaughtExceptionHandler { _, e -> errors += e }
    }

    private val errors = mutableListOf<Throwable>()

    @After fun tearDown() { Reading.untrack(); assertEquals(emptyList<Throwable>(), errors) }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun lastAction() = Reading.events.last().action()

    /** The crop screen as the reader's page menu opens it, with the page image loaded. */
    private fun open(issueId: String? = null): CropActivity {
        val issue = Reading.download(Reading.REPLICA)
        IssueViewManager.getInstance().showIssueInReaderView(issue, Reading.host(), "com.pelbevan.thehindu.android.action.VIEW")
        val reader = Robolectric.buildActivity(ReaderActivity::class.java, Reading.started()).setup().get()
        idle()
        assertTrue(shadowOf(reader).clickMenuItem(R.id.cropPageImage))
        val intent = Reading.started()!!
        issueId?.let { intent.putExtra(CropActivity.ISSUE_ID_KEY, it) }
        val crop = Robolectric.buildActivity(CropActivity::class.java, intent).setup().get()
        TestSupport.waitFor { view(crop).wholeImageRect != null }
        return crop
    }

    private fun view(crop: CropActivity) = crop.findViewById<CropImageView>(R.id.crop_image_view)

    private fun visible(crop: CropActivity, id: Int) = crop.findViewById<Toolbar>(R.id.crop_toolbar).menu.findItem(id).isVisible

    private fun cropped(issueId: String? = null) = open(issueId).also { crop ->
        shadowOf(crop).clickMenuItem(R.id.crop_image)
        TestSupport.waitFor { crop.findViewById<View>(R.id.result_image_view).visibility == View.VISIBLE }
    }

    @Test fun cropRotateCancelHome() {
        val crop = open()
        shadowOf(crop).clickMenuItem(R.id.rotate_right_image)
        assertEquals(90, view(crop).rotatedDegrees)
        assertEquals(CCIEventActionEnum.CCIEventActionEmbedKitCropRotateClockwiseButtonClick, lastAction())
        shadowOf(crop).clickMenuItem(R.id.rotate_left_image)
        assertEquals(0, view(crop).rotatedDegrees)
        shadowOf(crop).clickMenuItem(R.id.crop_image)
        TestSupport.waitFor { crop.findViewById<View>(R.id.result_image_view).visibility == View.VISIBLE }
        assertEquals(CCIEventActionEnum.CCIEventActionEmbedKitCropComplete, lastAction())
        assertTrue(visible(crop, R.id.page_image_share) && !visible(crop, R.id.crop_image))
        shadowOf(crop).clickMenuItem(R.id.cancel_crop_image)
        assertEquals(View.VISIBLE, view(crop).visibility)
        assertTrue(visible(crop, R.id.crop_image) && !visible(crop, R.id.page_image_share))
        shadowOf(crop).clickMenuItem(android.R.id.home)
        assertTrue(crop.isFinishing)
        assertEquals(CCIEventActionEnum.CCIEventActionEmbedKitCropBackButtonClick, lastAction())
    }

    @Test fun shareEmailPrint() {
        val crop = cropped()
        shadowOf(crop).clickMenuItem(R.id.page_image_share)
        val send = Reading.started()!!.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        val uri = send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        assertEquals("com.pelbevan.thehindu.android.provider", uri.authority)
        assertTrue(crop.contentResolver.openInputStream(uri)!!.use { it.readBytes() }.isNotEmpty())
        val mail = ComponentName("mail", "mail.Compose")
        shadowOf(crop.packageManager).apply {
            addActivityIfNotPresent(mail); addIntentFilterForActivity(mail, IntentFilter(Intent.ACTION_SEND, "message/rfc822"))
        }
        shadowOf(crop).clickMenuItem(R.id.page_image_email)
        val subject = Reading.started()!!.getStringExtra(Intent.EXTRA_SUBJECT)
        assertTrue(subject, subject!!.startsWith("Page crop from ") && subject.endsWith(" - 17 December 2026"))
        shadowOf(crop).clickMenuItem(R.id.page_image_print)
        idle()
        assertNull(crop.findViewById<TextView>(com.google.android.material.R.id.snackbar_text))
    }

    @Test fun shareFailureShowsSnackbar() {
        val crop = cropped("nope")
        shadowOf(crop).clickMenuItem(R.id.page_image_share)
        idle()
        assertEquals("Not able to share the page crop",
            crop.findViewById<TextView>(com.google.android.material.R.id.snackbar_text).text.toString())
    }
}
