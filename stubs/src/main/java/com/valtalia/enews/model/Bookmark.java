// Replacement for the reader SDK's bookmark kinds (a bookmark's type is the ordinal).
package com.valtalia.enews.model;

public class Bookmark {
    public enum Type { PAGE, ARTICLE }
}
