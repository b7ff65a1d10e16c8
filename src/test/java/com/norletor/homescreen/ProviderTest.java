/*
 * Tests the client API other programs use to reach the home screen's content provider, calling it
 * from a worker thread as a binder call would arrive. The tests insert, update and remove shortcut
 * entries in Recent and check the outcome on Home, in started intents, in provider queries and in
 * the app database. Broadcasts from other programs and the files library settings provider are
 * covered too, including how a preview is kept or dropped by the caller's uid and how the
 * whiteboard save location follows the entitlement.
 */
package com.norletor.homescreen;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.norletor.homescreen.clientapi.ClientAPIFactory;
import com.norletor.homescreen.clientapi.HomeScreenContract;
import com.norletor.homescreen.clientapi.IHomeScreenAPI;
import com.norletor.homescreen.clientapi.ShortcutEntry;
import com.norletor.homescreen.clientapi.Where;
import com.norletor.homescreen.provider.database.AppDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;

import static com.norletor.homescreen.HomeScreenTest.settle;
import static com.norletor.homescreen.HomeScreenTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Another program keeps a file in the home screen's Recent through the client API, which goes
 * through the home screen's content provider.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartApp.class, qualifiers = "w1920dp-h1080dp-land-mdpi")
public class ProviderTest {
    /** Another program's calls reach the provider on a binder thread, not on the main thread. */
    static <T> T onBinderThread(Callable<T> call) throws Exception {
        // A new single-thread executor runs the call, and get blocks until it ends, so API calls
        // reach the test in order; an exception thrown inside comes back wrapped in
        // ExecutionException.
        return Executors.newSingleThreadExecutor().submit(call).get();
    }

    @Test
    public void aFileAddedToRecentShowsOnHomeOpensIsRenamedAndIsRemovedAgain() throws Exception {
        Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, home).setup().get();
        settle();
        // The API object is made from the application context and each of its calls goes through
        // onBinderThread.
        IHomeScreenAPI api = ClientAPIFactory.getHomeScreenAPI(RuntimeEnvironment.getApplication());
        // The entry is built as the notebook player reports it; its uri is parsed once for the
        // lookups that follow.
        ShortcutEntry lesson = notebook("Fractions.notebook", "content://vnd.smart.notebookplayer.local/sdcard/Fractions.notebook");
        Uri lessonUri = Uri.parse(lesson.uri);

        // insert returns non-null on success; the entry then exists in Recent but not in
        // Favourites, and Home shows its name without the extension.
        assertNotNull(onBinderThread(() -> api.insert(lesson, Where.RECENT)));
        settle();
        assertTrue(onBinderThread(() -> api.entryExists(lessonUri, Where.RECENT)));
        assertFalse(onBinderThread(() -> api.entryExists(lessonUri, Where.FAVOURITES)));
        assertTrue(texts(activity.getWindow().getDecorView()).toString(),
                texts(activity.getWindow().getDecorView()).contains("Fractions"));
        // Drains intents started so far, so the next one read is the tap's.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // what the start launched
        }
        HomeScreenTest.tap(activity, HomeScreenTest.tile(activity.getWindow().getDecorView(), "Fractions.notebook", false), 0.3f);
        settle();
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("application/x-norletor-notebook", opened.getType());

        // The update is keyed by the old uri and changes both name and uri; it reports one row
        // changed and Home shows the new name.
        ContentValues renamed = new ContentValues(); // the player renames the file
        renamed.put(HomeScreenContract.ShortcutTable.NAME, "Halves.notebook");
        renamed.put(HomeScreenContract.ShortcutTable.URI, "content://vnd.smart.notebookplayer.local/sdcard/Halves.notebook");
        assertEquals(1, (int) onBinderThread(() -> api.update(lesson.uri, renamed)));
        settle();
        assertTrue(texts(activity.getWindow().getDecorView()).contains("Halves"));
        Uri halvesUri = Uri.parse(renamed.getAsString(HomeScreenContract.ShortcutTable.URI));

        // Removal goes by the new uri, so the update must have replaced the stored uri; one row is
        // removed and the tile leaves Home.
        assertEquals(1, (int) onBinderThread(() -> api.remove(halvesUri, Where.RECENT)));
        settle();
        assertFalse(onBinderThread(() -> api.entryExists(halvesUri, Where.RECENT)));
        assertFalse(texts(activity.getWindow().getDecorView()).contains("Halves"));
    }

    @Test
    public void theShortcutsComeInTheOrderAskedForWithoutASelection() throws Exception {
        // The activity is built only so the database and provider are ready; its instance is not
        // used.
        Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)).setup();
        settle();
        IHomeScreenAPI api = ClientAPIFactory.getHomeScreenAPI(RuntimeEnvironment.getApplication());
        // Halves is inserted before Fractions so insertion order and name order differ.
        assertNotNull(onBinderThread(() -> api.insert(notebook("Halves.notebook", "content://vnd.smart.notebookplayer.local/sdcard/Halves.notebook"), Where.RECENT)));
        assertNotNull(onBinderThread(() -> api.insert(notebook("Fractions.notebook", "content://vnd.smart.notebookplayer.local/sdcard/Fractions.notebook"), Where.RECENT)));

        // The query runs on the worker thread with no selection and sort order "name"; only names
        // ending in .notebook are kept so other shortcuts in the table are ignored, and the result
        // must follow name order.
        List<String> names = onBinderThread(() -> {
            List<String> found = new ArrayList<>();
            try (Cursor shortcuts = RuntimeEnvironment.getApplication().getContentResolver().query(
                    HomeScreenContract.CONTENT_URI_SHORTCUTS, new String[] {HomeScreenContract.ShortcutTable.NAME}, null, null, "name")) {
                while (shortcuts.moveToNext()) {
                    if (shortcuts.getString(0).endsWith(".notebook")) found.add(shortcuts.getString(0));
                }
            }
            return found;
        });
        assertEquals(List.of("Fractions.notebook", "Halves.notebook"), names);
    }

    /** A notebook the notebook player reports, as it reports it. */
    private static ShortcutEntry notebook(String name, String uri) {
        // Fills only the fields these tests need; preview fields stay unset unless a caller sets
        // them.
        ShortcutEntry lesson = new ShortcutEntry();
        lesson.shortcutType = HomeScreenContract.ShortcutType.ST_SHORTCUT;
        lesson.mimeType = "application/x-norletor-notebook";
        lesson.appPackage = "com.norletor.notebookplayer";
        lesson.name = name;
        lesson.uri = uri;
        return lesson;
    }

    /** A browser page another program reports, starred on Home: a web app. */
    static void starBrowserPage(MainActivity activity, String name, String url) throws Exception {
        // Built like a notebook entry but with the browser's mime type and package.
        ShortcutEntry page = new ShortcutEntry();
        page.shortcutType = HomeScreenContract.ShortcutType.ST_SHORTCUT;
        page.mimeType = "org.chromium.chrome/recent";
        page.appPackage = "org.chromium.chrome";
        page.name = name;
        page.uri = url;
        IHomeScreenAPI api = ClientAPIFactory.getHomeScreenAPI(RuntimeEnvironment.getApplication());
        assertNotNull(onBinderThread(() -> api.insert(page, Where.RECENT)));
        settle();
        // The star is tapped on Home once the page shows in Recent.
        HomeScreenTest.tap(activity, HomeScreenTest.tile(activity.getWindow().getDecorView(), name, false).findViewById(R.id.favoriteIcon), 0.5f);
        Thread.sleep(300);
        settle();
    }

    @Test
    public void aBrowserPageStarredOnHomeBecomesAWebAppThatOpensFromAppsAndFromHome() throws Exception {
        Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, home).setup().get();
        settle();
        starBrowserPage(activity, "Fractions lesson", "https://lessons.example.org/fractions");
        android.view.View root = activity.getWindow().getDecorView();
        // The starred page lists in Apps, and tapping it opens a view intent whose uri is the
        // page's site root, not the full page path.
        HomeScreenTest.clickNavItem(activity, R.id.def_navbar_apps);
        settle();
        assertTrue(texts(root).toString(), texts(root).contains("Fractions lesson"));
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // what the start launched
        }
        HomeScreenTest.tap(activity, HomeScreenTest.tile(root, "Fractions lesson", false), 0.3f);
        settle();
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://lessons.example.org/", String.valueOf(opened.getData()));

        // Tapping the star again in Apps, then Back to Home, leaves a Home tile of type WEBAPP
        // that opens the same root uri.
        HomeScreenTest.tap(activity, HomeScreenTest.tile(root, "Fractions lesson", false).findViewById(R.id.favoriteIcon), 0.5f);
        Thread.sleep(300);
        settle();
        activity.onBackPressed();
        Thread.sleep(300);
        settle();
        com.norletor.homescreen.tile.TileView webApp = HomeScreenTest.tile(root, "Fractions lesson", true);
        assertEquals(com.norletor.homescreen.tile.TileModel.TileType.WEBAPP, webApp.getPresenter().getTileType());
        HomeScreenTest.tap(activity, webApp, 0.3f);
        settle();
        assertEquals("https://lessons.example.org/",
                String.valueOf(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getData()));
    }

    @Test
    public void aLessonThePlayerReportsMissingLeavesRecent() throws Exception {
        Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)).setup();
        settle();
        // The uri ends in the lesson id that the broadcast below carries.
        ShortcutEntry lesson = notebook("Cloud lesson", "content://vnd.smart.notebookplayer.cs/L42");
        IHomeScreenAPI api = ClientAPIFactory.getHomeScreenAPI(RuntimeEnvironment.getApplication());
        assertNotNull(onBinderThread(() -> api.insert(lesson, Where.RECENT)));
        assertTrue(onBinderThread(() -> api.entryExists(Uri.parse(lesson.uri), Where.RECENT)));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("com.norletor.homescreen.permission.LESSON_MISSING"); // as the player holds it
        // The broadcast's lesson id matches the last segment of the entry's uri; half a second
        // later the entry is gone from Recent.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.norletor.notebookplayer.intent.action.LESSON_MISSING")
                .putExtra("com.norletor.notebookplayer.intent.extra.LESSON_ID", "L42"));
        Thread.sleep(500);
        settle();
        assertFalse(onBinderThread(() -> api.entryExists(Uri.parse(lesson.uri), Where.RECENT)));
    }

    @Test
    public void aNewWhiteboardFileTheWhiteboardAppAnnouncesGoesIntoRecent() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)).setup().get();
        settle();
        // The broadcast carries an entry id, a name, a source package and a path; Home then shows
        // a tile with that name.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.norletor.homescreen.NEW_KAPP_FILE")
                .putExtra("EntryId", 7L).putExtra("Name", "Brainstorm")
                .putExtra("AppSource", "com.norletor.enw.kapp.whiteboard").putExtra("Path", "/sdcard/Brainstorm.wbd"));
        Thread.sleep(500);
        settle();
        assertTrue(texts(activity.getWindow().getDecorView()).contains("Brainstorm"));
    }

    /**
     * What another program adds keeps the picture it hands over, or one at a uri it may read
     * itself; a uri it may not read, or a browser page's own picture, leaves the tile without one.
     */
    @Test
    public void aPreviewIsTheGivenPictureOrOneAtAUriTheCallerMayReadAndNoneOtherwise() throws Exception {
        android.content.Context app = RuntimeEnvironment.getApplication();
        // Previews are checked in the database directly: the shortcut found by uri, then its
        // preview row by the shortcut's id.
        AppDatabase db = AppDatabase.getAppDatabase(app);
        IHomeScreenAPI api = ClientAPIFactory.getHomeScreenAPI(app);
        // The picture sits in the app's private files folder.
        java.io.File picture = new java.io.File(app.getFilesDir(), "private.png");
        java.nio.file.Files.write(picture.toPath(), new byte[]{1, 2, 3});
        android.graphics.Bitmap drawn = android.graphics.Bitmap.createBitmap(4, 4, android.graphics.Bitmap.Config.ARGB_8888);
        ShortcutEntry given = notebook("Given", "content://vnd.smart.notebookplayer.local/sdcard/Given.notebook");
        given.previewBitmap = drawn;
        ShortcutEntry own = notebook("Own", "content://vnd.smart.notebookplayer.local/sdcard/Own.notebook");
        own.previewUri = Uri.fromFile(picture).toString();
        ShortcutEntry foreign = notebook("Foreign", "content://vnd.smart.notebookplayer.local/sdcard/Foreign.notebook");
        // foreign points at the same picture but is inserted under another calling uid.
        foreign.previewUri = own.previewUri;
        // A browser page that hands over a bitmap, which must not be kept.
        ShortcutEntry page = notebook("Page", "https://example.org/");
        page.mimeType = "org.chromium.chrome/recent";
        page.previewBitmap = drawn;

        for (ShortcutEntry entry : java.util.List.of(given, own, page)) {
            assertNotNull(onBinderThread(() -> api.insert(entry, Where.RECENT)));
        }
        // The calling uid is set to one the app does not run as, so foreign's caller counts as
        // another program; reset restores it before the reads.
        org.robolectric.shadows.ShadowBinder.setCallingUid(android.os.Process.myUid() + 1);
        assertNotNull(onBinderThread(() -> api.insert(foreign, Where.RECENT)));
        org.robolectric.shadows.ShadowBinder.reset();

        java.util.List<Boolean> previews = new java.util.ArrayList<>();
        for (ShortcutEntry entry : java.util.List.of(given, own, foreign, page)) {
            previews.add(onBinderThread(() -> db.previewDao().getPreviewById(db.shortcutDao().getWithUri(entry.uri).id) != null));
        }
        // Given and own keep a preview; foreign and page do not.
        assertEquals(java.util.List.of(true, true, false, false), previews);
    }

    /**
     * The settings app's save location for new whiteboards: an account without an entitlement
     * saves to the board, and the cloud place it had chosen comes back once it subscribes.
     */
    @Test
    public void aChosenCloudSaveLocationFallsBackToTheBoardWithoutAnEntitlementAndReturnsWithASubscription() throws Exception {
        StartApp app = (StartApp) RuntimeEnvironment.getApplication();
        org.robolectric.shadows.ShadowProcess.setUid(10 * 100000 + 10050); // a signed-in user's process
        app.userService.setEntitlement(com.norletor.userservice.EntitlementType.NONE, null);
        // The secure setting names the cloud place as the chosen save location.
        android.provider.Settings.Secure.putString(app.getContentResolver(), "whiteboardDefaultPath", "SLS Files");
        Uri settings = Uri.parse("content://com.norletor.homescreen.settings.fileslibrary");
        // The provider is created for the settings authority so the resolver's queries reach it.
        Robolectric.buildContentProvider(com.norletor.homescreen.settings.FilesLibrarySettingsProvider.class).create(settings.getAuthority());
        // Without an entitlement the reported value falls back to the board.
        awaitSaveLocation(settings, "Board files");

        app.userService.setEntitlement(com.norletor.userservice.EntitlementType.SUBSCRIPTION, "2099-01-01T00:00:00.000Z");
        awaitSaveLocation(settings, "SLS Files");
    }

    /** The settings app shows the save location's options, each time asking for the entitlement again, until the value is the one expected. */
    private static void awaitSaveLocation(Uri settings, String expected) throws Exception {
        android.content.ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        String value = null;
        // Up to five rounds: querying the options uri asks for the entitlement again, the real
        // sleep lets it arrive, then the value column is read; the loop stops once it matches, and
        // the assertion fails if five rounds were not enough.
        for (int i = 0; i < 5 && !expected.equals(value); i++) {
            resolver.query(com.norletor.settingsprovider.SettingsProviderContract.fieldOptionsUri(settings, null, "whiteboardDefaultPath"), null, null, null, null).close();
            Thread.sleep(2500); // the entitlement is fetched again two seconds after the last ask
            settle();
            try (android.database.Cursor field = resolver.query(com.norletor.settingsprovider.SettingsProviderContract.fieldUri(settings, "whiteboardDefaultPath"), null, null, null, null)) {
                field.moveToFirst();
                value = field.getString(field.getColumnIndex("value"));
            }
        }
        assertEquals(expected, value);
    }
}
