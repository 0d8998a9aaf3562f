// Replacement for the reader SDK's settings: read from the app's bool and string resources by name, with defaults.
package com.valtalia.enews.settings;

import android.content.Context;
import android.content.res.Resources;

import com.valtalia.enews.util.CCIeNewsAndroidResourceManager;

public final class CCISettingsManager {
    /** The reader settings, also reachable as getCCIEmbedKitSettings(). */
    public static final EmbedKitSettings CCIEmbedKitSettings = new EmbedKitSettings();

    private CCISettingsManager() { }

    public static EmbedKitSettings getCCIEmbedKitSettings() {
        return CCIEmbedKitSettings;
    }

    private static int id(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    static boolean bool(String name, boolean defaultValue) {
        Context context = CCIeNewsAndroidResourceManager.getInstance().getContextWeakReference().get();
        if (context == null) return defaultValue;
        try {
            int id = id(context, name, "bool");
            return id == 0 ? defaultValue : context.getResources().getBoolean(id);
        } catch (Resources.NotFoundException e) {
            return defaultValue;
        }
    }

    static String string(String name, String defaultValue) {
        Context context = CCIeNewsAndroidResourceManager.getInstance().getContextWeakReference().get();
        if (context == null) return defaultValue;
        try {
            int id = id(context, name, "string");
            return id == 0 ? defaultValue : context.getResources().getString(id);
        } catch (Resources.NotFoundException e) {
            return defaultValue;
        }
    }

    public static final class EmbedKitSettings {
        private EmbedKitSettings() { }

        public boolean isShowBackButtonInReader() { return bool("show_back_button_in_reader", true); }

        public boolean isShouldShowTitleInReader() { return bool("should_show_title_in_reder", true); }

        public boolean isEnableReaderNavigationInTopMenu() { return bool("enable_reader_navigation_in_top_menu", false); }

        public boolean isBookmarkEnabledInReaderView() { return bool("should_show_bookmark_in_reader_view", false); }

        public boolean isArticlesEnabled() { return bool("articles_enabled", true); }

        public boolean isDisplayPageViewSectionBar() { return bool("display_page_view_section_bar", false); }

        public boolean isShowBottomNavigation() { return bool("enable_bottom_navigation", true); }

        public boolean isPageFitToWidth() { return bool("page_fit_to_width", false); }

        public boolean isBookmarkEnabled() { return bool("bookmark_enabled", false); }

        /** Downloads of issues not yet stored ask the access service first (on unless the app turns it off). */
        public boolean isAccessControlEnabled() { return bool("access_control_enable", true); }

        public boolean isShowPageCropPrintMenu() { return bool("show_page_crop_print_menu", true); }

        public boolean isShowPageCropEmailMenu() { return bool("show_page_crop_email_menu", true); }

        public boolean isShowCustomHomeButton() { return bool("show_custom_home_button", false); }

        public String getPortalUrl() { return string("portal_url", ""); }
    }
}
