// Replacement for the reader SDK's page of an issue.
package com.valtalia.enews.model;

import java.io.File;

public class Page {
    private final int index;
    private final String id;
    private final String pageNo;
    private final String name;
    private final String sectionName;
    private final String layoutDesk;
    private final String imagePath;
    private final File imageFile;
    private final boolean interstitial;

    /** imagePath is relative to the issue's files ("" for a page without image). */
    public Page(int index, String id, String pageNo, String name, String sectionName, String layoutDesk,
                String imagePath, File issueFolder, boolean interstitial) {
        this.index = index;
        this.id = id;
        this.pageNo = pageNo;
        this.name = name;
        this.sectionName = sectionName;
        this.layoutDesk = layoutDesk;
        this.imagePath = imagePath;
        this.imageFile = imagePath.isEmpty() ? null : new File(issueFolder, imagePath);
        this.interstitial = interstitial;
    }

    /** Position in the issue's page list. */
    public int getIndex() { return index; }

    public String getId() { return id; }

    public String getPageNo() { return pageNo; }

    public String getName() { return name; }

    public String getSectionName() { return sectionName; }

    public String getLayoutDesk() { return layoutDesk; }

    public String getImagePath() { return imagePath; }

    /** The stored page image, or null for a page without one. */
    public File getImageFile() { return imageFile; }

    /** A placeholder page: it has no image of its own. */
    public boolean isDummy() { return imageFile == null; }

    public boolean isInterstitial() { return interstitial; }
}
