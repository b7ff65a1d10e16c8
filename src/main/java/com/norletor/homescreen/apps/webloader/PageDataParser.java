package com.norletor.homescreen.apps.webloader;

import android.text.TextUtils;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import org.jsoup.Connection;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * Parser helper for web pages downloaded content by JSoup. Implements the logic to get title and icon data.
 */
final class PageDataParser {

    /**
     * Parsing http response to get PageData:
     * - icon
     * - title
     * @param url request URL (from input)
     * @param resp network response
     * @return valid PageData object
     * @throws Throwable during parsing
     */
    static PageData getPageDataFromResponse(final String url, final Connection.Response resp) throws Throwable {
        // resp.url() is the address reached after redirects. Icon links resolve against it, while
        // PageData keeps the url that was asked for.
        final Document doc = resp.parse();
        final URL respUrl = resp.url();
        final Elements links = doc.head().getElementsByTag(TAG_LINK);
        // jsoup gives an empty string when there is no title element, so the requested url is used
        // instead.
        String pageTitle = doc.title();
        if (TextUtils.isEmpty(pageTitle))
            pageTitle = url;

        // The set folds duplicate candidates. For example, several links with unknown rel all
        // become one default favicon entry.
        Set<PageIcon> linksSet = new HashSet<>();

        if (links != null) {
            for (Element link : links) {
                final IconType type = IconType.getType(link.attr(ATTR_REL));
                // Links with an unrecognised rel are not skipped. Each one adds the host's
                // /favicon.ico as a candidate.
                if (type == IconType.FAVICON_DEFAULT) {
                    linksSet.add(new PageIcon(IconType.FAVICON_DEFAULT, getDefaultFaviconUrl(respUrl)));
                } else {
                    String href = link.attr(ATTR_HREF);
                    // An icon link without an href gives nothing to fetch.
                    if (TextUtils.isEmpty(href))
                        continue;
                    String iconUrl = getIconUrl(respUrl, href);
                    String sizes = link.attr(ATTR_SIZES);
                    linksSet.add(new PageIcon(type, iconUrl, sizes));
                }
            }
        }
        // Guarantees at least one candidate, so getPrioritized never returns null here.
        if (linksSet.isEmpty())
            linksSet.add(new PageIcon(IconType.FAVICON_DEFAULT, getDefaultFaviconUrl(respUrl)));
        return new PageData(url, pageTitle, PageIcon.getPrioritized(new ArrayList<>(linksSet)));
    }

    private static String getDefaultFaviconUrl(final URL url) {
        // The authority keeps any port, so the favicon is requested from the same host and port.
        return url.getProtocol() + COLUMN_SLASH + url.getAuthority() + FAVICON;
    }

    /**
     * "//h/i.png" gets the protocol prefixed. "/i.png" gets protocol and authority prefixed.
     * A path without a colon, such as "img/i.png", is resolved against the page's address.
     * Anything else is returned unchanged.
     */
    private static String getIconUrl(final URL url, final String from) throws MalformedURLException {
        String result = from;
        final String authority = url.getAuthority();
        final String protocol = url.getProtocol();
        // Must be checked before the single slash, because "//" also starts with "/".
        if (result.startsWith(DOUBLE_BACKSLASH)) {
            result = protocol + COLUMN + result;
        } else if (result.startsWith(SINGLE_SLASH)) {
            result = protocol + COLUMN_SLASH + authority + result;
        } else if (!result.contains(COLUMN)) {
            result = new URL(url, result).toString();
        }
        return result;
    }

    private PageDataParser() {}

    // html link element tag to process
    private static final String TAG_LINK = "link";
    // selector for icon type in page
    private static final String ATTR_REL = "rel";
    // selector for path to resource file with icon from icon type
    private static final String ATTR_HREF = "href";
    // selector for size control value for icon type
    private static final String ATTR_SIZES = "sizes";
    // prefix for paths to icon from default host location, use if icon location received without host location
    private static final String SINGLE_SLASH = "/";
    // constant from html web page sources for cases when prefix should be pointed without protocol
    private static final String DOUBLE_BACKSLASH = "//";
    // icon location without specified host
    private static final String FAVICON = "/favicon.ico";
    // protocol separator symbol in http address
    private static final String COLUMN_SLASH = "://";
    // different separator symbol in http address
    private static final String COLUMN = ":";
    // www with suffix prefix in http address
    private static final String WWW_WITH_SUFFIX = "www.";
}
