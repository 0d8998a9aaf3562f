// Replacement for the reader SDK's span: the pages shown together at one pager position.
package com.valtalia.enews.model;

import java.util.Arrays;
import java.util.List;

public class PageSpan {
    private final List<Page> pages;

    public PageSpan(Page... pages) {
        this.pages = Arrays.asList(pages);
    }

    public int size() { return pages.size(); }

    public Page getPage(int index) { return pages.get(index); }

    public List<Page> getPages() { return pages; }
}
