package com.norletor.homescreen;

import android.app.Fragment;
import android.graphics.RectF;

public interface MainContract {

    /**
     * Operations the main screen offers its fragments, covering the hole overlay, background
     * shade, UI blocking and navigation bar state.
     */
    interface View {
        /**
         * Shows an error view in the place of the removed hole.
         *
         * @param holeBounds     the bounds of the hole to be removed
         * @param parentFragment the fragment that created the hole.
         */
        void showPopupWithError(RectF holeBounds, Fragment parentFragment);

        void showHoleWithContainer(RectF holeBounds, Fragment container);

        void hideHole(boolean animate);

        void switchToAppsAddingFragment();

        void openFolderInFilesFragment(String folderId);

        void showSearchViewFocusBackground(boolean show);

        void showDarkBackground();

        void showLightBackground();

        void setUIBlocked(boolean blocked);

        void setSelectedNavigationBarButton(NavigationBarButton navigationBarButton);

        void tintNavigationBar(boolean withColor);

        void openUsb();
    }

    /**
     * Declares no methods.
     */
    interface Presenter {
    }

    /**
     * NONE means no navigation bar button is selected.
     */
    enum NavigationBarButton {
        NONE, FILES, APPS;
    }
}
