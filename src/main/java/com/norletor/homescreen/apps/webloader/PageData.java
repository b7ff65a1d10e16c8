package com.norletor.homescreen.apps.webloader;

import java.util.Objects;

/**
 * Class for encapsulation data about web page is loaded by JSoup.
 */
public final class PageData {
    /**
     * Immutable. All fields are set once in the constructor.
     */
    private final String pageUrl;
    private final PageIcon pageIcon;
    private final String pageTitle;

    /**
     * Constructor.
     * @param url web page url
     * @param title title
     * @param icon resolved icon, could be {@code null} for cases when no available link in file or fetching is failed
     */
    public PageData(String url, String title, PageIcon icon) {
        pageUrl = url;
        pageIcon = icon;
        pageTitle = title;
    }

    /**
     * Get web page url.
     * @return full url address
     */
    public String getPageUrl() {
        return pageUrl;
    }

    /**
     * Get title content from web page.
     * @return page title or url if not defined
     */
    public String getPageTitle() {
        // When built by PageDataParser, this falls back to the requested url if the page has no
        // title.
        return pageTitle;
    }

    /**
     * Get resolved icon for web page. Could be {@code null} for cases when no available link in file
     * or fetching is failed.
     * @return resolved icon
     */
    public PageIcon getPageIcon() {
        return pageIcon;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;
        PageData pageData = (PageData) o;
        // All three fields count. The icon may be null on both sides.
        return Objects.equals(pageUrl, pageData.pageUrl) &&
                Objects.equals(pageIcon, pageData.pageIcon) &&
                Objects.equals(pageTitle, pageData.pageTitle);
    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals, so equal objects hash equally.
        return Objects.hash(pageIcon, pageUrl, pageTitle);
    }

    @Override
    public String toString() {
        return "PageData{" +
                "pageTitle=" + pageTitle +
                ", pageUrl='" + pageUrl +
                ", pageIcon='" + pageIcon + '\'' +
                '}';
    }
}
