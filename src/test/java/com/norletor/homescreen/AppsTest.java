/*
 * Robolectric tests of the Apps library, reached through the navigation bar. installApp registers
 * packages for the library to list. The tests cover ordering and hiding, launching, multi-select
 * deletion with its undo delay, web-app editing, the daily sync alarm, favouriting, and the
 * allow-app-store setting read through its content URI. openApps is shared with AppStoreTest.
 */
package com.norletor.homescreen;

import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

import static com.norletor.homescreen.HomeScreenTest.installApp;
import static com.norletor.homescreen.HomeScreenTest.settle;
import static com.norletor.homescreen.HomeScreenTest.texts;
import static com.norletor.homescreen.HomeScreenTest.tile;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Apps library: the board apps that the apps manager reports, less the hidden ones.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartApp.class, qualifiers = "w1920dp-h1080dp-land-mdpi")
public class AppsTest {
    @Test
    public void boardAppsShowWithoutHiddenOnesAndATileLaunchesItsApp() throws Exception {
        installApp("com.example.maps");
        installApp("com.example.atlas");
        installApp("com.norletor.smartsystemui");
        MainActivity activity = openApps();
        View root = activity.getWindow().getDecorView();
        List<String> shown = texts(root);
        // Both apps must show, with atlas placed before maps, so the list is in alphabetical label
        // order.
        assertTrue(shown.toString(), shown.indexOf("atlas") >= 0 && shown.indexOf("atlas") < shown.indexOf("maps"));
        // This package is installed but must never appear in the library.
        assertFalse(shown.contains("smartsystemui"));

        // Drains the activities recorded during startup, so the next one read is the one the tap
        // launched.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // what the start launched
        }
        HomeScreenTest.tap(activity, tile(root, "maps", false), 0.3f);
        settle();
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.example.maps", opened.getComponent().getPackageName());
    }

    @Test
    public void selectingAllAppsTurnsSelectAllOffAndDeletingAnAppAsksThenUninstallsItWhenTheUndoToastEnds() throws Exception {
        installApp("com.example.maps");
        installApp("com.example.atlas");
        MainActivity activity = openApps();
        View root = activity.getWindow().getDecorView();
        // A long press on the thumbnail starts selection mode.
        tile(root, "maps", false).findViewById(R.id.thumbnail_container).performLongClick();
        settle();
        activity.findViewById(R.id.apps_selectall_button).performClick();
        settle();
        // With every app selected, select-all has nothing left to do and is disabled.
        assertFalse(activity.findViewById(R.id.apps_selectall_button).isEnabled());
        activity.findViewById(R.id.apps_deselect_button).performClick();
        settle();
        // After deselecting, a single tap selects only maps for deletion.
        HomeScreenTest.tap(activity, tile(root, "maps", false), 0.3f);
        settle();
        activity.findViewById(R.id.apps_delete_button).performClick();
        settle();
        android.app.Dialog confirm = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(texts(confirm.getWindow().getDecorView()).contains("Delete?"));
        confirm.findViewById(R.id.commondialogs_positive_button).performClick();
        settle();
        // The tile disappears and the undo message shows at once, but the uninstall is not yet
        // requested.
        assertTrue(texts(root).toString(), texts(root).contains("maps deleted.") && !texts(root).contains("maps"));
        assertFalse(((StartApp) RuntimeEnvironment.getApplication()).appsManager.deleted.contains("com.example.maps"));
        // Running the main looper six seconds ahead lets the undo message expire. Only then is the
        // uninstall sent to the apps manager.
        org.robolectric.shadows.ShadowLooper.idleMainLooper(6, java.util.concurrent.TimeUnit.SECONDS);
        settle();
        assertTrue(((StartApp) RuntimeEnvironment.getApplication()).appsManager.deleted.contains("com.example.maps"));
    }

    @Test
    public void aWebAppsNameAndUrlAreEditedAndANameInUseIsRefused() throws Exception {
        installApp("com.example.atlas");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)).setup().get();
        settle();
        // Adds a web app named "Maps lesson" so that it can be edited from the library.
        ProviderTest.starBrowserPage(activity, "Maps lesson", "https://maps.example.org/lesson");
        HomeScreenTest.clickNavItem(activity, R.id.def_navbar_apps);
        settle();
        View root = activity.getWindow().getDecorView();
        tile(root, "Maps lesson", false).findViewById(R.id.thumbnail_container).performLongClick();
        settle();

        tile(root, "Maps lesson", false).findViewById(R.id.editIcon).performClick();
        settle();
        ((android.widget.EditText) activity.findViewById(R.id.editText1)).setText("atlas");
        activity.findViewById(R.id.commondialogs_positive_button).performClick();
        settle();
        assertTrue(texts(root).toString(), texts(root).contains("An app with this name already exists."));

        ((android.widget.EditText) activity.findViewById(R.id.editText1)).setText("World maps");
        ((android.widget.EditText) activity.findViewById(R.id.editText2)).setText("https://maps.example.org/world");
        activity.findViewById(R.id.commondialogs_positive_button).performClick();
        // The rename is written off the main thread; the pause lets it finish before the library
        // is read.
        Thread.sleep(300);
        settle();
        assertTrue(texts(root).toString(), texts(root).contains("World maps") && !texts(root).contains("Maps lesson"));
        assertEquals("https://maps.example.org/world", tile(root, "World maps", false).getPresenter().getContentUri());
    }

    @Test
    public void theDailyWebAppSyncAlarmStartsTheUpdateService() throws Exception {
        Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)).setup();
        settle();
        // Finds the repeating alarm whose interval is one day: 24 × 60 × 60 × 1000 = 86,400,000
        // ms.
        org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm daily = CleanupTest.repeatingAlarm(24 * 60 * 60 * 1000L);
        // Drains the services started at launch, so the next one read comes from the alarm.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService() != null) {
            // what the start started
        }
        // Fires the alarm's PendingIntent as the alarm manager would.
        daily.operation.send();
        settle();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(com.norletor.homescreen.apps.csupdate.UpdateService.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void anAppStarredInTheLibraryBecomesAHomeFavourite() throws Exception {
        installApp("com.example.maps");
        MainActivity activity = openApps();
        View root = activity.getWindow().getDecorView();
        tile(root, "maps", false).findViewById(R.id.thumbnail_container).performLongClick();
        settle();
        HomeScreenTest.tap(activity, tile(root, "maps", false).findViewById(R.id.favoriteIcon), 0.5f);
        Thread.sleep(300);
        settle();
        // The first back press ends editing; the second leaves the library for the home view,
        // where the favourites section shows.
        activity.onBackPressed(); // ends editing
        settle();
        activity.onBackPressed();
        settle();
        assertTrue(texts(root).toString(), tile(root, "maps", true) != null && texts(root).contains("Favorites"));
    }

    @Test
    public void theAllowAppStoreSettingDefaultsOnIsWrittenThroughTheSettingsContractAndShowAllAppsForcesItOn() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)).setup().get();
        // The setting's URI is built from the installed-apps settings authority and the field id.
        android.net.Uri field = com.norletor.settingsprovider.SettingsProviderContract.fieldUri(
                android.net.Uri.parse("content://com.norletor.homescreen.settings.installedapps"),
                com.norletor.homescreen.settings.InstalledAppsSettingsProvider.FIELD_ID_IA_ALLOW_APP_STORE);
        // The setting is on before anything writes it; values are read back as strings.
        assertEquals("true", fieldValue(activity, field));
        android.content.ContentValues off = new android.content.ContentValues(); // as the settings app sets it
        off.put("value", false);
        // Writing through the contract's update must report exactly one row changed.
        assertEquals(1, activity.getContentResolver().update(field, off, null, null));
        assertEquals("false", fieldValue(activity, field));
        // Turning on show-all-apps switches the app-store setting back on, even though it was just
        // written off.
        com.norletor.commonframework.provider.AdvancedSettings.setShowAllAppsInLibrary(activity, true);
        assertEquals("true", fieldValue(activity, field));
    }

    private static String fieldValue(MainActivity activity, android.net.Uri field) {
        try (android.database.Cursor value = activity.getContentResolver().query(field, null, null, null, null)) {
            // Reads the first row's "value" column as text, so a boolean comes back as "true" or
            // "false".
            value.moveToFirst();
            return value.getString(value.getColumnIndex("value"));
        }
    }

    /** Starts the home screen and opens the Apps library from the navigation bar. */
    static MainActivity openApps() throws Exception {
        // Launched as the HOME activity, the same way the board starts the home screen.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)).setup().get();
        settle();
        HomeScreenTest.clickNavItem(activity, R.id.def_navbar_apps);
        settle();
        return activity;
    }
}
