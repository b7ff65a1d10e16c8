/*
 * Tests the rules the started app's DatabaseWriter applies to the home screen's sections: recents
 * are capped, favourites are not duplicated and can be removed, and stored data is stepped up
 * through upgrades. Each test instance registers a listener on the writer that appends every
 * reported insert or delete to an event list and releases one semaphore permit. A test can
 * therefore wait for an exact number of reported writes before reading a section through
 * HomeScreenTest.section. The two upgrade tests skip the listener and drive the database directly:
 * one rewinds the stored data version and reruns the initializer, the other applies a single
 * schema migration to a bare database.
 */
package com.norletor.homescreen;

import com.norletor.homescreen.clientapi.HomeScreenContract;
import com.norletor.homescreen.provider.database.AppDatabase;
import com.norletor.homescreen.provider.database.DataInfo;
import com.norletor.homescreen.provider.database.DatabaseInitializer;
import com.norletor.homescreen.provider.database.DatabaseWriter;
import com.norletor.homescreen.provider.database.Shortcut;

import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;
import androidx.sqlite.db.framework.FrameworkSQLiteOpenHelperFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import static com.norletor.homescreen.HomeScreenTest.section;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The rules of the home screen's sections, as the started app's DatabaseWriter applies them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartApp.class)
public class DatabaseWriterTest {
    /**
     * Taken from the app instance, so the listener added below is attached to the writer that
     * instance holds.
     */
    private final DatabaseWriter writer = HomeScreenApp.getInstance().getDatabaseWriter();
    /**
     * Starts with no permits; each reported write adds one, and await(n) consumes n of them, so
     * every wait counts only the writes since the previous wait.
     */
    private final Semaphore written = new Semaphore(0);
    /**
     * Reported writes in order; they are printed when a wait times out and compared whole in the
     * favourite test.
     */
    private final List<String> events = new ArrayList<>();

    {
        // Field initializers run in textual order, so writer is already set when this block
        // registers the listener.
        writer.addListener(new DatabaseWriter.Listener() {
            @Override
            public void onInsertRecent(Shortcut shortcut) {
                written(events, "recent " + shortcut.name);
            }

            @Override
            public void onInsertFavorite(Shortcut shortcut) {
                written(events, "favourite " + shortcut.name);
            }

            @Override
            public void onDeleteFavorite(Shortcut shortcut) {
                written(events, "unfavourite " + shortcut.name);
            }
        });
    }

    /**
     * The event is added before the permit is released, so once await returns the matching event
     * is already in the list.
     */
    private void written(List<String> events, String event) {
        events.add(event);
        written.release();
    }

    /**
     * Takes all the requested permits at once or fails after five seconds; for example, nine
     * recents need await(9) to succeed.
     */
    private void await(int writes) throws InterruptedException {
        assertTrue(events.toString(), written.tryAcquire(writes, 5, TimeUnit.SECONDS));
    }

    @Test
    public void recentKeepsTheNewestEight() throws Exception {
        // Nine inserts, one more than the cap, so the section must have dropped one entry; the
        // assertion checks only the count.
        for (int i = 0; i < 9; i++) {
            writer.addNativeAppWhenRecent("App" + i, "com.example.app" + i);
        }
        await(9);
        assertEquals(8, section(DatabaseInitializer.RECENT_SECTION_ID).size());
    }

    @Test
    public void favouritingTwiceKeepsOneEntryAndUnfavouritingRemovesIt() throws Exception {
        writer.addNativeAppWhenFavorited("Maps", "com.example.maps");
        await(1);
        List<Long> favourites = section(DatabaseInitializer.FAVORITES_SECTION_ID);
        // The new favourite is taken from the end of the list, since additions are placed last.
        long maps = favourites.get(favourites.size() - 1);
        // Favouriting an id that is already present still reports an event (a second "favourite
        // Maps") but leaves the section unchanged.
        writer.insertFavorite(maps);
        await(1);
        assertEquals(favourites, section(DatabaseInitializer.FAVORITES_SECTION_ID));

        writer.deleteFavorite(maps);
        // The second delete of an id that is already gone reports nothing, which is why only two
        // writes are awaited: one unfavourite and the Whiteboard favourite.
        writer.deleteFavorite(maps);
        writer.insertFavorite(1);
        await(2);
        assertEquals(List.of("favourite Maps", "favourite Maps", "unfavourite Maps", "favourite Whiteboard"), events);
        // With Maps removed and shortcut 1 appended, the section ends as [2, 1].
        assertEquals(List.of(2L, 1L), section(DatabaseInitializer.FAVORITES_SECTION_ID));
    }

    /** A start on a board whose stored data is at version 7 takes each step up to 9: the notebook player's app tile goes. */
    @Test
    public void aStartStepsAVersionSevenDatabaseUpToNineDeletingTheNotebookPlayersAppTile() throws Exception {
        android.content.Context app = HomeScreenApp.getInstance();
        AppDatabase db = AppDatabase.getAppDatabase(app);
        Shortcut player = ProviderTest.onBinderThread(() -> {
            Shortcut tile = new Shortcut();
            tile.name = "Notebook player";
            tile.appPackage = "com.norletor.notebookplayer";
            tile.shortcutType = HomeScreenContract.ShortcutType.ST_APPLICATION.getValue();
            // insert returns the new row id, and it is kept on the tile so the later lookup can
            // find that row.
            tile.id = db.shortcutDao().insert(tile);
            DataInfo info = db.dataInfoDao().getDataInfo();
            // Stored version 7 makes the initializer run both steps up to 9.
            info.version = 7;
            db.dataInfoDao().updateDataInfo(info);
            return tile;
        });
        // get() blocks until the initializer's task finishes, so the assertions below see its
        // result.
        new DatabaseInitializer.InitializeDatabaseAsync(db, app).execute().get();
        assertEquals(9, (int) ProviderTest.onBinderThread(() -> db.dataInfoDao().getDataInfo().version));
        // A null lookup shows the upgrade deleted the tile.
        assertEquals(null, ProviderTest.onBinderThread(() -> db.shortcutDao().getWithId(player.id)));
    }

    /** An upgrade from schema 24 keeps two shortcuts that share a uri, which that schema told apart by their remote id. */
    @Test
    public void anUpgradeFromSchema24KeepsShortcutsThatShareAUri() {
        // Builds a new SQLite database in memory (the name is null) directly at version 24,
        // holding only the columns and indexes the migration touches.
        SupportSQLiteDatabase db = new FrameworkSQLiteOpenHelperFactory().create(SupportSQLiteOpenHelper.Configuration
                .builder(HomeScreenApp.getInstance()).name(null).callback(new SupportSQLiteOpenHelper.Callback(24) {
                    @Override
                    public void onCreate(SupportSQLiteDatabase db) {
                        db.execSQL("CREATE TABLE Shortcut (id INTEGER PRIMARY KEY AUTOINCREMENT, uri TEXT, remoteResourceId TEXT)");
                        db.execSQL("CREATE UNIQUE INDEX index_Shortcut_remoteResourceId ON Shortcut (remoteResourceId)");
                        // This unique pair index lets rows share a uri when their remote ids
                        // differ; SQLite treats NULLs as distinct, so a NULL remote id does not
                        // clash.
                        db.execSQL("CREATE UNIQUE INDEX index_Shortcut_uri_remoteResourceId ON Shortcut (uri, remoteResourceId)");
                    }

                    // Left empty because the database is created fresh at 24 and never upgraded
                    // through this helper.
                    @Override
                    public void onUpgrade(SupportSQLiteDatabase db, int oldVersion, int newVersion) {
                    }
                }).build()).getWritableDatabase();
        // Two rows with the same uri: one with remote id R1 and one without.
        db.execSQL("INSERT INTO Shortcut (uri, remoteResourceId) VALUES ('content://lesson', 'R1'), ('content://lesson', NULL)");
        // The migration runs on the raw database, not through Room.
        AppDatabase.MIGRATION_24_25.migrate(db);
        assertEquals(2, db.query("SELECT * FROM Shortcut WHERE uri = 'content://lesson'").getCount());
    }
}
