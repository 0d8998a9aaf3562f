// Replacement for the reader SDK's default sharing: send chooser, e-mail intent and PrintHelper; failures shown as the crop screen shows them.
package com.valtalia.enews.sharing;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.valtalia.enews.cropper.CropActivity;
import com.valtalia.enews.model.Article;
import com.valtalia.enews.model.Issue;
import com.valtalia.enews.model.Page;
import com.valtalia.enews.util.logger.TimberUtils;
import com.valtalia.lib.enews.R;

import timber.log.Timber;

public class DefaultSharingService implements ISharingService {

    @Override
    public void doShare(Context context, Issue currentIssue, Object content, Uri fileUri,
                        SharingContentType sharingContentType, SharingChannel shareChannel) {
        try {
            ISharingService.super.doShare(context, currentIssue, content, fileUri, sharingContentType, shareChannel);
        } catch (RuntimeException e) {
            Timber.w(TimberUtils.processTimberLogMessage("Sharing failed : " + e));
            int message = shareChannel == SharingChannel.PRINT ? R.string.not_able_to_print
                    : shareChannel == SharingChannel.EMAIL ? R.string.not_able_to_email : R.string.not_able_to_share;
            if (context instanceof CropActivity) ((CropActivity) context).showErrorMessage(context.getString(message));
            else Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void shareArticle(Context context, Issue currentIssue, Article article, Uri articleUri) {
        Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, article.getTitle())
                .putExtra(Intent.EXTRA_TEXT, article.getTitle() + "\n\n" + article.getText());
        if (articleUri != null) {
            intent.putExtra(Intent.EXTRA_STREAM, articleUri).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        context.startActivity(Intent.createChooser(intent, article.getTitle()));
    }

    @Override
    public void sharePageCrop(Context context, Issue currentIssue, Page currentPage, Uri fileUri) {
        Intent intent = new Intent(Intent.ACTION_SEND).setType("image/png")
                .putExtra(Intent.EXTRA_STREAM, fileUri).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(Intent.createChooser(intent, null).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION));
    }
}
