/*
 * Returns the value of an attribute on the first element with a given name in an XML string. It
 * returns "" when the XML is null or empty, cannot be parsed, or has no match. getXmlPullParser
 * builds a namespace-aware pull parser over the string and returns null if setup fails.
 */
package com.norletor.homescreen.utils;

import android.util.Log;

import java.io.IOException;
import java.io.StringReader;
import java.util.Objects;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

class XmlParseUtils {
    private static final String TAG = "XmlParseUtils";

    /**
     * For "<a><b id="x"/></a>" with tagName "b" and searchAttr "id", this returns "x". Text events
     * have a null name, so only tag events match. Parse or read errors are logged and give "".
     */
    static String getValueByAttribute(String xml, String tagName, String searchAttr) {
        XmlPullParser parser = getXmlPullParser(xml);

        if (parser == null) {
            return "";
        }

        try {
            while (parser.next() != XmlPullParser.END_DOCUMENT) {
                if (Objects.equals(parser.getName(), tagName)) {
                    int k = parser.getAttributeCount();
                    for (int i = 0; i < k; i++) {
                        String attName = parser.getAttributeName(i);
                        if (Objects.equals(attName, searchAttr)) {
                            return parser.getAttributeValue(null, searchAttr);
                        }
                    }
                }
            }
        } catch (XmlPullParserException | IOException e) {
            Log.e(TAG, "getValueByAttributeException: " + e.getLocalizedMessage());
        }
        return "";
    }

    private static XmlPullParser getXmlPullParser(String xml) {
        XmlPullParser parser = null;
        if (xml != null && !xml.isEmpty()) {
            try {
                XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                // With namespace awareness on, getName and getAttributeName return local names
                // without any prefix.
                factory.setNamespaceAware(true);
                parser = factory.newPullParser();
                parser.setInput(new StringReader(xml));
            } catch (XmlPullParserException e) {
                Log.e(TAG, "getXmlPullParserException: " + e);
            }
        }
        return parser;
    }
}
