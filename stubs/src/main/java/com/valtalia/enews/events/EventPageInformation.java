// Replacement for the reader SDK's page part of a reading event.
package com.valtalia.enews.events;

import com.valtalia.enews.model.Page;

public class EventPageInformation {
    public final String mSection;
    public final String mLayoutDesk;
    public final String mPageId;
    /** The page number as printed. */
    public final String mPage;
    public final String mName;

    public EventPageInformation(String section, String layoutDesk, String pageId, String page, String name) {
        mSection = section;
        mLayoutDesk = layoutDesk;
        mPageId = pageId;
        mPage = page;
        mName = name;
    }

    /** The page part of an event on this page; empty strings for no page. */
    public static EventPageInformation of(Page page) {
        return page == null ? new EventPageInformation("", "", "", "", "")
                : new EventPageInformation(page.getSectionName(), page.getLayoutDesk(), page.getId(), page.getPageNo(), page.getName());
    }
}
