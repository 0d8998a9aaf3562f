// Replacement for the reader SDK's issue, built from its objects JSON and stored files.
package com.valtalia.enews.model;

import com.valtalia.enews.exception.ContentNotFoundException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TreeSet;

public class Issue {
    private final String id;
    private final String publicationId;
    private final String publicationName;
    private final String issueName;
    private final String publicationDate;
    private final String zoneCont;
    private final String editionCont;
    private final boolean digital;
    private final List<Page> pages = new ArrayList<>();
    private final List<Article> articles = new ArrayList<>();
    private List<PageSpan> spans;
    private final IssueDataState dataState;
    private final File issueFolder;
    private Page currentPage;
    private String currentArticle;
    private String interstitialString = "";

    /** Builds the issue from its objects JSON; its files live in issueFolder. */
    public Issue(JSONObject json, IssueDataState dataState, File issueFolder) throws JSONException {
        this.id = dataState.getIssueIdentifier();
        this.dataState = dataState;
        this.issueFolder = issueFolder;
        publicationId = json.optString("publicationId");
        publicationName = json.optString("publicationName");
        issueName = json.optString("issueName");
        publicationDate = json.optString("publicationDate");
        zoneCont = json.optString("zoneCont");
        editionCont = json.optString("editionCont");
        digital = json.optBoolean("digital");
        JSONArray p = json.getJSONArray("pages");
        for (int i = 0; i < p.length(); i++) {
            JSONObject o = p.getJSONObject(i);
            pages.add(new Page(i, o.getString("id"), o.optString("pageNo"), o.optString("name"), o.optString("section"),
                    o.optString("layoutDesk"), o.optString("image"), issueFolder, false));
        }
        JSONArray a = json.optJSONArray("articles");
        for (int i = 0; a != null && i < a.length(); i++) {
            JSONObject o = a.getJSONObject(i);
            articles.add(new Article(o.getString("id"), o.optString("pageId"), o.optString("title"),
                    o.optString("byline"), o.getString("file"), issueFolder));
        }
        currentPage = pages.isEmpty() ? null : pages.get(0);
        resetPageSpansWithInterstitials();
    }

    public String getId() { return id; }

    public String getPublicationId() { return publicationId; }

    public String getPublicationName() { return publicationName; }

    public String getIssueName() { return issueName; }

    /** "yyyy-MM-dd". */
    public String getPublicationDate() { return publicationDate; }

    /** The publication date, or null when it cannot be read. */
    public Date getDate() {
        try {
            return new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(publicationDate);
        } catch (ParseException e) {
            return null;
        }
    }

    public String getZoneCont() { return zoneCont; }

    public String getEditionCont() { return editionCont; }

    public boolean isDigital() { return digital; }

    public List<Page> getPages() { return Collections.unmodifiableList(pages); }

    public List<Article> getArticles() { return Collections.unmodifiableList(articles); }

    public List<PageSpan> getSpans() { return spans; }

    public IssueDataState getDataState() { return dataState; }

    /** Where the issue's files are stored. */
    public File getIssueFolder() { return issueFolder; }

    public Page getCurrentPage() { return currentPage; }

    public void setCurrentPage(Page currentPage) { this.currentPage = currentPage; }

    /** The id of the current article (null until one is set). */
    public String getCurrentArticle() { return currentArticle; }

    /** Makes the article current, and its page the current page. */
    public void setCurrentArticle(String articleId) throws ContentNotFoundException {
        Article article = getArticleById(articleId);
        if (article == null) throw new ContentNotFoundException("Issue " + id + " has no article " + articleId);
        currentArticle = articleId;
        Page page = getPageById(article.getPageId());
        if (page != null) currentPage = page;
    }

    public Article getArticleById(String articleId) {
        for (Article a : articles) if (a.getId().equals(articleId)) return a;
        return null;
    }

    public Page getPageById(String pageId) {
        for (Page p : pages) if (p.getId().equals(pageId)) return p;
        return null;
    }

    public String getInterstitialString() { return interstitialString; }

    /** Comma-separated page positions after which an interstitial (ad) page is shown. */
    public void setInterstitialString(String interstitialString) {
        this.interstitialString = interstitialString == null ? "" : interstitialString;
    }

    /** One span per page, with an interstitial page after each position of the interstitial string. */
    public void resetPageSpansWithInterstitials() {
        List<PageSpan> list = new ArrayList<>();
        for (Page p : pages) list.add(new PageSpan(p));
        TreeSet<Integer> positions = new TreeSet<>(Collections.reverseOrder());
        for (String s : interstitialString.split(",")) {
            try {
                positions.add(Integer.parseInt(s.trim()));
            } catch (NumberFormatException ignored) {
                // not a position
            }
        }
        for (int at : positions)
            if (at > 0 && at <= pages.size())
                list.add(at, new PageSpan(new Page(-1, "interstitial_" + at, "", "", "", "", "", issueFolder, true)));
        spans = list;
    }

    public boolean hasResourcesForPage(Page page) {
        return page.isDummy() || page.getImageFile().isFile();
    }

    public boolean isInterstitialPage(Page page) {
        return page.isInterstitial();
    }
}
