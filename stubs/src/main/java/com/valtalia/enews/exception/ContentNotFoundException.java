// Replacement for the reader SDK's error for an article or page an issue does not have.
package com.valtalia.enews.exception;

public class ContentNotFoundException extends Exception {
    public ContentNotFoundException(String message) {
        super(message);
    }
}
