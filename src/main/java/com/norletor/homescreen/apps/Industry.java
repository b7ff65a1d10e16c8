/*
 * Two board industry values, EDU and ENT, each carrying its name as a string; the current one
 * comes from the board's ENT mode check.
 */
package com.norletor.homescreen.apps;

import android.content.Context;

import com.norletor.homescreen.smartboard.KappIQBoardUtils;

public enum Industry {
    EDU("EDU"),
    ENT("ENT");

    String industry;

    Industry(String industry) {
        this.industry = industry;
    }
    public String getIndustry() {
        return this.industry;
    }

    /**
     * A null context gives EDU.
     */
    public static Industry getBoardIndustry(Context context) {
        if(context != null && KappIQBoardUtils.isInENTMode(context)) {
            return ENT;
        }
        return EDU;
    }
}
