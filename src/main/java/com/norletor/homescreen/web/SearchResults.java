/*
 * Holds one search response: the raw JSON string and the header map given at construction; the map
 * is stored as passed, not copied, so later changes to it show through.
 */
package com.norletor.homescreen.web;

import java.util.HashMap;

/**
 * A web search answer: the response's JSON and the search service's headers kept from it.
 */
public class SearchResults {
    public final HashMap<String, String> relevantHeaders;
    public final String jsonResponse;

    public SearchResults(HashMap<String, String> relevantHeaders, String jsonResponse) {
        this.relevantHeaders = relevantHeaders;
        this.jsonResponse = jsonResponse;
    }
}
