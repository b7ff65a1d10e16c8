package com.norletor.homescreen.home;

import android.graphics.Rect;

import java.util.List;

/**
 * Interface methods used to identify the rects on the screen to be sent to the scaler to detect changes in the screen
 *
 */
public interface RectAdapter {
    /**
     * get an array of rectangles that needs to be send to the scaler (if any scaler is available)
     *
     * @return  List of Rects
     */
    public List<Rect> getVisibleRects();

    /**
     * check if the adapter can get visible rects
     *
     * @return Whether the adapters are initialed and are available
     */
    public boolean canGetVisibleRects();

    /**
     * Tell the adapter to send all visible rects to scalar
     */
    public void setNeedToSendRectsToScaler(boolean send);
}
