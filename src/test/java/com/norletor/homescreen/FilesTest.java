/*
 * Drives the home screen's Files library end to end under Robolectric, for a process under a
 * non-zero Android user with a subscription entitlement. Setup writes a PDF inside a folder and a
 * top-level notebook into the account's board folder, starts the main activity as the home target
 * and opens Files from the navigation bar, so every test starts on the board listing. Tests act
 * through taps, Back presses and drag events, then check the texts drawn under the Files layout,
 * files on disk, started intents and the app's content services server. Real sleeps give
 * background threads time, while settle and looper idling run posted main-thread work.
 */
package com.norletor.homescreen;

import android.app.Dialog;
import android.content.Intent;
import android.view.DragEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.norletor.homescreen.files.sorting.SortType;
import com.norletor.homescreen.files.sources.SourceType;
import com.norletor.homescreen.home.HomeFragment;
import com.norletor.homescreen.menu.DropDownItem;
import com.norletor.homescreen.provider.database.DatabaseInitializer;
import com.norletor.homescreen.tile.TileView;
import com.norletor.homescreen.utils.Constants;
import com.norletor.homescreen.utils.HomeScreenPreferences;
import com.norletor.standins.ContentServicesServer;
import com.norletor.userservice.EntitlementType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.time.Duration;
import java.util.List;

import static com.norletor.homescreen.HomeScreenTest.settle;
import static com.norletor.homescreen.HomeScreenTest.texts;
import static com.norletor.homescreen.HomeScreenTest.tile;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Files library of a signed-in user (a secondary Android user), whose board files are in the
 * board's own folder.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartApp.class, qualifiers = "w1920dp-h1080dp-land-mdpi")
public class FilesTest {
    /**
     * The account's board folder; setup fills it and tests read it back to check moves, deletes
     * and renames on disk.
     */
    private File board;
    /**
     * The running home activity from setup; every view lookup and Back press goes through it.
     */
    private MainActivity activity;

    @Before
    public void putFilesOnTheBoard() throws Exception {
        // Android takes the user from uid / 100000, so this uid puts the process under user 10
        // rather than user 0; it is set before the board folder path is read and before the
        // activity is built.
        ShadowProcess.setUid(10 * 100000 + 10050);
        ((StartApp) RuntimeEnvironment.getApplication()).userService.setEntitlement(EntitlementType.SUBSCRIPTION, "2099-01-01T00:00:00.000Z");
        board = new File(Constants.getSMARTAccountFilesDir());
        // write creates the missing Lessons folder, leaving the board with one folder and one
        // top-level notebook, the two entries most tests look for.
        write(new File(board, "Lessons/Math.pdf"));
        write(new File(board, "Plan.notebook"));
        Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
        // setup() takes the activity through create, start and resume, so Home is in place before
        // the Files entry is clicked.
        activity = Robolectric.buildActivity(MainActivity.class, home).setup().get();
        settle();
        // The click goes to the image inside the Files navigation entry; the settle after it lets
        // the Files listing load before any test runs.
        activity.findViewById(R.id.def_navbar_files).findViewById(R.id.navigation_button_image).performClick();
        settle();
    }

    /**
     * Creates parent folders first, then writes a short text body; the listings here only look at
     * names, so the content need not be a real PDF or notebook.
     */
    private static void write(File file) throws IOException {
        file.getParentFile().mkdirs();
        try (FileWriter writer = new FileWriter(file)) {
            writer.write("content");
        }
    }

    /**
     * File tiles draw names without their extension, so the file Plan.notebook is seen here as
     * "Plan".
     */
    private List<String> shown() {
        return texts(activity.findViewById(R.id.files_layout));
    }

    @Test
    public void boardFilesShowAFolderOpensAndBackGoesUpThenHome() throws Exception {
        // Before any tap the listing shows the source heading, the folder and the notebook.
        assertTrue(shown().toString(), shown().containsAll(List.of("Board files", "Lessons", "Plan")));

        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        // Opening the folder replaces the listing with its contents: Math shows and the top-level
        // Plan is gone.
        HomeScreenTest.tap(activity, tile(activity.getWindow().getDecorView(), "Lessons", false), 0.3f);
        settle();
        assertTrue(shown().toString(), shown().contains("Math"));
        assertFalse(shown().contains("Plan"));

        // The first Back goes up one folder level; the second leaves Files and returns to the home
        // fragment.
        activity.onBackPressed();
        settle();
        assertTrue(shown().toString(), shown().containsAll(List.of("Lessons", "Plan")));
        activity.onBackPressed();
        settle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof HomeFragment);
    }

    @Test
    public void sortByTypeGroupsAndAFileAddedOnTheBoardShowsUp() throws Exception {
        // Checks the sort control reads "Name" fully on screen before its drop list is opened.
        openWhereDrawn(R.id.dropdown_sort, R.id.dropdown_text, "Name", R.id.dropdown_sort);
        ListView list = activity.findViewById(R.id.drop_list);
        // Clicks each row whose item id matches the file-type sort; the loop does not stop at a
        // match, and if no row matches nothing is clicked.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((DropDownItem) list.getAdapter().getItem(i)).id == SortType.FILE_TYPE.ID) {
                list.performItemClick(null, i, i);
            }
        }
        settle();
        List<String> shown = shown();
        // Under file-type sorting the Lessons folder comes before the Plan notebook.
        assertTrue(shown.toString(), shown.indexOf("Lessons") < shown.indexOf("Plan"));
        assertFalse(shown.contains("L - P"));

        // A file written straight into the board folder must appear without reopening Files; the
        // real sleep lets the folder watcher report it before settle runs the refresh.
        write(new File(board, "Atlas.pdf"));
        Thread.sleep(1500);
        settle();
        assertTrue(shown().toString(), shown().contains("Atlas"));
    }

    @Test
    public void deleteInEditModeHidesTheFileAndDeletesItWhenTheUndoToastEnds() throws Exception {
        View root = activity.getWindow().getDecorView();
        // tile looks tiles up by full file name, while the listing texts carry the name without
        // extension.
        TileView plan = tile(root, "Plan.notebook", false);
        // The long click enters edit mode; the tap that follows selects the tile, after which the
        // delete button is shown and enabled.
        plan.findViewById(R.id.thumbnail_container).performLongClick();
        settle();
        HomeScreenTest.tap(activity, plan, 0.3f);
        settle();
        View delete = activity.findViewById(R.id.files_delete_button);
        assertTrue(delete.isShown() && delete.isEnabled());
        delete.performClick();
        settle();
        // Deleting hides the tile at once but keeps the file on disk while the undo toast is up.
        assertFalse(shown().toString(), shown().contains("Plan"));
        assertTrue(new File(board, "Plan.notebook").exists());

        // Six seconds of main-looper time let the toast run out, and only then is the file
        // removed; the rest of the board still lists.
        ShadowLooper.idleMainLooper(6, java.util.concurrent.TimeUnit.SECONDS);
        settle();
        assertFalse(new File(board, "Plan.notebook").exists());
        assertTrue(shown().toString(), shown().contains("Lessons"));
    }

    @Test
    public void newFolderIsNamedOnItsTileAgainAfterANameThatExistsOrAnEmptyName() throws Exception {
        View root = activity.getWindow().getDecorView();
        // Adding a folder gives a tile named "New folder" in label editing; the loop tries a name
        // that clashes with Lessons, a blank name, then a free name.
        activity.findViewById(R.id.button_add_new_folder).performClick();
        settle();
        String[] names = {"Lessons", " ", "Units"};
        String[] warnings = {"A folder with this name already exists.", "This folder name is not valid."};
        // After a rejected name the same tile stays in label editing, so it is found by "New
        // folder" again each round and Back submits the typed text; at i = 0 the clash warning and
        // at i = 1 the invalid-name warning must be drawn, and at i = 2 none is checked.
        for (int i = 0; i < names.length; i++) {
            TileView newFolder = tile(root, "New folder", false);
            assertTrue(newFolder.isEditingLabel() && !tile(root, "Plan.notebook", false).isEditingLabel());
            ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS); // the label's edit starts
            ((TextView) newFolder.findViewById(R.id.label)).setText(names[i]);
            activity.onBackPressed();
            settle();
            assertTrue(i == 2 || texts(root).contains(warnings[i]));
        }
        // After the third round the folder lists as Units and no tile is left editing its label.
        assertTrue(shown().toString(), shown().containsAll(List.of("Lessons", "Units")));
        List<TileView> tiles = new java.util.ArrayList<>();
        HomeScreenTest.collectTiles(root, tiles);
        assertFalse(tiles.stream().anyMatch(TileView::isEditingLabel));
        // The first Back leaves edit mode, shown by the toolbar being visible again; the second
        // returns Home.
        activity.onBackPressed();
        settle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.toolbar).getVisibility()); // edit mode left
        activity.onBackPressed();
        settle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof HomeFragment);
        // board.list() has no set order, so names are sorted before comparing; the rejected names
        // left no folder behind.
        assertEquals(List.of("Lessons", "Plan.notebook", "Units"), List.of(board.list()).stream().sorted().collect(java.util.stream.Collectors.toList()));
    }

    @Test
    public void renameOnTheLabelShowsAClashThenMovesTheFolder() throws Exception {
        View root = activity.getWindow().getDecorView();
        // A second folder is made on disk so that renaming Lessons to its name clashes.
        new File(board, "Units").mkdirs();
        Thread.sleep(1500); // the folder's watcher reports the new folder and the list refreshes
        settle();
        // The long click enters edit mode; the tile is fetched again and a tap on its label starts
        // name editing, which Back then submits.
        tile(root, "Lessons", false).findViewById(R.id.thumbnail_container).performLongClick();
        settle();
        TileView lessons = tile(root, "Lessons", false);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        HomeScreenTest.tap(activity, lessons.findViewById(R.id.label), 0.5f);
        ((TextView) lessons.findViewById(R.id.label)).setText("Units");
        activity.onBackPressed();
        settle();
        // The clashing name leaves the Lessons folder in place and draws the clash warning
        // somewhere in the window.
        assertTrue(new File(board, "Lessons").isDirectory());
        List<String> window = texts(root);
        assertTrue(window.toString(), window.contains("A folder with this name already exists."));

        ((TextView) lessons.findViewById(R.id.label)).setText("Courses");
        // Back submits the second name; the folder is renamed on disk with its contents, so
        // Math.pdf is now under Courses.
        activity.onBackPressed();
        settle();
        assertTrue(new File(board, "Courses/Math.pdf").exists());
        assertTrue(shown().toString(), shown().contains("Courses"));
    }

    @Test
    public void aNewWhiteboardIsCreatedInTheFolderAddedToRecentAndOpened() throws Exception {
        // getNextStartedActivity removes each intent it returns, so draining the queue leaves only
        // intents started by the later taps.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // what the start launched
        }
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        // The Whiteboard tile is tapped inside Lessons, so the new notebook is made in that
        // folder.
        HomeScreenTest.tap(activity, tile(activity.getWindow().getDecorView(), "Lessons", false), 0.3f);
        settle();
        HomeScreenTest.tap(activity, tile(activity.getWindow().getDecorView(), "Whiteboard", false), 0.3f);
        Thread.sleep(1500);
        settle();
        // Exactly one notebook is in Lessons; its generated name is read from disk, and its name
        // without extension must list next to Math.
        File[] notebooks = new File(board, "Lessons").listFiles((dir, name) -> name.endsWith(".notebook"));
        assertEquals(1, notebooks.length);
        assertTrue(shown().toString(), shown().containsAll(List.of("Math", notebooks[0].getName().replace(".notebook", ""))));
        // The new whiteboard is also the only entry in the Recent section of the database.
        assertEquals(1, HomeScreenTest.section(DatabaseInitializer.RECENT_SECTION_ID).size());
        // The next started intent opens the new notebook with the notebook mime type.
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("application/x-norletor-notebook", opened.getType());
    }

    @Test
    public void aFavouritedFolderShowsOnHomeAndOpensInFiles() throws Exception {
        View root = activity.getWindow().getDecorView();
        // The star is visible on a folder tile in Files; tapping it makes the folder a favourite.
        View star = tile(root, "Lessons", false).findViewById(R.id.favoriteIcon);
        assertEquals(View.VISIBLE, star.getVisibility());
        HomeScreenTest.tap(activity, star, 0.5f);
        settle();
        activity.onBackPressed();
        settle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof HomeFragment);

        // On Home the folder's tile is found with the third argument true, and tapping it opens
        // Files at that folder, showing Math but not the top-level Plan.
        HomeScreenTest.tap(activity, tile(root, "Lessons", true), 0.3f);
        settle();
        assertTrue(shown().toString(), shown().contains("Math"));
        assertFalse(shown().contains("Plan"));
    }

    @Test
    public void aFavouritedFolderIsRenamedFromItsLabelOnHome() throws Exception {
        View root = activity.getWindow().getDecorView();
        // Same favouriting as the test above; the real sleeps after each Back give Home time to
        // load its tiles.
        HomeScreenTest.tap(activity, tile(root, "Lessons", false).findViewById(R.id.favoriteIcon), 0.5f);
        settle();
        activity.onBackPressed();
        Thread.sleep(500);
        settle();
        // The rename starts on Home, not in Files: a long click for edit mode, then a tap on the
        // label.
        tile(root, "Lessons", true).findViewById(R.id.thumbnail_container).performLongClick();
        settle();
        TileView lessons = tile(root, "Lessons", true);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        HomeScreenTest.tap(activity, lessons.findViewById(R.id.label), 0.5f);
        ((TextView) lessons.findViewById(R.id.label)).setText("Courses");
        activity.onBackPressed();
        Thread.sleep(500);
        settle();
        // Renaming the favourite on Home renames the folder on the board, and Home shows the new
        // label.
        assertTrue(new File(board, "Courses/Math.pdf").exists());
        assertTrue(texts(root).toString(), texts(root).contains("Courses"));
    }

    @Test
    public void searchFindsFilesInSubfoldersBackLeavesItAndAResultOpens() throws Exception {
        // Idling one second after opening search lets the search bar appear before its text field
        // is looked up.
        activity.findViewById(R.id.button_search).performClick();
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        TextView query = searchText(activity.findViewById(R.id.searchbar_view));
        // Lower-case "math" finds Math.pdf inside the Lessons subfolder, while Plan does not
        // match.
        query.setText("math");
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        settle();
        List<String> results = texts(activity.findViewById(R.id.search_content_layout));
        assertTrue(results.toString(), results.contains("Math") && !results.contains("Plan"));

        // Back closes the search results and shows the board listing again.
        activity.onBackPressed();
        settle();
        assertFalse(activity.findViewById(R.id.search_content_layout).isShown());
        assertTrue(shown().toString(), shown().containsAll(List.of("Lessons", "Plan")));

        activity.findViewById(R.id.button_search).performClick();
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        // The field found in the first search is reused, so the search bar must keep the same text
        // view.
        query.setText("math");
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        settle();
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // what the start launched
        }
        // The result tile is looked up inside the search results only, not in the listing behind
        // them.
        HomeScreenTest.tap(activity, tile(activity.findViewById(R.id.search_content_layout), "Math.pdf", false), 0.3f);
        settle();
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        // Opening a result starts a view intent whose data ends with the file's name.
        assertTrue(String.valueOf(opened.getData()), String.valueOf(opened.getData()).endsWith("Math.pdf"));
    }

    /**
     * Walks child views depth-first in order and returns the first EditText found, or null when
     * the tree holds none.
     */
    private static TextView searchText(View view) {
        if (view instanceof android.widget.EditText) {
            return (TextView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                TextView found = searchText(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void aSavedCloudSourceShowsTheBoardFilesUntilTheEntitlementAllowsTheCloudFiles() throws Exception {
        // Signs in with one cloud notebook but no entitlement and saves the SLS cloud source, then
        // reopens Files.
        StartApp app = (StartApp) RuntimeEnvironment.getApplication();
        app.signIn("teacher@school.example");
        app.contentServices.add("Cloud lesson", "NOTEBOOK", null).previewId = "preview";
        app.userService.setEntitlement(EntitlementType.NONE, null);
        HomeScreenPreferences.getInstance(app).setSource(SourceType.SLS.ID);
        activity.onBackPressed();
        settle();
        HomeScreenTest.clickNavItem(activity, R.id.def_navbar_files);
        // Each pass expects the board listing in place of the saved cloud source; the real sleep
        // lets the entitlement arrive between passes.
        for (int check = 0; check < 2; check++) { // before the entitlement is known, then with it
            settle();
            assertTrue(shown().toString(), shown().contains("Plan") && !shown().contains("Cloud lesson"));
            Thread.sleep(2500);
        }
        // After a subscription is granted, Files is reopened up to five times until the cloud
        // notebook shows; the assertion after the loop fails if five openings were not enough.
        app.userService.setEntitlement(EntitlementType.SUBSCRIPTION, "2099-01-01T00:00:00.000Z");
        for (int open = 0; open < 5 && !shown().contains("Cloud lesson"); open++) { // an opening fetches the entitlement for the next
            activity.onBackPressed();
            settle();
            HomeScreenTest.clickNavItem(activity, R.id.def_navbar_files);
            Thread.sleep(2500);
            settle();
        }
        assertTrue(shown().toString(), shown().contains("Cloud lesson"));
    }

    private void showCloudSource() throws Exception {
        // SLS is the cloud source type used throughout this class.
        showSource(SourceType.SLS);
    }

    private void showSource(SourceType source) throws Exception {
        Thread.sleep(2500); // the user service's entitlement reaches the app 2 s after it binds
        settle();
        // sourceItems opens the source drop list and returns its ids, and pickSource clicks the
        // chosen row in that same list.
        pickSource(sourceItems(), source);
        settle();
    }

    /**
     * items must be the ids of the drop list now open, in adapter order, so an id's index is also
     * its row position.
     */
    private void pickSource(List<Long> items, SourceType source) {
        ListView list = activity.findViewById(R.id.drop_list);
        list.performItemClick(null, items.indexOf(source.ID), 0);
    }

    /**
     * The narrower width shows fewer tiles at once, so the later lessons only appear after
     * scrolling.
     */
    @Test
    @Config(qualifiers = "w1000dp-h1080dp-land-mdpi")
    public void cloudSourceListsPageByPageAsItScrollsAndOpensACloudFolder() throws Exception {
        StartApp app = (StartApp) RuntimeEnvironment.getApplication();
        app.signIn("teacher@school.example");
        // A beta feature is switched on for the cloud folder part of this test.
        app.betaFeatures.setEnabled("lumio_folders", true);
        // %02d pads to two digits, so titles run from Lesson 01 to Lesson 30.
        for (int i = 1; i <= 30; i++) {
            app.contentServices.add(String.format("Lesson %02d", i), "NOTEBOOK", null).previewId = "preview";
        }
        // The folder's server id places Decimals inside it and later finds the resources created
        // in it.
        String units = app.contentServices.add("Units", "FOLDER", null).id;
        app.contentServices.add("Decimals", "NOTEBOOK", units).previewId = "preview";

        showCloudSource();
        // The first page shows Lesson 01, and the board's Plan no longer shows.
        assertTrue(shown().toString(), shown().contains("Lesson 01"));
        assertFalse(shown().contains("Plan"));

        View tiles = activity.findViewById(R.id.files_section_group_layout_view);
        // Each large scroll reaches the end of what is loaded; settle between them lets the next
        // page load, after which Lesson 30 and the Units folder show.
        tiles.scrollBy(100000, 0);
        settle();
        tiles.scrollBy(100000, 0);
        settle();
        assertTrue(shown().toString(), shown().containsAll(List.of("Lesson 30", "Units")));

        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        HomeScreenTest.tap(activity, tile(activity.getWindow().getDecorView(), "Units", false), 0.3f);
        settle();
        assertTrue(shown().toString(), shown().contains("Decimals"));
        assertFalse(shown().contains("Lesson 30"));

        // A whiteboard made inside Units is stored on the server as a LESSONS resource whose
        // parent is Units; its generated title is read back from there to check the listing.
        HomeScreenTest.tap(activity, tile(activity.getWindow().getDecorView(), "Whiteboard", false), 0.3f);
        Thread.sleep(1000);
        settle();
        ContentServicesServer.Resource whiteboard = app.contentServices.resources.values().stream()
                .filter(file -> file.resourceType.equals("LESSONS") && units.equals(file.parentFolder))
                .findFirst().orElseThrow();
        assertTrue(shown().toString(), shown().contains(whiteboard.title));

        // A new folder named through its tile's label is created on the server under Units.
        activity.findViewById(R.id.button_add_new_folder).performClick();
        settle();
        ((TextView) tile(activity.getWindow().getDecorView(), "New folder", false).findViewById(R.id.label)).setText("Week 1");
        activity.onBackPressed();
        Thread.sleep(300);
        settle();
        assertTrue(shown().toString(), shown().containsAll(List.of("Decimals", "Week 1")));
        assertTrue(app.contentServices.resources.values().stream()
                .anyMatch(folder -> folder.title.equals("Week 1") && units.equals(folder.parentFolder)));

        activity.findViewById(R.id.button_search).performClick();
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        // The search field is found again inside this activity's search bar.
        TextView query = searchText(activity.findViewById(R.id.searchbar_view));
        query.requestFocus(); // the user taps the field
        // The partial query "decim" finds Decimals inside the Units cloud folder and nothing from
        // the board.
        query.setText("decim");
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        Thread.sleep(300);
        settle();
        List<String> results = texts(activity.findViewById(R.id.search_content_layout));
        assertTrue(results.toString(), results.contains("Decimals") && !results.contains("Plan"));
    }

    @Test
    public void dragAFileOntoAFolderAsksAboutTheNameClashThenKeepsBoth() throws Exception {
        // A notebook with the same name inside Lessons makes the drop a name clash.
        write(new File(board, "Lessons/Plan.notebook"));
        View root = activity.getWindow().getDecorView();
        // The first long click enters edit mode; the tile is fetched again and long-clicked once
        // more before the drag events.
        tile(root, "Plan.notebook", false).findViewById(R.id.thumbnail_container).performLongClick();
        settle();
        TileView plan = tile(root, "Plan.notebook", false);
        plan.findViewById(R.id.thumbnail_container).performLongClick();
        TileView lessons = tile(root, "Lessons", false);
        // The drag goes straight to the Lessons tile: a start event, then a drop carrying the Plan
        // tile.
        lessons.dispatchDragEvent(HomeScreenTest.dragEvent(DragEvent.ACTION_DRAG_STARTED, plan));
        lessons.dispatchDragEvent(HomeScreenTest.dragEvent(DragEvent.ACTION_DROP, plan));
        settle();
        Thread.sleep(3000); // the progress shows for 3 s before the result
        settle();

        // The clash dialog is the latest one shown and offers "Keep both"; its positive button is
        // then clicked.
        Dialog clash = ShadowDialog.getLatestDialog();
        assertTrue(texts(clash.getWindow().getDecorView()).toString(), clash.isShowing());
        assertTrue(texts(clash.getWindow().getDecorView()).toString(), texts(clash.getWindow().getDecorView()).contains("Keep both"));
        clash.findViewById(R.id.commondialogs_positive_button).performClick();
        settle();
        Thread.sleep(3000);
        settle();
        // Keep both moves the notebook out of the board's top level and stores it in Lessons as
        // Plan(1).notebook beside the one already there.
        assertFalse(new File(board, "Plan.notebook").exists());
        assertTrue(new File(board, "Lessons/Plan(1).notebook").exists());
        assertFalse(shown().toString(), shown().contains("Plan"));
    }

    @Test
    public void aNewCloudWhiteboardOpensAndShowsAndACloudFileIsDeletedWhenTheUndoToastEnds() throws Exception {
        StartApp app = (StartApp) RuntimeEnvironment.getApplication();
        app.signIn("teacher@school.example");
        // Kept so its id can be checked against the server after the delete.
        ContentServicesServer.Resource algebra = app.contentServices.add("Algebra", "NOTEBOOK", null);
        algebra.previewId = "preview";
        showCloudSource();
        while (shadowOf(app).getNextStartedActivity() != null) {
            // what the start launched
        }

        // Whiteboard in the cloud source creates a LESSONS resource on the server and opens it
        // through a content uri ending in the resource id.
        HomeScreenTest.tap(activity, tile(activity.getWindow().getDecorView(), "Whiteboard", false), 0.3f);
        Thread.sleep(1000);
        settle();
        ContentServicesServer.Resource whiteboard = app.contentServices.resources.values().stream()
                .filter(resource -> resource.resourceType.equals("LESSONS")).findFirst().get();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals("content://vnd.smart.notebookplayer.cs/" + whiteboard.id, opened.getDataString());
        assertTrue(shown().toString(), shown().containsAll(List.of("Algebra", whiteboard.title)));

        // Deleting works as on the board: edit mode, select, delete, and the tile hides at once.
        TileView tile = tile(activity.getWindow().getDecorView(), "Algebra", false);
        tile.findViewById(R.id.thumbnail_container).performLongClick();
        settle();
        HomeScreenTest.tap(activity, tile, 0.3f);
        settle();
        activity.findViewById(R.id.files_delete_button).performClick();
        settle();
        assertFalse(shown().toString(), shown().contains("Algebra"));
        // After the six-second undo window and a real sleep for the server call, the resource is
        // gone from the server and stays out of the listing.
        ShadowLooper.idleMainLooper(6, java.util.concurrent.TimeUnit.SECONDS);
        Thread.sleep(500);
        settle();
        assertFalse(app.contentServices.resources.containsKey(algebra.id));
        assertFalse(shown().toString(), shown().contains("Algebra"));
    }

    @Test
    public void tipsShowBeforeTheTilesUntilGotItAndTheDownloadsTipOpensDownloads() throws Exception {
        // The tips card shows above the tiles with a Got it button; afterwards the heading stays
        // but the button is gone.
        View gotIt = activity.findViewById(R.id.gotItButton);
        assertTrue(shown().toString(), shown().containsAll(List.of("Tips", "Got it")));
        gotIt.performClick();
        settle();
        assertTrue(shown().toString(), shown().contains("Tips") && !shown().contains("Got it"));

        // A file in the Downloads folder, then reopening Files, shows a popup tip; clicking its
        // content switches to the Downloads listing, which shows Handout and not the board's Plan.
        write(new File(Constants.getDownloadsDir(), "Handout.pdf"));
        activity.onBackPressed();
        settle();
        HomeScreenTest.clickNavItem(activity, R.id.def_navbar_files);
        settle();
        android.widget.PopupWindow tip = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(tip.isShowing());
        tip.getContentView().performClick();
        settle();
        assertTrue(shown().toString(), shown().contains("Handout"));
        assertFalse(shown().contains("Plan"));
    }

    @Test
    public void aDriveEntryShowsWhenTheFilesLibrarySettingsAllowItAndOpensItsPage() throws Exception {
        // The GDRIVE source is not offered before the setting allows it.
        assertFalse(sourceItems().contains(SourceType.GDRIVE.ID));
        // The field is updated through the settings provider's content uri, and update reports one
        // changed row.
        android.content.ContentValues allowed = new android.content.ContentValues(); // as the settings app sets it
        allowed.put("value", true);
        assertEquals(1, activity.getContentResolver().update(com.norletor.settingsprovider.SettingsProviderContract.fieldUri(
                android.net.Uri.parse("content://com.norletor.homescreen.settings.fileslibrary"),
                com.norletor.homescreen.settings.FilesLibrarySettingsProvider.FIELD_ID_FL_ALLOW_GDRIVE_INTEGRATION), allowed, null, null));
        // Reopening Files builds the source list again from the setting: GDRIVE is offered,
        // ONEDRIVE still is not.
        activity.onBackPressed();
        settle();
        HomeScreenTest.clickNavItem(activity, R.id.def_navbar_files);
        settle();
        List<Long> items = sourceItems();
        assertTrue(items.toString(), items.contains(SourceType.GDRIVE.ID) && !items.contains(SourceType.ONEDRIVE.ID));

        // Picking GDRIVE starts an activity whose data is the gdrive_url string resource.
        pickSource(items, SourceType.GDRIVE);
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(activity.getString(R.string.gdrive_url), opened.getDataString());
    }

    /** A top-bar control's words drawn inside the screen; a tap on its chevron there opens its choices. */
    private void openWhereDrawn(int control, int wordsId, String words, int chevron) throws Exception {
        // The words must read as expected, be shown with non-zero width and lie fully within the
        // window's width, so the label is not clipped at either edge.
        TextView shown = activity.findViewById(control).findViewById(wordsId);
        int[] at = new int[2];
        shown.getLocationOnScreen(at);
        assertTrue(shown.getText().toString().equals(words) && shown.isShown() && shown.getWidth() > 0
                && at[0] >= 0 && at[0] + shown.getWidth() <= activity.getWindow().getDecorView().getWidth());
        // The tap goes to the chevron view, which for the source control differs from the control
        // holding the words.
        HomeScreenTest.tap(activity, activity.findViewById(chevron), 0.5f);
        settle();
        assertTrue(activity.findViewById(R.id.drop_list).isShown());
    }

    /** The source choices, opened from the source control. */
    private List<Long> sourceItems() throws Exception {
        // The source control must read "Board files", so callers use this only while the board
        // source is selected.
        openWhereDrawn(R.id.button_source, R.id.contextual_path_button, "Board files", R.id.dropdown_category);
        ListView list = activity.findViewById(R.id.drop_list);
        List<Long> ids = new java.util.ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            // Rows that are not a DropDownItem get -1, keeping the list aligned with row
            // positions.
            ids.add(item instanceof DropDownItem ? ((DropDownItem) item).id : -1L);
        }
        return ids;
    }

    @Test
    public void aNotebookSavedForTheAccountIsUploadedToTheCloudAndLeavesTheBoard() throws Exception {
        StartApp app = (StartApp) RuntimeEnvironment.getApplication();
        app.signIn("teacher@school.example");
        // The notebook goes into the account's temp files folder, not the board folder filled in
        // setup.
        File notebook = new File(Constants.getSMARTAccountTempFilesDir(), "Lesson plan.notebook");
        FileManagerTest.writeNotebook(notebook);
        app.runStartedServices(); // HomeScreenService, which uploads for a signed-in user
        // Waits up to ten seconds for the upload to take the file away; the server then holds a
        // NOTEBOOK titled without the extension.
        awaitGone(notebook, 100);
        assertFalse(notebook.exists());
        assertTrue(app.contentServices.resources.values().stream()
                .anyMatch(resource -> resource.title.equals("Lesson plan") && resource.resourceType.equals("NOTEBOOK")));
    }

    /** A notebook that the cloud fails to process stays on the board. */
    @Test
    public void aNotebookTheCloudFailsToProcessStaysOnTheBoard() throws Exception {
        StartApp app = (StartApp) RuntimeEnvironment.getApplication();
        app.signIn("teacher@school.example");
        File notebook = new File(Constants.getSMARTAccountTempFilesDir(), "Broken.notebook");
        // Plain bytes that are not a notebook are written directly.
        java.nio.file.Files.write(notebook.toPath(), "not a notebook".getBytes());
        app.runStartedServices();
        awaitGone(notebook, 100); // the upload two seconds after the start, then the status check five after it
        // The upload still reaches the server under the title Broken, yet the file is kept, so
        // awaitGone runs to its limit here.
        assertTrue(app.contentServices.resources.values().stream().anyMatch(resource -> resource.title.equals("Broken")));
        assertTrue(notebook.exists());
    }

    /** A free account uploads only while it has fewer than twenty files in the cloud. */
    @Test
    public void aFreeAccountAtTwentyCloudFilesKeepsItsNotebookOnTheBoardAndUploadsItBelowThat() throws Exception {
        StartApp app = (StartApp) RuntimeEnvironment.getApplication();
        // Freemium entitlement and twenty cloud notebooks, Lesson 0 to Lesson 19; the first is
        // kept so it can be removed later.
        app.userService.setEntitlement(EntitlementType.FREEMIUM, null);
        app.signIn("teacher@school.example");
        ContentServicesServer.Resource first = app.contentServices.add("Lesson 0", "NOTEBOOK", null);
        for (int i = 1; i < 20; i++) {
            app.contentServices.add("Lesson " + i, "NOTEBOOK", null);
        }
        File notebook = new File(Constants.getSMARTAccountTempFilesDir(), "Quiz.notebook");
        FileManagerTest.writeNotebook(notebook);
        // The started service is kept so it can be started again below.
        android.app.Service service = app.runStartedServices().get(0);
        awaitGone(notebook, 40); // the scan two seconds after the start
        // The server's resources are read and changed under its lock, since the service may still
        // be working on another thread.
        synchronized (app.contentServices) {
            assertTrue(app.contentServices.resources.values().stream().noneMatch(resource -> resource.title.equals("Quiz")));
        }

        synchronized (app.contentServices) {
            // Removing one brings the cloud count to nineteen, below the limit of twenty.
            app.contentServices.resources.remove(first.id);
        }
        service.onStartCommand(new Intent(), 0, 2); // the home screen starts its service again
        awaitGone(notebook, 100);
        assertFalse(notebook.exists());
    }

    private static void awaitGone(File file, int tenthsOfASecond) throws InterruptedException {
        // Each round sleeps 100 ms of real time for background threads and idles 100 ms of
        // main-looper time for posted work, stopping once the file is gone; on timeout it returns
        // quietly and leaves the check to the caller, so 40 rounds wait about four seconds at
        // most.
        for (int i = 0; i < tenthsOfASecond && file.exists(); i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
        }
    }

    @Test
    public void recentFilesOfASubscriberHoldTheBoardsAndTheCloudsFiles() throws Exception {
        StartApp app = (StartApp) RuntimeEnvironment.getApplication();
        app.signIn("teacher@school.example");
        app.contentServices.add("Algebra", "NOTEBOOK", null).previewId = "preview";
        // The RECENTS source lists Algebra from the cloud and Plan and Math from the board, Math
        // though it sits inside Lessons.
        showSource(SourceType.RECENTS);
        assertTrue(shown().toString(), shown().containsAll(List.of("Algebra", "Plan", "Math")));
    }
}
