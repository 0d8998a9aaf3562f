// Hand-written view binding for layout item_article (as the data-binding compiler would generate it).
package com.valtalia.nativesearchkit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.valtalia.nativesearchkit.R;

public final class ItemArticleBinding implements ViewBinding {
    @NonNull private final LinearLayout rootView;
    @NonNull public final ImageView ivThumb;
    @NonNull public final TextView tvContent;
    @NonNull public final TextView tvFooter;
    @NonNull public final TextView tvTitle;

    private ItemArticleBinding(@NonNull LinearLayout rootView, @NonNull ImageView ivThumb,
            @NonNull TextView tvContent, @NonNull TextView tvFooter, @NonNull TextView tvTitle) {
        this.rootView = rootView;
        this.ivThumb = ivThumb;
        this.tvContent = tvContent;
        this.tvFooter = tvFooter;
        this.tvTitle = tvTitle;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemArticleBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.item_article, parent, false);
        if (attachToParent && parent != null) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemArticleBinding bind(@NonNull View rootView) {
        // Generated view binding throws a NullPointerException naming any missing view ID; this
        // stub does not check the found views, so a missing one is kept as null.
        return new ItemArticleBinding((LinearLayout) rootView,
                rootView.findViewById(R.id.iv_thumb),
                rootView.findViewById(R.id.tv_content),
                rootView.findViewById(R.id.tv_footer),
                rootView.findViewById(R.id.tv_title));
    }
}
