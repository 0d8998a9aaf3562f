// Replacement for the reader SDK's sharing channels.
package com.valtalia.enews.sharing;

public enum SharingChannel {
    ANDROID_DEFAULT_SHARING, PRINT, EMAIL
}
