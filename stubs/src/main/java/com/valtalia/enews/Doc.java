// Replacement for the search kit's hit: one article as the search server returns it (fields = JSON keys).
package com.valtalia.enews;

import java.util.List;

public class Doc {
    public List<String> CONTENT;
    public List<String> articleheadline;
    public String publication_name;
    public String publication_id;
    public String issue_id;
    public String issue_name;
    public String issue_date;
    public String layoutdesk;
    public String pageno;
    public String articlephoto;
    public String pagethumbnail;
    public String articlefilename;

    public String getIssue_id() { return issue_id; }

    public String getPublication_id() { return publication_id; }

    public String getArticlefilename() { return articlefilename; }

    public String getIssue_name() { return issue_name; }
}
