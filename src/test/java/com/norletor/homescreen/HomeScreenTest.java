/*
 * Drives the launcher's main activity under Robolectric on a landscape 1920x1080 mdpi screen and
 * checks what the home screen shows and does. Each test begins with start(), which drains the main
 * looper and throws away activities launched during startup. It then acts through the static
 * helpers: tap sends touch events through the decor view, clickNavItem clicks a bar entry, and
 * section reads one section's tile ids from the database. Tests that need other apps call
 * installApp before start so the package manager already lists them. After any step that writes to
 * the database or posts work, settle runs before the assertions.
 */
package com.norletor.homescreen;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.norletor.homescreen.apps.AppsFragment;
import com.norletor.homescreen.files.FilesFragment;
import com.norletor.homescreen.home.HomeFragment;
import com.norletor.homescreen.provider.database.AppDatabase;
import com.norletor.homescreen.provider.database.DatabaseInitializer;
import com.norletor.homescreen.provider.database.Section;
import com.norletor.homescreen.tile.TileView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The home screen as the board starts it: its navigation bar, its tiles and its clock.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartApp.class, qualifiers = "w1920dp-h1080dp-land-mdpi")
public class HomeScreenTest {
    /**
     * Package names of fake launchable apps. installApp labels each with the text after its last
     * dot, while the tests add their recent tiles with the labels Maps and Notes.
     */
    private static final String MAPS = "com.example.maps";
    private static final String NOTES = "com.example.notes";

    private MainActivity start() throws InterruptedException {
        Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
        // setup() takes the activity through create, start, resume and visible, so the fragments
        // and tiles exist before settle lets background work finish.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, home).setup().get();
        settle();
        // Each getNextStartedActivity call removes one queued intent and returns null once the
        // queue is empty. Emptying it here means a test's next read is the activity its own action
        // started.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // Drops what the start itself launched (the first-run screen, permission requests).
        }
        return activity;
    }

    /**
     * Alternates a real sleep with draining the main looper, five times for about half a second in
     * all. Results posted from other threads after one idle pass are then still run by a later
     * pass.
     */
    static void settle() throws InterruptedException {
        for (int i = 0; i < 5; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
    }

    /**
     * Walks the tree depth-first. A view that is not VISIBLE cuts off its whole subtree, so text
     * under a hidden parent is never reported even if the child itself is visible.
     */
    static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view.getVisibility() == View.VISIBLE) {
            if (view instanceof TextView) {
                out.add(((TextView) view).getText().toString());
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    out.addAll(texts(((ViewGroup) view).getChildAt(i)));
                }
            }
        }
        return out;
    }

    /**
     * Returns null when no tile has the label. With inFavourites false the first match in tree
     * order wins; with it true the last match wins. The flag only chooses by tree order, so which
     * section each copy sits in depends on the layout.
     */
    static TileView tile(View view, String label, boolean inFavourites) {
        List<TileView> found = new ArrayList<>();
        collectTiles(view, found);
        TileView match = null;
        for (TileView tile : found) {
            if (label.equals(tile.getPresenter().getLabel())) {
                match = tile;
                if (!inFavourites) {
                    return tile;
                }
            }
        }
        return match;
    }

    static void collectTiles(View view, List<TileView> out) {
        // A TileView is still searched into, so a tile nested inside another tile is also
        // collected.
        if (view instanceof TileView) {
            out.add((TileView) view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTiles(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /**
     * Touches the horizontal centre at fractionOfHeight down the view. For example, 0.3 on a
     * 200-pixel-high view at screen y 100 gives y 160.
     */
    static void tap(MainActivity activity, View view, float fractionOfHeight) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        float x = location[0] + view.getWidth() / 2f;
        float y = location[1] + view.getHeight() * fractionOfHeight;
        long now = SystemClock.uptimeMillis();
        View decor = activity.getWindow().getDecorView();
        // Both events share one down time, with UP 50 ms later, well under the long-press timeout,
        // so the pair counts as a tap. Sending them through the decor view lets every parent on
        // the path see them.
        decor.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        decor.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // A view posts its click handler when it gets ACTION_UP, so idling the looper is what runs
        // it.
        ShadowLooper.idleMainLooper();
    }

    static void clickNavItem(MainActivity activity, int id) {
        // Clicks the item's image child rather than the item view. The single idle then lets the
        // fragment change or activity start finish before the caller checks.
        activity.findViewById(id).findViewById(R.id.navigation_button_image).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static Fragment current(MainActivity activity) {
        // Null when nothing is in fragment_container.
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    static List<Long> section(long sectionId) throws Exception {
        AppDatabase db = AppDatabase.getAppDatabase(RuntimeEnvironment.getApplication());
        // The query runs on its own single-thread executor. get() blocks until it ends and
        // rethrows any failure wrapped in an ExecutionException. Ids come back in the order getAll
        // returns them, which the order assertions compare against.
        return Executors.newSingleThreadExecutor().submit(() -> {
            List<Long> ids = new ArrayList<>();
            for (Section entry : db.sectionDao().getAll(sectionId)) {
                ids.add(entry.srefid);
            }
            return ids;
        }).get();
    }

    /**
     * The package gets a 48x48 blank icon and a main activity answering MAIN with LAUNCHER, so a
     * query for launchable apps returns it and an intent to it resolves.
     */
    static void installApp(String packageName) {
        ShadowPackageManager packageManager = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = packageName.substring(packageName.lastIndexOf('.') + 1);
        packageManager.installPackage(info);
        packageManager.setApplicationIcon(packageName, new android.graphics.drawable.BitmapDrawable(
                RuntimeEnvironment.getApplication().getResources(),
                android.graphics.Bitmap.createBitmap(48, 48, android.graphics.Bitmap.Config.ARGB_8888)));
        ComponentName main = new ComponentName(packageName, packageName + ".Main");
        packageManager.addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        packageManager.addIntentFilterForActivity(main, launcher);
    }

    @Test
    public void startShowsClockSeededFavouritesAndNavigationBar() throws Exception {
        // On a fresh start no app has been used, so the Recent heading is expected to be absent
        // while Favorites already holds the seeded Whiteboard and Browser tiles.
        MainActivity activity = start();
        View root = activity.getWindow().getDecorView();
        List<String> shown = texts(root);
        assertTrue(shown.toString(), shown.contains("Favorites"));
        assertFalse(shown.contains("Recent"));
        assertNotNull(tile(root, "Whiteboard", true));
        assertNotNull(tile(root, "Browser", true));
        assertTrue(shown.containsAll(List.of("Files", "Apps", "Settings", "Clean up")));
        assertTrue(current(activity) instanceof HomeFragment);
    }

    @Test
    public void navigationBarSwitchesScreensStartsProgramsAndBackGoesHome() throws Exception {
        MainActivity activity = start();
        clickNavItem(activity, R.id.def_navbar_files);
        assertTrue(current(activity) instanceof FilesFragment);
        activity.onBackPressed();
        // The idle lets the back navigation run before the fragment is checked.
        ShadowLooper.idleMainLooper();
        assertTrue(current(activity) instanceof HomeFragment);

        clickNavItem(activity, R.id.def_navbar_apps);
        assertTrue(current(activity) instanceof AppsFragment);

        clickNavItem(activity, R.id.def_navbar_settings);
        Intent settings = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.norletor.commonsettings", settings.getComponent().getPackageName());

        clickNavItem(activity, R.id.def_navbar_input);
        // The input entry is checked through a counter on the application's ioControl, not through
        // a started activity.
        assertEquals(1, ((StartApp) RuntimeEnvironment.getApplication()).ioControl.lobbyOpenings);

        // The clean-up package is installed only just before its entry is clicked. The started
        // intent is then checked by its action, not its component.
        installApp("com.norletor.cleanup");
        clickNavItem(activity, R.id.def_navbar_cleanup);
        Intent cleanup = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.norletor.kappiq.ui.approachexperience.receivers.MANUALLY_CLEAN_UP", cleanup.getAction());
    }

    @Test
    public void tappingARecentTileOpensItAndMakesItTheMostRecent() throws Exception {
        installApp(MAPS);
        installApp(NOTES);
        MainActivity activity = start();
        // Each call puts the app into Recent. Maps goes in first and is expected at index 0. After
        // it is opened it is expected at the last index, so Recent is kept with the most recent
        // last: with only these two, [Maps, Notes] becomes [Notes, Maps].
        HomeScreenApp.getInstance().getDatabaseWriter().addNativeAppWhenRecent("Maps", MAPS);
        HomeScreenApp.getInstance().getDatabaseWriter().addNativeAppWhenRecent("Notes", NOTES);
        settle();
        TileView maps = tile(activity.getWindow().getDecorView(), "Maps", false);
        long mapsId = maps.getPresenter().getTileId();
        List<Long> recent = section(DatabaseInitializer.RECENT_SECTION_ID);
        assertEquals(0, recent.indexOf(mapsId));

        tap(activity, maps, 0.3f);
        settle();

        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MAPS, opened.getComponent().getPackageName());
        recent = section(DatabaseInitializer.RECENT_SECTION_ID);
        assertEquals(recent.size() - 1, recent.indexOf(mapsId));
    }

    @Test
    public void editModeDeletesAFavourite() throws Exception {
        MainActivity activity = start();
        TileView browser = tile(activity.getWindow().getDecorView(), "Browser", true);
        long browserId = browser.getPresenter().getTileId();
        assertTrue(section(DatabaseInitializer.FAVORITES_SECTION_ID).contains(browserId));

        // The long click on the thumbnail enters edit mode. The tile is then looked up again, so
        // the delete icon comes from the view on screen now.
        browser.findViewById(R.id.thumbnail_container).performLongClick();
        ShadowLooper.idleMainLooper();
        View delete = tile(activity.getWindow().getDecorView(), "Browser", true).findViewById(R.id.deleteIcon);
        assertEquals(View.VISIBLE, delete.getVisibility());
        tap(activity, delete, 0.5f);
        settle();

        assertFalse(section(DatabaseInitializer.FAVORITES_SECTION_ID).contains(browserId));
    }

    @Test
    public void starFavouritesARecentAppAndDragInEditModeReordersFavourites() throws Exception {
        installApp(MAPS);
        MainActivity activity = start();
        HomeScreenApp.getInstance().getDatabaseWriter().addNativeAppWhenRecent("Maps", MAPS);
        settle();
        View root = activity.getWindow().getDecorView();
        long mapsId = tile(root, "Maps", false).getPresenter().getTileId();

        View star = tile(root, "Maps", false).findViewById(R.id.favoriteIcon);
        assertEquals(View.VISIBLE, star.getVisibility());
        tap(activity, star, 0.5f);
        settle();
        // The seeded favourites keep ids 1 and 2 at the front, and starring appends Maps at the
        // end.
        assertEquals(List.of(1L, 2L, mapsId), section(DatabaseInitializer.FAVORITES_SECTION_ID));

        // Edit mode is entered first, then Browser is long-clicked again as for a drag. The drag
        // is simulated by giving Whiteboard a STARTED and then a DROP event whose local state is
        // the Browser view. The drop is expected to swap the first two favourites, so [1, 2, maps]
        // becomes [2, 1, maps].
        tile(root, "Browser", true).findViewById(R.id.thumbnail_container).performLongClick();
        ShadowLooper.idleMainLooper();
        TileView browser = tile(root, "Browser", true);
        browser.findViewById(R.id.thumbnail_container).performLongClick();
        TileView whiteboard = tile(root, "Whiteboard", true);
        whiteboard.dispatchDragEvent(dragEvent(DragEvent.ACTION_DRAG_STARTED, browser));
        whiteboard.dispatchDragEvent(dragEvent(DragEvent.ACTION_DROP, browser));
        settle();
        assertEquals(List.of(2L, 1L, mapsId), section(DatabaseInitializer.FAVORITES_SECTION_ID));
    }

    /** A drag event as the window delivers it to a view under the dragged tile. */
    static DragEvent dragEvent(int action, Object localState) throws Exception {
        // DragEvent has no public factory, so its hidden static obtain is found by reflection. The
        // first overload with more than two parameters is used, whatever its exact parameter list
        // is on the running SDK.
        for (Method obtain : DragEvent.class.getDeclaredMethods()) {
            if (obtain.getName().equals("obtain") && obtain.getParameterCount() > 2) {
                Class<?>[] types = obtain.getParameterTypes();
                Object[] args = new Object[types.length];
                for (int i = 0; i < types.length; i++) {
                    // Arguments are filled by type. The first parameter gets the action if it is
                    // an int, other ints get 0, floats 0, booleans true, every Object parameter
                    // gets localState, and any other type gets null.
                    args[i] = types[i] == int.class ? (Object) (i == 0 ? action : 0)
                            : types[i] == float.class ? (Object) 0f
                            : types[i] == boolean.class ? (Object) true
                            : types[i] == Object.class ? localState : null;
                }
                obtain.setAccessible(true);
                return (DragEvent) obtain.invoke(null, args);
            }
        }
        // Reached only when no obtain overload with more than two parameters exists.
        throw new IllegalStateException("no DragEvent.obtain");
    }

    @Test
    public void aSourcePluggedIntoAnInputGetsARecentTileThatSwitchesToIt() throws Exception {
        MainActivity activity = start();
        StartApp app = (StartApp) RuntimeEnvironment.getApplication();
        // The reported source is expected to show up as a recent tile labelled Laptop (HDMI 1).
        // The sleeps give work off the main thread time to finish before settle drains the looper.
        app.ioControl.reportInputStatus(1, 1, 1, "Laptop", null);
        Thread.sleep(300);
        settle();
        View root = activity.getWindow().getDecorView();
        tap(activity, tile(root, "Laptop (HDMI 1)", false), 0.3f);
        Thread.sleep(300);
        settle();
        assertEquals(1, app.ioControl.getCurrentVideoInput());
    }

    @Test
    public void clockFollowsTheTimeFormat() throws Exception {
        MainActivity activity = start();
        TextView time = activity.findViewById(R.id.date_layout).findViewWithTag(null);
        // Each format change is followed by a time broadcast so the clock redraws. The first
        // visible text under date_layout is read as the time: two-digit hours in 24-hour form,
        // such as 09:05, and one or two digits with AM or PM in 12-hour form, such as 9:05 PM.
        Settings.System.putString(activity.getContentResolver(), Settings.System.TIME_12_24, "24");
        activity.sendBroadcast(new Intent(Intent.ACTION_TIME_CHANGED));
        settle();
        String shown = texts(activity.findViewById(R.id.date_layout)).get(0);
        assertTrue(shown, shown.matches("\\d{2}:\\d{2}"));
        Settings.System.putString(activity.getContentResolver(), Settings.System.TIME_12_24, "12");
        activity.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        settle();
        shown = texts(activity.findViewById(R.id.date_layout)).get(0);
        assertTrue(shown, shown.matches("\\d{1,2}:\\d{2} [AP]M"));
    }
}
