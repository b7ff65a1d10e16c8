/*
 * Decides which tips card to build and how to set it up, from a mutable TipsViewState that holds
 * the type, the place and a show flag. getTipsView creates a new card on each call. A START card
 * gets the shared GotItListener and a visible "got it" button, and an END card has the button
 * hidden.
 */
package com.norletor.homescreen.files.tips;

import android.content.Context;

public class TipsViewManager {
    public enum ViewType {NONE, SLS_TIPS_VIEW, BOARD_TIPS_VIEW}
    public enum ViewPlace {NONE, START, END}

    public static class TipsViewState {
        public ViewPlace place;
        public ViewType type;
        public boolean showTipsView;

        public TipsViewState() {
            place = ViewPlace.NONE;
            type = ViewType.NONE;
            showTipsView = false;
        }
    }

    private TipsView.GotItListener listener;
    private TipsViewState state;

    public TipsViewManager(TipsView.GotItListener l) {
        // The default state has type NONE, so getTipsView returns null until setState is given
        // another type.
        state = new TipsViewState();
        listener = l;
    }

    public void setState(TipsViewState s) {
        state = s;
    }

    public void hideView() {
        // Hiding only replaces the state with the default; views built earlier are not touched,
        // and later getTipsView calls return null.
        state = new TipsViewState();
    }

    public TipsViewState getState() { return state;}

    public TipsView getTipsView(Context context) {
        TipsView view = null;

        if (state != null) {
            // Type NONE matches no case, so a null state and a NONE type both return null.
            switch (state.type) {
                case SLS_TIPS_VIEW:
                    SLSFilesTipsView slsTips = new SLSFilesTipsView(context);
                    initTipsView(slsTips);
                    view = slsTips;
                    break;

                case BOARD_TIPS_VIEW:
                    BoardFilesTipsView boardTips = new BoardFilesTipsView(context);
                    initTipsView(boardTips);
                    view = boardTips;
                    break;
            }
        }

        return view;
    }

    private void initTipsView(TipsView view) {
        // With place NONE neither branch runs, so the button keeps the visibility set in the
        // layout and no listener is attached.
        if (state.place == ViewPlace.START) {
            view.setGotItListener(listener);
            view.showGotItButton(true);
        } else if (state.place == ViewPlace.END) {
            view.showGotItButton(false);
        }
        view.requestLayout();
    }
}
