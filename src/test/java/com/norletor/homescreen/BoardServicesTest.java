/*
 * Robolectric tests of how the running home screen reacts to the board's broadcasts and services.
 * Before each test, startHome builds the home activity, settles, and runs the services it started.
 * StartApp's fields (ioControl, lockScreenStatus, fileTransfer, wallpapers) drive and record the
 * board side. prompt looks for the USB prompt among the window manager's views, and plugStick
 * registers a removable volume and broadcasts that it has been mounted.
 */
package com.norletor.homescreen;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.os.Process;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.view.View;
import android.view.WindowManager;

import com.norletor.homescreen.provider.database.DatabaseInitializer;
import com.norletor.homescreen.ui.commonviews.UsbView;
import com.norletor.wallpapers.api.WallpaperUris;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.StorageVolumeBuilder;

import java.io.File;
import java.time.Duration;
import java.util.List;

import static com.norletor.homescreen.HomeScreenTest.settle;
import static com.norletor.homescreen.HomeScreenTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the board's own programs and devices set off in the running home screen: a USB stick, the
 * lock screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartApp.class, qualifiers = "w1920dp-h1080dp-land-mdpi")
public class BoardServicesTest {
    private StartApp app;
    /**
     * The controller is kept so that tests can deliver new intents to the same running activity.
     */
    private ActivityController<MainActivity> home;

    @Before
    public void startHome() throws Exception {
        app = (StartApp) RuntimeEnvironment.getApplication();
        home = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)).setup();
        settle();
        // Runs the services started during setup, so their receivers and listeners are in place
        // before a test sends anything.
        app.runStartedServices();
    }

    private UsbView prompt() {
        // The USB prompt is added through the window manager rather than the activity, so it is
        // searched for there. Only a view that is shown counts, and the method returns null if
        // none is.
        ShadowWindowManagerImpl windows = Shadow.extract(app.getSystemService(WindowManager.class));
        for (View view : windows.getViews()) {
            if (view instanceof UsbView && view.isShown()) return (UsbView) view;
        }
        return null;
    }

    /** A USB stick holding Quiz.notebook is plugged in. */
    private File plugStick() throws Exception {
        File stick = new File(app.getCacheDir(), "stick");
        // Creating the parent directory first lets createNewFile succeed on a fresh cache.
        new File(stick, "Quiz.notebook").getParentFile().mkdirs();
        new File(stick, "Quiz.notebook").createNewFile();
        // Removable and not emulated, so the volume is taken as an external stick; its description
        // is what the prompt shows.
        StorageVolume volume = new StorageVolumeBuilder("stick", stick, "Lesson stick", Process.myUserHandle(),
                Environment.MEDIA_MOUNTED).setIsRemovable(true).setIsEmulated(false).build();
        shadowOf(app.getSystemService(StorageManager.class)).addStorageVolume(volume);
        // The broadcast's storage-path must match the volume's directory for the home screen to
        // find the volume.
        app.sendBroadcast(new Intent("com.norletor.intent.USB_STORAGE_MOUNTED").putExtra("storage-path", stick.getPath()));
        settle();
        return stick;
    }

    @Test
    public void usbStickPromptsThenSwitchShowsItsFilesAndRemovalDropsItsRecentFiles() throws Exception {
        File stick = plugStick();

        UsbView prompt = prompt();
        // The prompt's first text names the volume by its description.
        assertTrue(texts(prompt).toString(), texts(prompt).get(0).contains("Lesson stick"));
        // Accepting the prompt closes it and starts the home activity with SHOW_USB set.
        prompt.findViewById(R.id.fixButton).performClick();
        settle();
        assertEquals(null, prompt());
        Intent started = shadowOf(app).getNextStartedActivity();
        assertTrue(started.getBooleanExtra("SHOW_USB", false));
        // The shadow only records the start, so the intent is delivered to the running activity by
        // hand.
        home.newIntent(started);
        settle();
        List<String> shown = texts(home.get().findViewById(R.id.files_layout));
        assertTrue(shown.toString(), shown.contains("Quiz"));
        int recent = HomeScreenTest.section(DatabaseInitializer.RECENT_SECTION_ID).size();
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        HomeScreenTest.tap(home.get(), HomeScreenTest.tile(home.get().getWindow().getDecorView(), "Quiz.notebook", false), 0.3f);
        settle();
        // Opening the stick's file adds exactly one entry to the Recent section.
        assertEquals(recent + 1, HomeScreenTest.section(DatabaseInitializer.RECENT_SECTION_ID).size());

        // Mounting the same stick again shows the prompt again.
        app.sendBroadcast(new Intent("com.norletor.intent.USB_STORAGE_MOUNTED").putExtra("storage-path", stick.getPath()));
        settle();
        assertTrue(prompt() != null);
        app.sendBroadcast(new Intent("com.norletor.intent.USB_STORAGE_UNMOUNTED").putExtra("storage-path", stick.getPath()));
        settle();
        assertEquals(null, prompt());
        // Unmounting closes the prompt and drops the stick's file from Recent, back to the earlier
        // count.
        assertEquals(recent, HomeScreenTest.section(DatabaseInitializer.RECENT_SECTION_ID).size());
    }

    /** A Phantom Train board (an iQH811 of the PHT subfamily), as its system properties tell it. */
    @Implements(className = "android.os.SystemProperties", isInAndroidSdk = false)
    public static class PhantomTrainProperties extends ShadowSystemProperties {
        @Implementation
        protected static String native_get(String key, String def) {
            // Only these two keys are answered here; every other key falls through to the normal
            // shadow.
            if (key.equals("ro.product.model")) return "iQH811";
            return key.equals("ro.sys.panel.subfamily") ? "PHT" : ShadowSystemProperties.native_get(key, def);
        }
    }

    /** Its own package list gives the test its own sandbox, where Build and SMARTBuild read the model afresh. */
    @Test
    @Config(shadows = PhantomTrainProperties.class, instrumentedPackages = "com.norletor.phantomtrain")
    public void onAPhantomTrainAStickPluggedInWhileTouchIsOffPromptsOnceTouchIsBack() throws Exception {
        // Confirms that the shadowed properties took effect before anything depends on them.
        assertTrue(android.os.SMARTBuild.isPhantomTrain());
        String touch = "com.norletor.intent.TOUCH_AVAILABILITY";
        app.sendBroadcast(new Intent(touch).putExtra("com.norletor.intent.TOUCH_STATUS", false));
        plugStick();
        // While touch is reported unavailable, a plugged stick shows no prompt.
        assertEquals(null, prompt());
        app.sendBroadcast(new Intent(touch).putExtra("com.norletor.intent.TOUCH_STATUS", true));
        settle();
        // The held-back prompt appears once touch is reported available again.
        assertTrue(prompt() != null);
    }

    /** A board with none of the other programs but its input filter: no services, providers or bound services. */
    public static class BoardWithoutOtherPrograms extends StartApp {
        @Override
        protected void addStandIns() {
            // Registers only the input filter, and null under every name in PLATFORM_SERVICES, so
            // each of those lookups finds nothing.
            addSystemService("SMARTInputFilter", inputFilter);
            for (String name : PLATFORM_SERVICES) addSystemService(name, null);
        }
    }

    @Test
    @Config(application = BoardWithoutOtherPrograms.class)
    public void withoutTheBoardsOtherProgramsHomeStillStartsAndItsServiceRuns() throws Exception {
        List<String> shown = texts(home.get().getWindow().getDecorView());
        // The core tiles still show with every other board service absent.
        assertTrue(shown.toString(), shown.containsAll(List.of("Whiteboard", "Browser", "Files", "Apps", "Clean up")));
        // The home screen's own service still started and set its static instance.
        assertTrue(com.norletor.homescreen.services.internal.HomeScreenService.sHomeScreenService != null);
    }

    @Test
    public void lockScreenTurnsThePickerOffAndUnlockRestoresWhatItWas() throws Exception {
        // The home button starts on, is turned off while locked, and comes back on unlock.
        assertTrue(app.ioControl.homeButton);
        app.lockScreenStatus.setLocked(true);
        settle();
        assertFalse(app.ioControl.homeButton);
        app.lockScreenStatus.setLocked(false);
        settle();
        assertTrue(app.ioControl.homeButton);

        // With the picker already disabled before locking, unlock must restore that off state
        // rather than turn it on.
        com.norletor.homescreen.smartboard.ChannelPickerManager.disablePicker(app);
        app.lockScreenStatus.setLocked(true);
        app.lockScreenStatus.setLocked(false);
        settle();
        assertFalse(app.ioControl.homeButton);
        // Re-enables the picker so that the application's state is as the test found it.
        com.norletor.homescreen.smartboard.ChannelPickerManager.enablePicker(app);
    }

    /** The time HDMI 1's tile was last written, once it differs from the one given (-1: none yet). */
    private static long dateModifiedOnceChanged(com.norletor.homescreen.provider.database.ShortcutDao shortcuts, long before) throws Exception {
        long now = before;
        // Polls every 100 ms, up to 100 times (about 10 s). With before = -1 and the tile not yet
        // stored, it keeps polling; if nothing changes, before is returned.
        for (int i = 0; i < 100 && now == before; i++) {
            Thread.sleep(100);
            com.norletor.homescreen.provider.database.Shortcut tile = ProviderTest.onBinderThread(() -> shortcuts.getWithUri("InputId:1"));
            now = tile == null ? -1 : tile.dateModified;
        }
        return now;
    }

    @Test
    public void aPreviewTheBoardReportsForAnInputIsFetchedFromTheScalerAndItsTileRefreshedWhenItArrives() throws Exception {
        // The preview is placed in the scaler directory that fileTransfer fetches from.
        File shot = new File(app.fileTransfer.scaler, "laptop.png");
        shot.getParentFile().mkdirs();
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(8, 8, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", shot);
        com.norletor.homescreen.provider.database.ShortcutDao shortcuts =
                com.norletor.homescreen.provider.database.AppDatabase.getAppDatabase(app).shortcutDao();
        long added = -1;
        // Holding this lock keeps the download waiting, so the first change seen is the tile being
        // added. After release, the download finishes and the tile is written again with a later
        // time.
        synchronized (app.fileTransfer) { // the download waits while the tile is added
            // Reports input 1 with a preview path; the tile for it is stored with uri "InputId:1".
            app.ioControl.reportInputStatus(1, 1, 1, "Laptop", "/data/filetransfer/laptop.png");
            added = dateModifiedOnceChanged(shortcuts, added);
            Thread.sleep(20);
        }
        assertTrue(dateModifiedOnceChanged(shortcuts, added) > added);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theBackgroundShowsThePictureTheWallpaperAppSetsAndIsSentToTheScaler() throws Exception {
        // The wallpaper chosen at startup was sent to the scaler exactly once.
        assertEquals(1, app.wallpapers.sentToScaler);
        // TYPE_INT_RGB stores no alpha, so 0xff0000 comes back drawn as opaque 0xffff0000.
        assertEquals(0xffff0000, shownAfterChoosing(0xff0000, "beach.png"));
        assertEquals(0xff0000ff, shownAfterChoosing(0x0000ff, "sky.png"));
    }

    /** The wallpaper app sets a picture of one colour; the colour the background then shows. */
    private int shownAfterChoosing(int rgb, String name) throws Exception {
        File image = new File(app.getCacheDir(), name);
        java.awt.image.BufferedImage picture = new java.awt.image.BufferedImage(8, 8, java.awt.image.BufferedImage.TYPE_INT_RGB);
        // Fills all 64 pixels, so any scaling or cropping still leaves the centre that colour.
        for (int x = 0; x < 8; x++) for (int y = 0; y < 8; y++) picture.setRGB(x, y, rgb);
        javax.imageio.ImageIO.write(picture, "png", image);
        android.content.ContentValues chosen = new android.content.ContentValues();
        chosen.put("original", Uri.fromFile(image).toString());
        // Writes the chosen picture under "original", as the wallpaper app does, to the
        // current-wallpaper URI.
        app.getContentResolver().update(WallpaperUris.CURRENT_WALLPAPER_URI, chosen, null, null);
        // Two rounds of settling and advancing the clock by a second let the loaded picture be
        // handed over and then finish fading in.
        for (int step = 0; step < 2; step++) { // Picasso hands on finished loads in timed batches, then fades them in
            settle();
            ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        }
        View background = home.get().findViewById(R.id.background_image);
        // Draws the background view into a bitmap of its own size and samples the centre pixel.
        Bitmap screen = Bitmap.createBitmap(background.getWidth(), background.getHeight(), Bitmap.Config.ARGB_8888);
        background.draw(new Canvas(screen));
        return screen.getPixel(screen.getWidth() / 2, screen.getHeight() / 2);
    }
}
