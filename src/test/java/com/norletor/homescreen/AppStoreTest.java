/*
 * Robolectric tests that drive the home screen's app store through its views. openStore turns on
 * the featured_content beta, opens the Apps library, taps its add-new tile and waits until the
 * search progress view hides. Tests read the visible texts and tile presenter state through
 * HomeScreenTest helpers, and read stored shortcuts off the main thread through
 * ProviderTest.onBinderThread. Expected URIs are built from app().contentServices.url(), and a
 * test can lock contentServices.appStore to hold back a package download.
 */
package com.norletor.homescreen;

import android.app.SearchManager;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;

import com.norletor.commonframework.app.State;
import com.norletor.homescreen.apps.SearchBarView;
import com.norletor.homescreen.provider.database.AppDatabase;
import com.norletor.homescreen.provider.database.Shortcut;
import com.norletor.homescreen.tile.TileView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

import static com.norletor.homescreen.HomeScreenTest.settle;
import static com.norletor.homescreen.HomeScreenTest.texts;
import static com.norletor.homescreen.HomeScreenTest.tile;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The app store, opened from the Apps library's add-new tile: each category's apps from the content
 * store, adding web and Android apps, keyword search and its suggestions, the daily web-app sync.
 * Native graphics: the store's icons go through Palette, which needs real pixels.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartApp.class, qualifiers = "w1920dp-h1080dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStoreTest {
    @Test
    public void eachCategoryListsAllItsPagesByTitleWithAndroidFirst() throws Exception {
        // texts returns labels in view order, so index positions reflect screen order.
        List<String> shown = texts(openStore().getWindow().getDecorView());
        List<String> science = List.of("Science", "Cell Explorer", "Circuit Builder", "Periodic Table", "Star Chart", "Weather Lab");
        // The four texts starting at "Android" must be that header, its two apps, then the Science
        // header. This proves Android's category comes first and lists nothing else.
        assertEquals(shown.toString(), List.of("Android", "Geometry Kit", "Word Builder", "Science"),
                shown.subList(shown.indexOf("Android"), shown.indexOf("Android") + 4));
        // Science's header is followed by all five of its apps in title order, so none are paged
        // away.
        assertEquals(shown.toString(), science, shown.subList(shown.indexOf("Science"), shown.indexOf("Science") + 6));
    }

    @Test
    public void anAddedWebAppIsStoredShowsInTheLibraryAndIsMarkedAddedInTheStore() throws Exception {
        MainActivity activity = openStore();
        View root = activity.getWindow().getDecorView();
        add(activity, "Star Chart");
        settle();
        // The pause lets work that settle does not drain finish before stored reads the row.
        Thread.sleep(300);
        Shortcut stored = stored("web-star-chart");
        assertEquals("Star Chart", stored.name);
        // A stored web app's uri is "CSApp:" followed by the content service's page URL.
        assertEquals("CSApp:" + app().contentServices.url() + "/pages/star-chart.html", stored.uri);

        HomeScreenTest.clickNavItem(activity, R.id.def_navbar_apps);
        settle();
        assertTrue(texts(root).toString(), texts(root).contains("Star Chart"));
        // The store is reopened so its tiles are built again from what is now stored.
        openStoreFrom(activity);
        assertTrue(tile(root, "Star Chart", false).getPresenter().getTileModel().getIsStoreAppAdded());
        assertFalse(tile(root, "Cell Explorer", false).getPresenter().getTileModel().getIsStoreAppAdded());
    }

    @Test
    public void anAndroidAppIsDownloadedAndInstalledThroughTheAppsManager() throws Exception {
        MainActivity activity = openStore();
        View root = activity.getWindow().getDecorView();
        add(activity, "Word Builder");
        // Polls up to 20 settles for the install to finish; the assertion below then reports the
        // last state seen if it never did.
        for (int i = 0; i < 20 && tile(root, "Word Builder", false).getPresenter().getState() != State.INSTALLED; i++) {
            settle();
        }
        assertEquals(State.INSTALLED, tile(root, "Word Builder", false).getPresenter().getState());
        assertTrue(tile(root, "Word Builder", false).getPresenter().getTileModel().getIsStoreAppAdded());

        HomeScreenTest.clickNavItem(activity, R.id.def_navbar_apps);
        settle();
        assertTrue(texts(root).toString(), texts(root).contains("Word Builder"));
    }

    @Test
    public void anInstallCancelledWhileDownloadingEndsDeletedAndInstallsNothing() throws Exception {
        MainActivity activity = openStore();
        View root = activity.getWindow().getDecorView();
        TileView geometry = tile(root, "Geometry Kit", false);
        // While this lock is held the package file does not arrive, so the tile stays in
        // DOWNLOADING long enough for the delete tap. The cancellation completes after the block
        // exits.
        synchronized (app().contentServices.appStore) { // the package file is slow to come
            add(activity, "Geometry Kit");
            for (int i = 0; i < 20 && geometry.getPresenter().getState() != State.DOWNLOADING; i++) {
                settle();
            }
            assertEquals(State.DOWNLOADING, geometry.getPresenter().getState());
            HomeScreenTest.tap(activity, geometry.findViewById(R.id.deleteIcon), 0.5f);
            settle();
        }
        // Extra settles after the lock is released let the held-back download return and the
        // cancel run to its end.
        for (int i = 0; i < 10; i++) {
            settle();
        }
        assertEquals(State.DELETED, geometry.getPresenter().getState());
        assertFalse(geometry.getPresenter().getTileModel().getIsStoreAppAdded());
        // appsManager.deleted records each package the apps manager was asked to delete.
        assertTrue(app().appsManager.deleted.contains("com.example.geometrykit"));
        assertFalse(com.norletor.homescreen.utils.apps.NativeApps.isPackageInstalled(activity, "com.example.geometrykit"));
    }

    @Test
    public void aKeywordSearchShowsTheMatchingAndroidAndWebAppsAndSuggestionsCompleteTheText() throws Exception {
        MainActivity activity = openStore();
        View root = activity.getWindow().getDecorView();
        SearchBarView search = findSearchBar(root);
        // A padded, lower-case "bu" must still match both Builder apps. The second argument is
        // true so that the query is submitted.
        search.setQuery("  bu ", true);
        // Waits, for at most 20 settles, while the search progress view is visible.
        for (int i = 0; i < 20 && activity.findViewById(R.id.bingSearchProgress).getVisibility() == View.VISIBLE; i++) {
            settle();
        }
        settle();
        List<String> shown = texts(root);
        // Android results come under their own header before the web results. Star Chart, which
        // lacks "bu", must not appear.
        assertEquals(shown.toString(), List.of("Android apps", "Word Builder", "Web apps", "Circuit Builder"),
                shown.subList(shown.indexOf("Android apps"), shown.indexOf("Android apps") + 4));
        assertFalse(shown.contains("Star Chart"));

        // Asks the suggestions provider the way the framework's search does, with the typed text
        // as the segment after SUGGEST_URI_PATH_QUERY.
        Uri suggest = Uri.parse("content://com.norletor.homescreen.websearch.suggestions/" + SearchManager.SUGGEST_URI_PATH_QUERY + "/Ce");
        List<String> suggestions = new ArrayList<>();
        // Runs the query off the main thread; onBinderThread hands back the lambda's result, which
        // is null here.
        ProviderTest.onBinderThread(() -> {
            try (Cursor cursor = activity.getContentResolver().query(suggest, null, null, null, null)) {
                while (cursor.moveToNext()) suggestions.add(cursor.getString(cursor.getColumnIndexOrThrow(SearchManager.SUGGEST_COLUMN_TEXT_1)));
            }
            return null;
        });
        assertEquals(1, suggestions.size());
        // Exactly one suggestion, compared without regard to case.
        assertTrue(suggestions.get(0).equalsIgnoreCase("Cell Explorer"));
    }

    @Test
    public void theDailySyncUpdatesAnAddedWebAppThatChangedInTheStore() throws Exception {
        MainActivity activity = openStore();
        View root = activity.getWindow().getDecorView();
        add(activity, "Phrase Book");
        settle();
        Thread.sleep(300);
        // Renames the stored app's store entry and changes its page, so the sync has something to
        // apply.
        app().contentServices.appStore.change("web-phrase-book", "Phrase Book Plus", "pages/phrase-book-plus.html");

        RuntimeEnvironment.getApplication().startService(new Intent(activity, com.norletor.homescreen.apps.csupdate.UpdateService.class));
        // Starting the service only queues it; runStartedServices actually runs it.
        app().runStartedServices();
        // The sync writes off the main thread, so this polls for up to about three seconds until
        // the stored name changes.
        for (int i = 0; i < 30 && "Phrase Book".equals(stored("web-phrase-book").name); i++) {
            Thread.sleep(100);
        }
        Shortcut synced = stored("web-phrase-book");
        assertEquals("Phrase Book Plus", synced.name);
        assertEquals("CSApp:" + app().contentServices.url() + "/pages/phrase-book-plus.html", synced.uri);
        // Star Chart was never added in this test, so the sync must not create a row for it.
        assertNull(stored("web-star-chart"));
    }

    @Test
    public void aBrowserPageInRecentTakesItsPagesIcon() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)).setup().get();
        settle();
        // Bookmarks one of the content service's pages so that it shows as a tile named "cells".
        ProviderTest.starBrowserPage(activity, "cells", app().contentServices.url() + "/pages/cell-explorer.html");
        TileView recent = tile(activity.getWindow().getDecorView(), "cells", false);
        // The tile is looked up again on each round because the view holding it can be replaced as
        // the section refreshes.
        for (int i = 0; i < 30 && recent.getPresenter().getTileModel().getFaviconUri() == null; i++) {
            settle();
            recent = tile(activity.getWindow().getDecorView(), "cells", false);
        }
        // The icon comes from the content service's blob store, named after the matching store id.
        assertEquals(app().contentServices.url() + "/blobs/web-cell-explorer.png", recent.getPresenter().getTileModel().getFaviconUri());
    }

    /** Scrolls the store to the app's tile and taps its add button. */
    private static void add(MainActivity activity, String label) {
        TileView tile = tile(activity.getWindow().getDecorView(), label, false);
        // Scrolls the tile fully on screen; idling the main looper lets the scroll finish before
        // the tap lands.
        tile.requestRectangleOnScreen(new android.graphics.Rect(0, 0, tile.getWidth(), tile.getHeight()), true);
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        HomeScreenTest.tap(activity, tile.findViewById(R.id.addWebAppIcon), 0.5f);
    }

    /** The stored web app with this store id (read off the main thread, as Room requires). */
    private static Shortcut stored(String storeId) throws Exception {
        // Returns null when no shortcut has that store id, which the sync test relies on.
        return ProviderTest.onBinderThread(() -> AppDatabase.getAppDatabase(app()).shortcutDao().getWithContentServiceId(storeId));
    }

    private static StartApp app() {
        return (StartApp) RuntimeEnvironment.getApplication();
    }

    /** Starts the home screen and opens the store (the featured-content beta shows its tile). */
    static MainActivity openStore() throws Exception {
        // Without this beta the add-new tile that opens the store is not shown.
        app().betaFeatures.setEnabled("featured_content", true);
        MainActivity activity = AppsTest.openApps();
        openStoreFrom(activity);
        return activity;
    }

    /** Taps the Apps library's add-new tile and waits until the store has loaded. */
    private static void openStoreFrom(MainActivity activity) throws Exception {
        List<TileView> tiles = new ArrayList<>();
        HomeScreenTest.collectTiles(activity.getWindow().getDecorView(), tiles);
        // Taps every add-new tile found; the library is expected to have only the one.
        for (TileView tile : tiles) {
            if (tile.getPresenter().isAddNew()) HomeScreenTest.tap(activity, tile, 0.3f);
        }
        settle();
        // The store loads asynchronously; this waits up to 50 settles while the progress view is
        // visible.
        for (int i = 0; i < 50 && activity.findViewById(R.id.bingSearchProgress).getVisibility() == View.VISIBLE; i++) {
            settle();
        }
    }

    private static SearchBarView findSearchBar(View view) {
        // Depth-first search that returns the first SearchBarView found, or null if the tree has
        // none.
        if (view instanceof SearchBarView) return (SearchBarView) view;
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                SearchBarView found = findSearchBar(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
