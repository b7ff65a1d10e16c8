/*
 * Input filter that drops a typed character when it belongs to a given set of characters.
 */
package com.norletor.homescreen.ui.commondialogs.filters;

import android.text.InputFilter;
import android.text.Spanned;

public class KeyFilter implements InputFilter {

    private String mCharsToRemove;

    /**
     * Constructor
     *
     * @param charsToRemove - chars that need to be filtered out
     */
    public KeyFilter(String charsToRemove) {
        mCharsToRemove = charsToRemove;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end,
                               Spanned dest, int dstart, int dend) {
        // Builds a regex character class from the chars; matches needs the whole source to match,
        // so only a single character from the set is caught, and multi-character input such as a
        // paste passes unchanged.
        String inputStr = "[" + mCharsToRemove + "]";
        boolean keepOriginal = true;
        if (source.toString().matches(inputStr)) {
            keepOriginal = false;
        }
        if (keepOriginal) {
            //Allowing valid character
            return null;
        } else {
            //Removing invalid character
            if (dstart == dend) {
                return "";
            }
            return dest.toString().substring(dstart, dend);
        }
    }
}
