// Replacement for the reader SDK's kinds of shared content.
package com.valtalia.enews.sharing;

public enum SharingContentType {
    ARTICLE, PAGE_CROP
}
