/*
 * Drives the started app under Robolectric through system events and checks how the home screen
 * reacts. The events are an ordered CLEANUP broadcast, the start of its background service, a
 * sign-back-in followed by the owner's return, the new-changes screen, a time-zone change, the
 * usage survey alarm and the start's preview cleaner. Most tests first build MainActivity with a
 * HOME intent, then call HomeScreenTest.settle so queued work finishes before they assert. Started
 * activities and services are read from the application's shadow queues, so earlier entries have
 * to be drained before the one under test is picked.
 */
package com.norletor.homescreen;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.norletor.homescreen.home.HomeFragment;
import com.norletor.homescreen.provider.database.DatabaseInitializer;
import com.norletor.homescreen.services.internal.HomeScreenService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

import static com.norletor.homescreen.HomeScreenTest.installApp;
import static com.norletor.homescreen.HomeScreenTest.section;
import static com.norletor.homescreen.HomeScreenTest.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The board's cleanup app sends its ordered CLEANUP broadcast: Recent empties, the recent apps
 * stop, the receiver adds its line to the result log and the home screen goes back to Home.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartApp.class, qualifiers = "w1920dp-h1080dp-land-mdpi")
public class CleanupTest {
    @Test
    public void cleanupBroadcastClearsRecentStopsAppsAndShowsHome() throws Exception {
        // Registers the package first, so the recent entry added below belongs to an installed app
        // that the cleanup can then be seen stopping.
        installApp("com.example.maps");
        Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, home).setup().get();
        // Lets the start's database work finish, so the recent entry written next lands in an
        // initialised Recent section.
        settle();
        HomeScreenApp.getInstance().getDatabaseWriter().addNativeAppWhenRecent("Maps", "com.example.maps");
        settle();
        // Precondition: exactly one recent entry exists, so the empty list asserted after the
        // broadcast shows the cleanup removed it.
        assertEquals(1, section(DatabaseInitializer.RECENT_SECTION_ID).size());
        // Leaves Home for Files; the final HomeFragment check can then only pass if the cleanup
        // navigated back.
        HomeScreenTest.clickNavItem(activity, R.id.def_navbar_files);

        // A one-slot array, because the anonymous receiver can only write through an effectively
        // final local.
        String[] log = new String[1];
        Bundle start = new Bundle();
        // Seeds the result extras with a prefix; each receiver in the ordered chain may append to
        // this string, and the final receiver reads what has built up.
        start.putString("RESULT_LOG_EXTRAS_KEY", "cleanup: ");
        // The receiver passed here runs last, after every registered receiver, starting from
        // result code RESULT_OK (-1) and the seeded extras; that is why the expected log carries
        // resultCode -1.
        RuntimeEnvironment.getApplication().sendOrderedBroadcast(
                new Intent("com.norletor.intent.action.CLEANUP"), null, new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        // getResultExtras(true) creates an empty bundle if none was left, so a
                        // broken chain yields a null log and a failed equality rather than an
                        // exception.
                        log[0] = getResultExtras(true).getString("RESULT_LOG_EXTRAS_KEY");
                    }
                }, null, Activity.RESULT_OK, null, start);
        // The second settle runs anything queued while the first one ran, before the assertions
        // read the results.
        settle();
        settle();

        assertEquals(List.of(), section(DatabaseInitializer.RECENT_SECTION_ID));
        // appsManager on StartApp records the packages the app asked to stop, so this checks that
        // com.example.maps was among them.
        assertTrue(((StartApp) RuntimeEnvironment.getApplication()).appsManager.stopped.contains("com.example.maps"));
        // Trace: the seed "cleanup: " gets "com.norletor.homescreen receiver (resultCode: -1) -> "
        // appended by the app's receiver, where -1 is the RESULT_OK seeded above.
        assertEquals("cleanup: com.norletor.homescreen receiver (resultCode: -1) -> ", log[0]);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof HomeFragment);
    }

    @Test
    public void homeStartsItsBackgroundServiceWhichRunsUntilStopped() throws Exception {
        Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
        Robolectric.buildActivity(MainActivity.class, home).setup();
        // Skips queued starts until the HomeScreenService one; the loop depends on the home start
        // having started it, since a null from getNextStartedService would throw on getComponent.
        Intent started;
        do { // the bound stand-ins are listed too
            started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (!HomeScreenService.class.getName().equals(started.getComponent().getClassName()));

        // Creates the service from the captured intent and runs one start command with startId 1,
        // so the static instance handle is set as in a real start.
        org.robolectric.android.controller.ServiceController<HomeScreenService> service =
                Robolectric.buildService(HomeScreenService.class, started).create().startCommand(0, 1);
        assertEquals(service.get(), HomeScreenService.sHomeScreenService);
        // Destroying the service is expected to clear the static handle, so nothing keeps pointing
        // at a dead service.
        service.destroy();
        assertEquals(null, HomeScreenService.sHomeScreenService);
    }

    @Test
    public void afterSignBackInTheOwnersReturnOpensSignInInsteadOfHome() throws Exception {
        Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)).setup();
        settle();
        // Drains everything the start launched, so the next getNextStartedActivity returns only
        // what the broadcasts below cause.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // what the start launched
        }
        // ACTION_USER_FOREGROUND with user handle 0 announces that the device owner, Android's
        // user 0, is in front again.
        Intent ownerBack = new Intent(Intent.ACTION_USER_FOREGROUND).putExtra("android.intent.extra.user_handle", 0);
        // SIGN_BACK_IN is sent before the owner's return; that first return is then expected to
        // launch the sign-in package instead of Home.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("norletor.intent.action.SIGN_BACK_IN"));
        RuntimeEnvironment.getApplication().sendBroadcast(ownerBack);
        // Runs five seconds of main-looper time, so work the receivers posted with a delay
        // executes before the check.
        org.robolectric.shadows.ShadowLooper.idleMainLooper(5, java.util.concurrent.TimeUnit.SECONDS);
        Intent signIn = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.norletor.smartsignin", signIn.getComponent().getPackageName());

        // A second return without a fresh SIGN_BACK_IN opens MainActivity, showing the sign-in
        // redirect applies to one return only.
        RuntimeEnvironment.getApplication().sendBroadcast(ownerBack);
        org.robolectric.shadows.ShadowLooper.idleMainLooper(5, java.util.concurrent.TimeUnit.SECONDS);
        Intent home = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
    }

    @Test
    public void newChangesShowOnceAndAgainWhenTheirAppAsks() throws Exception {
        ComponentName newChanges = new ComponentName(NewChangesStarter.NEW_CHANGES_PACKAGE, NewChangesStarter.NEW_CHANGES_ACTIVITY);
        // Registers the new-changes activity with the package manager, so its component resolves
        // when the home screen starts it.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(newChanges);
        org.robolectric.android.controller.ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)).setup();
        settle();
        assertTrue(startedActivities().contains(newChanges));
        // A pause and resume with no request in between must not start it again: the screen shows
        // once.
        home.pause().resume();
        assertFalse(startedActivities().contains(newChanges));

        // An explicit broadcast to NewChangesStarter is the request to show the changes again; the
        // next resume is then expected to start the screen.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent().setComponent(
                new ComponentName(RuntimeEnvironment.getApplication(), NewChangesStarter.class)));
        settle();
        home.pause().resume();
        assertTrue(startedActivities().contains(newChanges));
    }

    /**
     * Drains the whole started-activity queue, so each call sees only activities started since the
     * previous call.
     */
    private static List<ComponentName> startedActivities() {
        List<ComponentName> started = new java.util.ArrayList<>();
        for (Intent intent; (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            started.add(intent.getComponent());
        }
        return started;
    }

    @Test
    public void aNewNotebookIsNamedInTheBoardsTimeZoneOnceItChanges() throws Exception {
        java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone("UTC"));
        // The first name is made under UTC, so only the broadcast below can explain a later name
        // in another zone.
        newWhiteboardName(); // names made so far use UTC
        java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone("GMT+05:00"));
        // Tells the app the zone changed; names made after it are expected in GMT+05:00.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_TIMEZONE_CHANGED));
        settle();
        String name = newWhiteboardName();
        java.text.SimpleDateFormat hour = new java.text.SimpleDateFormat("hh"); // as the names give it, on a 12-hour clock
        hour.setTimeZone(java.util.TimeZone.getTimeZone("GMT+05:00"));
        // The JVM-wide default goes back to UTC before the assertion, so a failing assert cannot
        // leave the changed zone for later tests.
        java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone("UTC"));
        // Example: at 10:30 UTC the board's time in GMT+05:00 is 15:30, formatted "03" on the
        // 12-hour clock, so the name must contain " 03-".
        assertTrue(name, name.contains(" " + hour.format(new java.util.Date()) + "-"));
    }

    private static String newWhiteboardName() {
        // System.nanoTime gives each call its own fresh folder, so every new notebook is created
        // in an empty folder.
        java.io.File folder = new java.io.File(RuntimeEnvironment.getApplication().getFilesDir(), "new" + System.nanoTime());
        folder.mkdirs();
        // The callback passed to createLocalFile does nothing and returns Kotlin's Unit;
        // blockingGet waits for the created file's descriptor.
        return com.norletor.homescreen.files.SharedFileManager.getInstance(RuntimeEnvironment.getApplication())
                .createLocalFile(folder.getPath(), com.norletor.filemanager.NotebookType.WHITEBOARD, path -> kotlin.Unit.INSTANCE)
                .blockingGet().getDisplayName();
    }

    @Test
    public void whenUsageIsSharedTheSurveyAlarmLeadsToANotificationAtTheNextUserActivity() throws Exception {
        StartApp app = (StartApp) RuntimeEnvironment.getApplication();
        // Usage sharing is switched on before the start, since the survey alarm is expected only
        // when it is enabled.
        com.norletor.commonframework.provider.AdvancedSettings.setShareDataUsageEnabled(app, true);
        Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)).setup();
        settle();
        // The alarm is found by its repeat interval rather than by its intent.
        org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm survey =
                repeatingAlarm(com.norletor.homescreen.vocSurvey.VoCSurveyManager.STANDARD_VOC_SURVEY_NOTIFICATION_INTERVAL); // every 90 days

        // Fires the alarm's PendingIntent directly instead of moving the clock forward by the
        // interval.
        survey.operation.send();
        settle();
        android.app.NotificationManager notifications = app.getSystemService(android.app.NotificationManager.class);
        // The alarm alone posts nothing; the notification waits for the next reported user
        // activity.
        assertEquals(0, shadowOf(notifications).size());
        app.updateService.reportUserActivity();
        settle();
        assertEquals(1, shadowOf(notifications).size());
    }

    /** The alarm set to repeat at this interval. */
    static org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm repeatingAlarm(long intervalMs) {
        // Matches on getIntervalMs only; findFirst().get() throws NoSuchElementException when no
        // alarm repeats at that interval, which fails the calling test.
        android.app.AlarmManager alarms = RuntimeEnvironment.getApplication().getSystemService(android.app.AlarmManager.class);
        return shadowOf(alarms).getScheduledAlarms().stream()
                .filter(alarm -> alarm.getIntervalMs() == intervalMs).findFirst().get();
    }

    @Test
    public void aStartDeletesCloudPreviewsFirstSeenOverThirtyDaysAgoAndKeepsNewerOnes() throws Exception {
        com.norletor.homescreen.utils.HomeScreenPreferences preferences =
                com.norletor.homescreen.utils.HomeScreenPreferences.getInstance(RuntimeEnvironment.getApplication());
        // Polls for up to 3 s (30 × 100 ms) until the start has recorded its own check time, so
        // that check is not still running during the setup below.
        for (int i = 0; i < 30 && preferences.getLastCsPreviewFileCheckTime().isEmpty(); i++) {
            Thread.sleep(100); // this start's own first check
        }
        Thread.sleep(300);
        java.io.File folder = com.norletor.homescreen.utils.PreviewManager.getCsPreviewFolder();
        java.io.File old = new java.io.File(folder, "old-id_previewUrl");
        java.io.File recent = new java.io.File(folder, "new-id_previewUrl");
        // Each file name joins a preview id with "_previewUrl", matching the ids inserted into the
        // database below.
        java.nio.file.Files.write(old.toPath(), new byte[]{1});
        java.nio.file.Files.write(recent.toPath(), new byte[]{1});
        // The L suffix makes day a long, so 31 × day (2,678,400,000) stays in long arithmetic and
        // cannot overflow int.
        long day = 24 * 60 * 60 * 1000L;
        long now = System.currentTimeMillis();
        ProviderTest.onBinderThread(() -> { // Room wants the main thread left alone
            com.norletor.homescreen.provider.database.CsPreviewInfoDao previews =
                    com.norletor.homescreen.provider.database.CsDatabase.getCsDatabase().csPreviewInfoDao();
            // "old-id" was first seen 31 days ago, over the thirty-day limit; "new-id" one day
            // ago, under it.
            previews.insert(new com.norletor.homescreen.provider.database.CsPreviewInfo("old-id", now - 31 * day));
            previews.insert(new com.norletor.homescreen.provider.database.CsPreviewInfo("new-id", now - day));
            return null;
        });
        // The last check is set 31 days back, so the cleaner scheduled next finds a check due.
        preferences.setLastCsPreviewFileCheckTime(com.norletor.userserviceclient.Utils.dateToUtcString(new java.util.Date(now - 31 * day)));

        // the next start schedules the cleaner as HomeScreenApp.onCreate does
        com.norletor.homescreen.upater.CsCachedFileCleaner.scheduleCsFileCleaner(preferences,
                new com.norletor.homescreen.upater.CsPreviewUpdater(RuntimeEnvironment.getApplication()));
        // Polls for up to 3 s, because the deletion happens off the test thread.
        for (int i = 0; i < 30 && old.exists(); i++) {
            Thread.sleep(100);
        }
        assertFalse(old.exists());
        assertTrue(recent.exists());
    }
}
