/*
 * Creates one SmartBoard on the first call, a SmartAm40Board on AM40 hardware and a
 * DefaultSmartBoard otherwise, then returns that same instance on later calls.
 */
package com.norletor.homescreen.smartboard;

public class SmartBoardFactory {

    private static SmartBoard smartBoardInstance;

    public static SmartBoard getSmartBoard() {
        if (smartBoardInstance != null) {

            return smartBoardInstance;
        }

        synchronized (SmartBoardFactory.class) {
            if (KappIQBoardUtils.isAM40Board()) {
                smartBoardInstance = new SmartAm40Board();
            } else {
                smartBoardInstance = new DefaultSmartBoard();
            }
        }

        return smartBoardInstance;
    }

}
