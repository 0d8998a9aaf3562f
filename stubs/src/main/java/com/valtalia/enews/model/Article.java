// Replacement for the reader SDK's article of an issue.
package com.valtalia.enews.model;

import android.text.Html;

import com.valtalia.enews.protocol.files.FileBatchIO;

import java.io.File;

public class Article {
    private final String id;
    private final String pageId;
    private final String title;
    private final String byline;
    private final String filePath;
    private final File file;

    /** filePath is relative to the issue's files. */
    public Article(String id, String pageId, String title, String byline, String filePath, File issueFolder) {
        this.id = id;
        this.pageId = pageId;
        this.title = title;
        this.byline = byline;
        this.filePath = filePath;
        this.file = new File(issueFolder, filePath);
    }

    public String getId() { return id; }

    public String getPageId() { return pageId; }

    public String getTitle() { return title; }

    public String getByline() { return byline; }

    public String getFilePath() { return filePath; }

    /** The stored html file. */
    public File getFile() { return file; }

    /** The article's text without markup ("" while its file is not stored). */
    public String getText() {
        String html = file.isFile() ? FileBatchIO.readText(file) : "";
        html = html.replaceAll("(?is)<(head|script|style)\\b.*?</\\1>", "");
        return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY).toString().trim();
    }
}
