/*
 * Maps integer board model ids to enum constants and back, with UNKNOWN for ids that have no
 * constant.
 */
package com.norletor.lib.PanelGraphic;

import java.util.HashMap;
import java.util.Map;

public enum BoardModel {

    UNKNOWN(0),
    B6065(1),
    B6055(2),
    B6075(3),
    B6065_V2(4),
    B6055_V2(5),
    BSQ7075(6),
    BSQ7086(7);


    private static final Map<Integer, BoardModel> typesByValue;

    static {
        // Built once when the class loads; ids must be unique, because a later constant with the
        // same id would replace the earlier one.
        typesByValue = new HashMap<Integer, BoardModel>();
        for (BoardModel type : BoardModel.class.getEnumConstants()) {
            typesByValue.put(type.toInteger(), type);
        }
    }

    private final int mModelId;

    BoardModel(int modelId) {
        mModelId = modelId;
    }

    public int toInteger() {
        return this.mModelId;
    }

    public static BoardModel fromInteger(int x) {
        // Example: 3 gives B6075, while 9 or -1 give UNKNOWN.
        BoardModel boardModel = typesByValue.get(x);
        if (boardModel != null) {
            return boardModel;
        } else return UNKNOWN;
    }
}
