/*
 * Describes one icon link found on a page, by its type, URL and optional sizes text, and picks the
 * best of several candidates. getPrioritized prefers the widest sized icon when the list has no
 * Apple touch icon and at least two icons carry a parsable size. Otherwise it takes the icon whose
 * type has the lowest priority number. Equality and hash cover all three fields, so identical
 * links collapse to one entry in a hash set.
 */
package com.norletor.homescreen.apps.webloader;

import android.text.TextUtils;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

public final class PageIcon {
    /**
     * Because sizes takes part in equals and hashCode, changing it through setSizes changes the
     * icon's identity in any hash set that holds it.
     */
    private String sizes = null;
    private final IconType rel;
    private final String href;

    PageIcon(final IconType rel, final String href) {
        this.rel = rel;
        this.href = href;
    }

    PageIcon(final IconType rel, final String href, final String sizes) {
        this.rel = rel;
        this.href = href;
        this.sizes = sizes;
    }

    public IconType getRel() {
        return rel;
    }

    public String getHref() {
        return href;
    }

    public String getSizes() {
        return sizes;
    }

    public void setSizes(final String s) {
        sizes = s;
    }

    /**
     * Returns null for an empty list. Example: FAVICON "32x32", FAVICON "192x192" and
     * SHORTCUT_ICON with no sizes contain no Apple icon and two sized icons, so the "192x192" one
     * wins. Add an APPLE_TOUCH_ICON and the size branch is skipped; the priority sort returns the
     * Apple icon.
     */
    static PageIcon getPrioritized(final List<PageIcon> from) {
        PageIcon icon = null;
        if (from.isEmpty())
            return icon;
        if (noLargeAppleIcons(from)) {
            List<PageIcon> faviconTypeWithSize = getFaviconTypeWithSize(from);
            // A single sized icon does not take this path; the priority sort below decides
            // instead.
            if (faviconTypeWithSize.size() > 1)
                return faviconTypeWithSize.stream()
                        .max(Comparator.comparingInt(a -> SizeComparator.getSizeFromString(a.sizes))).get();
        }
        if (from.size() > 1) {
            // Sorts the caller's list in place by ascending priority, so APPLE_TOUCH_ICON (0)
            // comes first and FAVICON_DEFAULT (4) comes last.
            Collections.sort(from, (a, b) -> a.rel.priority - b.rel.priority);
        }
        icon = from.get(0);
        return icon;
    }

    private static List<PageIcon> getFaviconTypeWithSize(List<PageIcon> from) {
        return from.stream().filter(a -> SizeComparator.getSizeFromString(a.getSizes()) > 0).collect(Collectors.toList());
    }

    private static boolean noLargeAppleIcons(List<PageIcon> from) {
        return from.stream().noneMatch(a ->
            a.getRel().equals(IconType.APPLE_TOUCH_ICON) ||
            a.getRel().equals(IconType.APPLE_TOUCH_ICON_PRECOMPOSED));
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;
        PageIcon pageIcon = (PageIcon) o;
        return rel == pageIcon.rel &&
                Objects.equals(href, pageIcon.href) &&
                Objects.equals(sizes, pageIcon.sizes);
    }

    @Override
    public int hashCode() {
        return Objects.hash(rel, href, sizes);
    }

    @Override
    public String toString() {
        return "PageIcon{" +
                "rel=" + rel +
                ", href='" + href + '\'' +
                ", sizes='" + sizes + '\'' +
                " }";
    }

    private static class SizeComparator implements Comparator<PageIcon> {
        private final int EXPECTED_SIZE;
        SizeComparator(int expected_size) {
            EXPECTED_SIZE = expected_size;
        }

        /**
         * Icons of different types order by type priority. Same type with equal sizes text gives
         * 0. Otherwise the wider icon comes first: "32x32" against "64x64" returns 64 - 32 = 32,
         * so the 64-wide icon sorts earlier.
         */
        @Override
        public int compare(PageIcon o1, PageIcon o2) {
            if (o1.rel != o2.rel)
                return o1.rel.priority - o2.rel.priority;
            String s1 = o1.sizes;
            String s2 = o2.sizes;
            if (Objects.equals(s1, s2))
                return 0;
            int left = getSizeFromString(s1);
            int right = getSizeFromString(s2);
            return right - left;
        }

        /**
         * Returns the width from a WIDTHxHEIGHT text and 0 for anything else. "192x192" gives 192,
         * while "8x8", "any" and "16x16 32x32" give 0, because the whole text must match the
         * pattern.
         */
        private static int getSizeFromString(final String data) {
            if (TextUtils.isEmpty(data))
                return 0;
            // only values in WIDTHxHEIGHT form are parsed, the width is returned
            if (!data.matches(REGEXP_SIZE))
                return 0;
            String[] pair = data.split(X);
            if (pair.length <= 0)
                return 0;
            String first = pair[0];
            if (TextUtils.isEmpty(first))
                return 0;
            try {
                return Integer.valueOf(first);
            } catch (Exception e) {
                return 0;
            }
        }

        private static final String X = "x";
        /**
         * Each side must have two or three digits with no leading zero, so widths range from 10 to
         * 999.
         */
        private static final String REGEXP_SIZE = "[1-9][0-9]{1,2}" + X + "[1-9][0-9]{1,2}";
    }
}
