/*
 * Routes a share request for an article or a page crop to the matching action. doShare dispatches
 * on the content type and, for page crops, on the channel. Article sharing is left to
 * implementers, while page crops can go through the system share sheet, be printed from the image
 * read at the URI, or be emailed with a subject built from the issue. Unsupported combinations are
 * only logged.
 */
package com.valtalia.enews.sharing;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.widget.Toast;

import androidx.print.PrintHelper;

import com.valtalia.enews.model.Article;
import com.valtalia.enews.model.Issue;
import com.valtalia.enews.model.Page;
import com.valtalia.enews.util.logger.TimberUtils;
import com.valtalia.lib.enews.R;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import timber.log.Timber;

/**
 * Interface used to share article or page crop
 */
public interface ISharingService {

    /**
     * Implementers supply article sharing; doShare calls this for ARTICLE content, after casting
     * that content to Article.
     */
    void shareArticle(Context context, Issue currentIssue, Article article, Uri articleUri);

    /**
     * The content must be an Article for ARTICLE and a Page for PAGE_CROP, or the cast throws
     * ClassCastException; shareChannel only matters for page crops.
     */
    default void doShare(Context context, Issue currentIssue, Object content, Uri fileUri, SharingContentType sharingContentType, SharingChannel shareChannel) {
        switch (sharingContentType) {
            case ARTICLE:
                shareArticle(context, currentIssue, (Article) content, fileUri);
                break;
            case PAGE_CROP:
                if (shareChannel == SharingChannel.ANDROID_DEFAULT_SHARING) {
                    sharePageCrop(context, currentIssue, (Page) content, fileUri);
                } else if (shareChannel == SharingChannel.PRINT) {
                    printPageCrop(context, currentIssue, (Page) content, fileUri);
                } else if (shareChannel == SharingChannel.EMAIL) {
                    emailPageCrop(context, currentIssue, (Page) content, fileUri);
                } else {
                    Timber.w(TimberUtils.processTimberLogMessage("SharingChannel : " + shareChannel.name() + " is not supported for " + sharingContentType.name()));
                }
                break;
            // Any other content type ends here and is logged rather than shared.
            default:
                Timber.w(TimberUtils.processTimberLogMessage("SharingChannel : " + shareChannel.name() + " and " + sharingContentType.name() + " is not supported"));
                break;
        }
    }

    default void sharePageCrop(Context context, Issue currentIssue, Page currentPage, Uri fileUri) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.putExtra(android.content.Intent.EXTRA_STREAM, fileUri);
        // Lets the receiving app read the content URI without holding its own permission for it.
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        shareIntent.setType("image/png");
        context.startActivity(shareIntent);
    }

    default void printPageCrop(Context context, Issue currentIssue, Page currentPage, Uri fileUri) {
        // SCALE_MODE_FIT scales the whole crop to fit the printed page instead of filling it and
        // cutting off edges.
        PrintHelper photoPrinter = new PrintHelper(context);
        photoPrinter.setScaleMode(PrintHelper.SCALE_MODE_FIT);
        InputStream inputStream = null;
        try {
            inputStream = context.getContentResolver().openInputStream(fileUri);
            // The stream is decoded into a bitmap in memory before being handed to the print
            // framework.
            photoPrinter.printBitmap("Page crop print", BitmapFactory.decodeStream(inputStream));
        } catch (FileNotFoundException fnfe) {
            Timber.w(TimberUtils.processTimberLogMessage("Tried to print pageCrop - File not found exception : " + fnfe.getMessage()));
        } catch (IOException ioe) {
            Timber.w(TimberUtils.processTimberLogMessage("Tried to print pageCrop - IO exception : " + ioe.getMessage()));
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException ioe) {
                    Timber.w(TimberUtils.processTimberLogMessage("Tried to print pageCrop - IO exception : " + ioe.getMessage()));
                }
            }
        }
    }

    default void emailPageCrop(Context context, Issue currentIssue, Page currentPage, Uri fileUri) {
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        // The message/rfc822 type narrows the chooser to apps that handle email.
        emailIntent.setType("message/rfc822");
        String issueDateFormat = context.getString(R.string.share_page_crop_issue_date_format);
        // Falls back to the raw publication date when no format is set or formatting fails
        String formattedPublicationDate = currentIssue.getPublicationDate();
        // An empty format string turns formatting off; a pattern such as "dd MMM yyyy" renders
        // getDate() that way, and an invalid pattern throws, is caught and leaves the raw date.
        if (!issueDateFormat.isEmpty()) {
            try {
                SimpleDateFormat dateFormat = new SimpleDateFormat(issueDateFormat);
                formattedPublicationDate = dateFormat.format(currentIssue.getDate());
            } catch (Exception e) {
                Timber.w(TimberUtils.processTimberLogMessage("Error while formatting issue date : " + e.getMessage()));
            }
        }
        // Subject is the prefix, a space, the publication name, " - ", then the date.
        String emailSubject = context.getString(R.string.share_page_crop_email_subject_prefix) + " " + currentIssue.getPublicationName() + " - " + formattedPublicationDate;
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, emailSubject);
        emailIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
        // resolveActivity returns null when no app handles the intent; calling startActivity then
        // would throw ActivityNotFoundException, so a toast is shown instead.
        if (emailIntent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(emailIntent);
        } else {
            Toast toast = Toast.makeText(context, context.getString(R.string.no_email_client), Toast.LENGTH_SHORT);
            toast.show();
        }

    }
}
