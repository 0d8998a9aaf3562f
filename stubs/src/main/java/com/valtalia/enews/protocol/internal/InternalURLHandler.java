// Replacement for the reader SDK's issue URL helpers.
package com.valtalia.enews.protocol.internal;

public final class InternalURLHandler {
    private static final String OBJECTS_JSON = "OPS/cciobjects.json";

    private InternalURLHandler() { }

    /** An ".epub" URL becomes the URL of its folder; any other URL is returned as it is. */
    public static String httpUrlfromEPub(String url) {
        return url.endsWith(".epub") ? url.substring(0, url.lastIndexOf('/') + 1) : url;
    }

    /** The issue's objects JSON URL for its folder URL (an objects JSON URL is returned as it is). */
    public static String cciObjectJsonUrlFromHttpUrl(String url) {
        if (url.endsWith(OBJECTS_JSON)) return url;
        return (url.endsWith("/") ? url : url + "/") + OBJECTS_JSON;
    }

    /** The path segment after "/issues/" ("" when there is none). */
    public static String issueIdFromIssueUrl(String url) {
        int start = url.indexOf("/issues/");
        if (start < 0) return "";
        String rest = url.substring(start + "/issues/".length());
        int end = rest.indexOf('/');
        if (end < 0) end = rest.indexOf('?');
        return end < 0 ? rest : rest.substring(0, end);
    }
}
