/*
 * Lets the user crop and rotate an image given by URI in the launch intent, then share, print or
 * email the cropped result. onCreate reads the intent extras and registers a crop-complete
 * listener. The menu then switches between a crop mode (crop and rotate items) and a result mode
 * (share, print, email and cancel items); the listener enters result mode and cancelCropping
 * returns to crop mode. Sharing writes the result bitmap to a cached PNG, turns it into a
 * FileProvider URI and passes it, with the issue found by issueId, to the first sharing service
 * registered with ExternalLibServiceHandler or to DefaultSharingService.
 */
package com.valtalia.enews.cropper

import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.FileProvider
import com.canhub.cropper.CropImageView
import com.valtalia.enews.events.CCIEventActionEnum
import com.valtalia.enews.events.CCIEventContextEnum
import com.valtalia.enews.external.ExternalLibServiceHandler
import com.valtalia.enews.model.Issue
import com.valtalia.enews.protocol.internal.IssueManager
import com.valtalia.enews.settings.CCISettingsManager
import com.valtalia.enews.sharing.DefaultSharingService
import com.valtalia.enews.sharing.ISharingService
import com.valtalia.enews.sharing.SharingChannel
import com.valtalia.enews.sharing.SharingContentType
import com.valtalia.enews.util.AnalyticsHelper
import com.valtalia.enews.util.SystemInformationUtil
import com.valtalia.enews.util.TimeUtil
import com.valtalia.lib.enews.R
import com.google.android.material.snackbar.Snackbar
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

class CropActivity : AppCompatActivity() {

    private lateinit var toolbar: Toolbar
    private lateinit var cropImageView: CropImageView
    private var cropImageUri: Uri? = null

    /**
     * Bound on the first crop completion and reused after that; cancelCropping and sharePageCrop
     * read it, so they depend on a crop having completed.
     */
    private lateinit var resultImageView: AppCompatImageView

    /**
     * Set only when the extras carry ISSUE_ID_KEY; sharePageCrop uses it to look up the issue
     * passed to the sharing service.
     */
    private lateinit var issueId: String
    private var parentContentType: String = PARENT_CONTENT_TYPE_PAGE
    private var parentContentId: String? = null

    /**
     * These stay null until onCreateOptionsMenu runs, so the safe-call visibility changes before
     * then do nothing.
     */
    private var leftRotateMenuItem: MenuItem? = null
    private var rightRotateMenuItem: MenuItem? = null
    private var cancelMenuItem: MenuItem? = null
    private var cropMenuItem: MenuItem? = null
    private var printMenuItem: MenuItem? = null
    private var emailMenuItem: MenuItem? = null
    private var shareMenuItem: MenuItem? = null

    /**
     * Intent extra keys; PARENT_CONTENT_TYPE_PAGE is also the default for parentContentType.
     */
    companion object {
        val TAG = "CropActivity"
        val CROPPED_IMAGE_URI_KEY = "CROPPED_IMAGE_URI"
        val ISSUE_ID_KEY = "ISSUE_ID"
        val PARENT_CONTENT_TYPE_KEY = "PARENT_CONTENT_TYPE"
        val PARENT_CONTENT_TYPE_PAGE = "PAGE"
        val PARENT_CONTENT_ID_KEY = "CONTENT_ID"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.crop_activity)
        toolbar = findViewById(R.id.crop_toolbar)
        setSupportActionBar(toolbar)
        // Each extra is optional; cropImageView is bound only when a URI string is present.
        intent?.extras?.let {
            it.getString(CROPPED_IMAGE_URI_KEY)?.let { uriStr ->
                cropImageUri = Uri.parse(uriStr)
                cropImageView = findViewById<CropImageView>(R.id.crop_image_view).also { cropView ->
                    cropView.setImageUriAsync(cropImageUri)
                    // Fires after croppedImageAsync in doCropImage finishes, and puts the screen
                    // into result mode.
                    cropView.setOnCropImageCompleteListener { view, result ->
                        val croppedBitmap = view.croppedImage

                        // Result mode shows print and email only when their settings flags are on,
                        // always shows share and cancel, and hides crop and both rotate items.
                        cropMenuItem?.isVisible = false
                        printMenuItem?.isVisible = CCISettingsManager.CCIEmbedKitSettings.isShowPageCropPrintMenu
                        emailMenuItem?.isVisible = CCISettingsManager.CCIEmbedKitSettings.isShowPageCropEmailMenu
                        shareMenuItem?.isVisible = true
                        cancelMenuItem?.isVisible = true
                        leftRotateMenuItem?.isVisible = false
                        rightRotateMenuItem?.isVisible = false

                        view.visibility = View.GONE

                        // Show the cropped result in place of the crop view
                        if (this::resultImageView.isInitialized) {
                            resultImageView.apply {
                                visibility = View.VISIBLE
                                setImageBitmap(croppedBitmap)
                            }
                        } else {
                            findViewById<AppCompatImageView>(R.id.result_image_view).apply {
                                visibility = View.VISIBLE
                                setImageBitmap(croppedBitmap)
                            }.also { img ->
                                resultImageView = img
                            }
                        }

                        reportCropEvent(CCIEventActionEnum.CCIEventActionEmbedKitCropComplete)
                    }
                }
            }
            it.getString(ISSUE_ID_KEY)?.let { id ->
                issueId = id
            }
            it.getString(PARENT_CONTENT_TYPE_KEY)?.let { contentType ->
                parentContentType = contentType
            }
            it.getString(PARENT_CONTENT_ID_KEY)?.let { contentId ->
                parentContentId = contentId
            }
        }
    }

    /**
     * Inflates the menu, sets up the action bar and caches the item references used by the mode
     * switches.
     */
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        super.onCreateOptionsMenu(menu)
        /* Inflate the menu; this adds items to the action bar if it is present. */
        menuInflater.inflate(R.menu.crop_menu, menu)
        supportActionBar?.let { bar ->
            bar.setDisplayShowHomeEnabled(true)
            bar.setDisplayHomeAsUpEnabled(true)
            bar.setDisplayShowTitleEnabled(false)
            // The custom up indicator replaces the default one only when this setting is enabled.
            if (CCISettingsManager.CCIEmbedKitSettings.isShowCustomHomeButton) {
                bar.setHomeAsUpIndicator(R.drawable.home_icon_with_tint)
            }
        }
        menu?.let { menuContents ->
            leftRotateMenuItem = menuContents.findItem(R.id.rotate_left_image)
            rightRotateMenuItem = menuContents.findItem(R.id.rotate_right_image)
            cropMenuItem = menuContents.findItem(R.id.crop_image)
            printMenuItem = menuContents.findItem(R.id.page_image_print)
            emailMenuItem = menuContents.findItem(R.id.page_image_email)
            shareMenuItem = menuContents.findItem(R.id.page_image_share)
            cancelMenuItem = menuContents.findItem(R.id.cancel_crop_image)
        }
        // Returning true makes the menu display.
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        super.onOptionsItemSelected(item)
        // Print and email use the same sharing path with their own channel and error string, and
        // only the share, rotate and home actions send analytics events.
        when (item.itemId) {
            R.id.crop_image -> doCropImage()
            R.id.page_image_share -> {
                sharePageCrop()
                reportCropEvent(CCIEventActionEnum.CCIEventActionEmbedKitCropShareButtonClick)
            }
            R.id.page_image_print -> sharePageCrop(SharingChannel.PRINT, R.string.not_able_to_print)
            R.id.page_image_email -> sharePageCrop(SharingChannel.EMAIL, R.string.not_able_to_email)
            R.id.cancel_crop_image -> cancelCropping()
            R.id.rotate_left_image -> {
                rotateImage(false)
                reportCropEvent(CCIEventActionEnum.CCIEventActionEmbedKitCropRotateCounterclockwiseButtonClick)
            }
            R.id.rotate_right_image -> {
                rotateImage(true)
                reportCropEvent(CCIEventActionEnum.CCIEventActionEmbedKitCropRotateClockwiseButtonClick)
            }
            android.R.id.home -> {
                onBackPressed()
                reportCropEvent(CCIEventActionEnum.CCIEventActionEmbedKitCropBackButtonClick)
            }
        }
        // Returns true for every item, including ones not matched above.
        return true
    }

    /**
     * Reverses the result-mode changes made in the crop listener. The crop view is only hidden
     * during result mode and is never reset, so its crop frame and rotation are kept.
     */
    private fun cancelCropping() {
        resultImageView.apply {
            visibility = View.GONE
        }
        cropImageView.visibility = View.VISIBLE

        cropMenuItem?.isVisible = true
        printMenuItem?.isVisible = false
        emailMenuItem?.isVisible = false
        shareMenuItem?.isVisible = false
        cancelMenuItem?.isVisible = false
        leftRotateMenuItem?.isVisible = true
        rightRotateMenuItem?.isVisible = true
    }

    private fun rotateImage(clockwise: Boolean) {
        // For example, clockwise = true rotates by 90 degrees and false by -90.
        val degreeToRotate = if (clockwise) 90 else -90
        cropImageView?.rotateImage(degreeToRotate)
    }

    /**
     * The crop result is not returned here; it reaches the listener registered in onCreate.
     */
    private fun doCropImage() {
        cropImageView?.let {
            it.croppedImageAsync()
        }
    }

    /**
     * Saves the bitmap under cacheDir/images, creating the folder if needed, and returns a content
     * URI. It returns null when an IOException occurs. PNG is lossless, so the quality argument of
     * 90 has no effect.
     */
    private fun saveImage(image: Bitmap, fileName: String = "shared_image.png"): Uri? {
        val sharedImagesFolder = File(cacheDir, "images")
        var uri: Uri?

        try {
            if (!sharedImagesFolder.exists()) {
                sharedImagesFolder.mkdirs()
            }
            val file: File = File(sharedImagesFolder, fileName)
            // use closes the stream even when writing or flushing throws.
            FileOutputStream(file).use { stream ->
                image.compress(Bitmap.CompressFormat.PNG, 90, stream)
                stream.flush()
            }
            // The authority packageName + ".provider" must match a FileProvider declared for the
            // app, and the file path must be one that provider shares.
            uri = FileProvider.getUriForFile(this, packageName + ".provider", file)
        } catch (e: IOException) {
            uri = null
            Log.d(TAG, "IOException while trying to write file for sharing: " + e.message)
        }

        return uri
    }

    /**
     * With the defaults this opens the platform share sheet. The bitmap comes from the
     * BitmapDrawable that setImageBitmap placed in resultImageView, and the timestamp gives each
     * share its own file name.
     */
    private fun sharePageCrop(sharingChannel: SharingChannel = SharingChannel.ANDROID_DEFAULT_SHARING, errorStringId: Int = R.string.not_able_to_share) {
        val bitmapDrawable = resultImageView.drawable as BitmapDrawable
        val bitmap = bitmapDrawable.bitmap
        val uri = saveImage(bitmap, "${TimeUtil.currentTimeStamp}_temp.png")
        if (uri != null) {
            // A sharing service registered externally takes priority; DefaultSharingService is
            // used when the list is null or empty.
            val sharingService = ExternalLibServiceHandler.getLibServiceListOfType(ISharingService::class.java)?.firstOrNull() ?: DefaultSharingService()

            val issueManager = IssueManager.getInstance()
            val issue: Issue? = issueManager.get(issueId)
            // A failed save and a missing issue both end in the same channel-specific error
            // message.
            if (issue != null) {
                sharingService.doShare(
                    this,
                    issue,
                    issue.currentPage,
                    uri,
                    SharingContentType.PAGE_CROP,
                    sharingChannel,
                )
            } else {
                val errorMessage = resources.getString(errorStringId)
                showErrorMessage(errorMessage)
            }
        } else {
            val errorMessage = resources.getString(errorStringId)
            showErrorMessage(errorMessage)
        }
    }

    /**
     * Shows a short Snackbar anchored at the root of the window's decor view.
     */
    fun showErrorMessage(msg: String) {
        val decorView = window.decorView
        val rootView = decorView.rootView
        Snackbar.make(
            rootView,
            msg,
            Snackbar.LENGTH_SHORT,
        ).show()
    }

    /**
     * Every crop event is reported with the page-view context, the label "Crop" and a value of 0,
     * plus the current environment information.
     */
    private fun reportCropEvent(eventActionEnum: CCIEventActionEnum) {
        val environments = SystemInformationUtil.getEnvironmentInformation(this)
        AnalyticsHelper.reportEvent(CCIEventContextEnum.CCIEventContextEmbedKitPageView,
                eventActionEnum, environments, "Crop", 0F)
    }
}
