/*
 * Drives the page-crop screen opened from the reader's crop menu item: rotating, cropping,
 * cancelling and leaving, then sharing, emailing and printing a crop. Between Reading.track() and
 * Reading.untrack(), tests read raised events through Reading.events and started intents through
 * Reading.started(). setUp also fixes the cropper's texture limit, clears FileProvider's cache and
 * collects uncaught background exceptions. tearDown fails the test if any exception was collected.
 */
package com.pelbevan.thehindu.android.crop

import android.content.ComponentName
import android.content.Intent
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
import com.valtalia.enews.events.CCIEventActionEnum.*
import com.valtalia.enews.protocol.internal.IssueManager
import com.valtalia.enews.reader.ReaderActivity
import com.valtalia.lib.enews.R
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CropActivityTest {
    /**
     * Filled by the default uncaught-exception handler set in setUp and expected to be empty in
     * tearDown.
     */
    private val errors = mutableListOf<Throwable>()

    @Before fun setUp() {
        TestSupport.fresh()
        // Else the cropper asks native EGL for the texture limit.
        Class.forName("com.canhub.cropper.BitmapUtils").getDeclaredField("mMaxTextureSize")
            .apply { isAccessible = true }.setInt(null, 4096)
        // FileProvider caches an earlier test's folders.
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
        // Crashlytics' handler would end the JVM on a crop job's error.
        Thread.setDefaultUncaughtExceptionHandler { _, e -> errors += e }
        Reading.track()
    }

    /**
     * untrack runs before the assertion, so tracking stops even when an error was collected.
     */
    @After fun tearDown() { Reading.untrack(); assertEquals(emptyList<Throwable>(), errors) }

    /**
     * Clicks a menu item by id through the activity's shadow, in place of a toolbar tap.
     */
    private fun click(crop: CropActivity, id: Int) = shadowOf(crop).clickMenuItem(id)

    private fun view(crop: CropActivity) = crop.findViewById<CropImageView>(R.id.crop_image_view)

    /**
     * Reports whether the toolbar shows the item now; the tests expect crop_image and
     * page_image_share to swap as the screen moves between cropping and showing a result.
     */
    private fun shown(crop: CropActivity, id: Int) = crop.findViewById<Toolbar>(R.id.crop_toolbar).menu.findItem(id).isVisible

    /** Opened from the reader's page menu, image loaded. */
    private fun open(): CropActivity {
        // The reader's menu click must be handled; the intent it starts is then used to build the
        // crop screen.
        assertTrue(shadowOf(Reading.reader(Reading.download(Reading.REPLICA))).clickMenuItem(R.id.cropPageImage))
        return Robolectric.buildActivity(CropActivity::class.java, Reading.started()).setup().get().also { crop ->
            TestSupport.waitFor { view(crop).wholeImageRect != null }
        }
    }

    /**
     * Taps crop and then polls, since the result view does not become visible within the click
     * itself.
     */
    private fun crop(crop: CropActivity) = crop.also {
        click(it, R.id.crop_image)
        TestSupport.waitFor { it.findViewById<View>(R.id.result_image_view).visibility == View.VISIBLE }
    }

    /**
     * A right and then a left rotation return to 0 degrees, each raising its own event. Cancelling
     * a crop is expected to show the crop view again and restore the crop menu, and home to finish
     * the screen with a back-button event.
     */
    @Test fun cropRotateCancelHome() {
        val crop = open()
        click(crop, R.id.rotate_right_image)
        assertEquals(90, view(crop).rotatedDegrees)
        assertEquals(CCIEventActionEmbedKitCropRotateClockwiseButtonClick, Reading.events.last().action())
        click(crop, R.id.rotate_left_image)
        assertEquals(0, view(crop).rotatedDegrees)
        crop(crop)
        assertEquals(CCIEventActionEmbedKitCropComplete, Reading.events.last().action())
        assertTrue(shown(crop, R.id.page_image_share) && !shown(crop, R.id.crop_image))
        click(crop, R.id.cancel_crop_image)
        assertEquals(View.VISIBLE, view(crop).visibility)
        assertTrue(shown(crop, R.id.crop_image) && !shown(crop, R.id.page_image_share))
        click(crop, android.R.id.home)
        assertTrue(crop.isFinishing)
        assertEquals(CCIEventActionEmbedKitCropBackButtonClick, Reading.events.last().action())
    }

    /**
     * Sharing is expected to start a chooser whose inner intent carries a content URI from the
     * app's provider with non-empty bytes behind it.
     */
    @Test fun shareEmailPrintFailure() {
        val crop = crop(open())
        click(crop, R.id.page_image_share)
        val uri = Reading.started()!!.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        assertEquals("com.pelbevan.thehindu.android.provider", uri.authority)
        assertTrue(crop.contentResolver.openInputStream(uri)!!.use { it.readBytes() }.isNotEmpty())
        // Registers an activity that accepts message/rfc822 sends, so the email item has something
        // to start.
        val mail = ComponentName("mail", "mail.Compose")
        shadowOf(crop.packageManager).apply {
            addActivityIfNotPresent(mail)
            addIntentFilterForActivity(mail, IntentFilter(Intent.ACTION_SEND, "message/rfc822").apply { addCategory(Intent.CATEGORY_DEFAULT) })
        }
        click(crop, R.id.page_image_email)
        val subject = Reading.started()!!.getStringExtra(Intent.EXTRA_SUBJECT)!!
        // The subject is expected to begin with a fixed phrase and end with the issue's date.
        assertTrue(subject, subject.startsWith("Page crop from ") && subject.endsWith(" - 17 December 2026"))
        click(crop, R.id.page_image_print)
        // Printing is expected to raise no error snackbar.
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(crop.findViewById(com.google.android.material.R.id.snackbar_text))
        // Deleting the issue under the open crop is expected to make the next share fail with a
        // snackbar.
        IssueManager.getInstance().delete(Reading.REPLICA)
        click(crop, R.id.page_image_share)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("Not able to share the page crop",
            crop.findViewById<TextView>(com.google.android.material.R.id.snackbar_text).text.toString())
    }
}
