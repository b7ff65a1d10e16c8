/*
 * Exercises the app's shared IFileManager on local files and against the ContentServicesServer
 * that StartApp holds. Before each test the server accepts "token" and the manager is fetched for
 * the app. The tests then put folders and notebooks on the server or files on disk, call the
 * manager's Rx methods and block on their results. Helpers reduce results to display names, write
 * the minimal notebook zip the server accepts, and run a Single off the main thread while still
 * feeding the main looper. Together the tests cover paged listing, token renewal, a remote
 * notebook's lifecycle, copy conflicts, and moves held back by another program's lock.
 */
package com.norletor.homescreen;

import com.norletor.filemanager.CreateRemoteFileDescriptor;
import com.norletor.filemanager.FileDescriptor;
import com.norletor.filemanager.FileIdentifier;
import com.norletor.filemanager.FileSorting;
import com.norletor.filemanager.FileStatus;
import com.norletor.filemanager.FileType;
import com.norletor.filemanager.IFileManager;
import com.norletor.filemanager.IRemoteQuery;
import com.norletor.filemanager.NotebookType;
import com.norletor.filemanager.SortedGroupEvent;
import com.norletor.homescreen.files.SharedFileManager;
import com.norletor.standins.ContentServicesServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import com.norletor.filemanager.FilesEvent;
import com.norletor.filemanager.FilesMoveResult;

import com.norletor.filemanager.FileOperation;
import com.norletor.homescreen.accessmanager.AccessServiceKt;
import com.norletor.homescreen.accessmanager.IAccessManager;
import com.norletor.homescreen.accessmanager.RequestLockResponse;

import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import io.reactivex.Single;
import io.reactivex.observers.TestObserver;
import io.reactivex.schedulers.Schedulers;
import retrofit2.HttpException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * The file manager the app shares (SharedFileManager): local transfers, and cloud files against
 * the content-services stand-in, which the region provider names as the "cs" service.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartApp.class)
public class FileManagerTest {
    /**
     * Both fields are set in signedIn before each test.
     */
    private ContentServicesServer server;
    private IFileManager files;

    @Before
    public void signedIn() {
        StartApp app = (StartApp) RuntimeEnvironment.getApplication();
        server = app.contentServices;
        // Calls made with the string "token" are authorised from here on, until a test refuses it.
        server.acceptToken("token");
        files = SharedFileManager.getInstance(app);
    }

    /**
     * Only Add and Update events contribute names, in event order; any other event kind adds
     * nothing. Display names drop the extension, so Lesson.notebook shows up as Lesson.
     */
    private static List<String> names(List<SortedGroupEvent> events) {
        List<String> names = new ArrayList<>();
        for (SortedGroupEvent event : events) {
            List<FileDescriptor> group = event instanceof SortedGroupEvent.Add ? ((SortedGroupEvent.Add) event).getFiles()
                    : event instanceof SortedGroupEvent.Update ? ((SortedGroupEvent.Update) event).getFiles() : List.of();
            for (FileDescriptor file : group) names.add(file.getDisplayName());
        }
        return names;
    }

    private ContentServicesServer.Resource notebook(String title, String folder) {
        ContentServicesServer.Resource resource = server.add(title, "NOTEBOOK", folder);
        resource.previewId = resource.id;
        return resource;
    }

    @Test
    public void folderListsLocalFilesThenCloudPagesUntilNoNextPageToken() throws Exception {
        ContentServicesServer.Resource units = server.add("Units", "FOLDER", null);
        notebook("Algebra", null);
        notebook("Biology", null);
        notebook("Chemistry", null);
        notebook("Decimals", units.id);
        File local = new File(RuntimeEnvironment.getApplication().getFilesDir(), "board");
        local.mkdirs();
        new File(local, "Lesson.notebook").createNewFile();

        // Page size 2, no folder id (the root): the first call returns the local file plus the
        // first two cloud notebooks by name, Algebra and Biology. Chemistry waits for the next
        // page, and Decimals sits inside Units.
        IRemoteQuery query = files.queryLocalFolderAndRemoteWithFolder(2, FileSorting.NAME, FileType.ALL_FILE_TYPES, local.getPath(), null);
        List<String> first = names(query.query("token", null).blockingGet());
        assertTrue(first.toString(), first.containsAll(List.of("Lesson", "Algebra", "Biology")));
        assertFalse(first.contains("Chemistry"));
        // Not finished, because the server returned a next-page token.
        assertFalse(query.getFinished());
        // By name, the remaining root entries are Chemistry and then the Units folder.
        List<String> second = names(query.query("token", null).blockingGet());
        assertTrue(second.toString(), second.containsAll(List.of("Chemistry", "Units")));
        assertTrue(query.getFinished());
        // Once finished, a further query yields an empty list instead of repeating pages.
        assertTrue(query.query("token", null).blockingGet().isEmpty());

        // Passing Units' id limits the cloud part to that folder's contents.
        IRemoteQuery inUnits = files.queryLocalFolderAndRemoteWithFolder(10, FileSorting.NAME, FileType.ALL_FILE_TYPES, local.getPath(), units.id);
        List<String> unitFiles = names(inUnits.query("token", null).blockingGet());
        assertTrue(unitFiles.toString(), unitFiles.contains("Decimals"));
        assertFalse(unitFiles.contains("Algebra"));
    }

    @Test
    public void expiredTokenIsReplacedOnceThroughTheInvalidator() {
        ContentServicesServer.Resource units = server.add("Units", "FOLDER", null);
        // The server now rejects the original token and accepts only the renewed one.
        server.refuseToken("token");
        server.acceptToken("renewed");
        List<String> invalidated = new ArrayList<>();

        // The 401 on "token" triggers the invalidator, and the request is retried with the token
        // it returns; the result maps each folder id to its name.
        assertEquals("Units", files.queryFoldersData("token", expired -> {
            invalidated.add(expired);
            return Single.just("renewed");
        }, List.of(units.id)).blockingGet().get(units.id));
        // The invalidator ran exactly once, and it was given the rejected token.
        assertEquals(List.of("token"), invalidated);

        try {
            // Without an invalidator, the 401 reaches the caller as an HttpException.
            files.queryFoldersData("token", null, List.of(units.id)).blockingGet();
            fail("no invalidator, no retry");
        } catch (HttpException e) {
            assertEquals(401, e.code());
        }
        try {
            // The renewed token is also rejected, and that second 401 is passed on instead of
            // asking again.
            files.queryFoldersData("token", expired -> Single.just("also-expired"), List.of(units.id)).blockingGet();
            fail("one retry only");
        } catch (HttpException e) {
            assertEquals(401, e.code());
        }
    }

    @Test
    public void newAndExistingNotebooksUploadThenAreProcessedFoundRenamedMovedAndDeleted() throws Exception {
        CreateRemoteFileDescriptor whiteboard = files.createRemoteFile("token", NotebookType.WHITEBOARD, null).blockingGet();
        // A new whiteboard is already READY on the first status query.
        assertEquals(FileStatus.READY, files.queryRemoteFileStatus("token", whiteboard.getTransactionId()));

        String folder = files.createSLSFolder("token", null, "Units").blockingGet();
        File plan = new File(RuntimeEnvironment.getApplication().getCacheDir(), "Plan.notebook");
        writeNotebook(plan);
        // The upload goes into the new folder; its remote id is read from the returned
        // descriptor's Remote identifier.
        CreateRemoteFileDescriptor uploaded = files.createRemoteFromExistingNotebookFile("token", plan.getPath(), "Plan.notebook", folder).blockingGet();
        String planId = ((FileIdentifier.Remote) uploaded.getDescriptor().getIdentifier()).getId();
        // Blocks until the server reports the upload's transaction ready.
        assertEquals(FileStatus.READY, files.waitOnRemoteFileStatus("token", uploaded.getTransactionId(), "Plan"));
        assertEquals(folder, server.resources.get(planId).parentFolder);

        // "PLA" finds "Plan", so search ignores case here.
        assertEquals(List.of("Plan"), namesOf(files.search("token", "PLA").blockingGet()));
        files.updateSLSTitle("token", planId, "Term plan").blockingAwait();
        assertEquals(List.of("Term plan"), namesOf(files.search("token", "plan").blockingGet()));
        // Moves the plan out of the folder; a null parent afterwards means it is at the root.
        files.moveContents("token", null, List.of(planId), folder).blockingAwait();
        assertEquals(null, server.resources.get(planId).parentFolder);
        // Three resources: the whiteboard, the folder and the plan.
        assertEquals(3, files.getUserResourcesInfo("token").blockingGet().getFilesCount());

        files.deleteSLSFile("token", folder).blockingAwait();
        files.deleteSLSFile("token", planId).blockingAwait();
        assertTrue(files.search("token", "plan").blockingGet().isEmpty());
        // Only the whiteboard is left.
        assertEquals(1, files.getUserResourcesInfo("token").blockingGet().getFilesCount());
    }

    /** Runs off the main thread, whose looper carries the lock requests' broadcasts. */
    private static <T> T await(Single<T> single) throws InterruptedException {
        // subscribeOn moves the work to the io scheduler. The loop waits 20 ms at a time and idles
        // the main looper in between, so broadcasts queued there are delivered and the Single can
        // complete.
        TestObserver<T> observer = single.subscribeOn(Schedulers.io()).test();
        while (!observer.await(20, TimeUnit.MILLISECONDS)) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        }
        // Errors fail the test here; otherwise the first emitted value is returned.
        observer.assertNoErrors();
        return observer.values().get(0);
    }

    /** A notebook as the content services accept it: a zip holding its manifest. */
    static void writeNotebook(File notebook) throws Exception {
        // try-with-resources closes the stream, which writes the zip's central directory; without
        // it the file would not be a complete zip.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(notebook))) {
            zip.putNextEntry(new ZipEntry("imsmanifest.xml"));
            zip.write("<manifest/>".getBytes());
        }
    }

    private static String read(File file) throws Exception {
        // Decodes with the platform charset, which is enough for the ASCII contents these tests
        // write.
        return new String(Files.readAllBytes(file.toPath()));
    }

    @Test
    public void copyStopsAtNameClashesThenKeepsBoth() throws Exception {
        File from = new File(RuntimeEnvironment.getApplication().getFilesDir(), "from");
        File to = new File(from.getParent(), "to");
        from.mkdirs();
        to.mkdirs();
        File plan = new File(from, "Plan.notebook");
        File notes = new File(from, "Notes.pdf");
        Files.write(plan.toPath(), "new plan".getBytes());
        Files.write(notes.toPath(), "notes".getBytes());
        Files.write(new File(to, "Plan.notebook").toPath(), "old".getBytes());

        // One clash in a batch of two stops the whole copy: the result is a Conflict, and even the
        // non-clashing Notes.pdf is not copied.
        FilesMoveResult clash = files.copyFiles(List.of(plan, notes), to.getPath(), FileType.ALL_FILE_TYPES).blockingGet();
        FilesEvent event = ((FilesMoveResult.Conflict) clash).getEvent();
        assertEquals("Plan", event.getConflictFileName());
        assertFalse(new File(to, "Notes.pdf").exists());
        // Resolving the clash means moving it from the conflicts list to keep-both and clearing
        // conflicts; transferFiles then finishes the batch.
        event.getFilesKeepBoth().addAll(event.getConflicts());
        event.getConflicts().clear();
        FilesMoveResult.Success copied = (FilesMoveResult.Success) files.transferFiles(event, to.getPath(), FileType.ALL_FILE_TYPES).blockingGet();
        // Keep-both writes the incoming file under a numbered name, Plan(1).notebook, and leaves
        // the old Plan.notebook untouched.
        assertEquals(2, copied.get().size());
        assertEquals("new plan", read(new File(to, "Plan(1).notebook")));
        assertEquals("old", read(new File(to, "Plan.notebook")));
        assertEquals("notes", read(new File(to, "Notes.pdf")));

        event = ((FilesMoveResult.Conflict) files.copyFiles(List.of(plan), to.getPath(), FileType.ALL_FILE_TYPES).blockingGet()).getEvent();
        // This time the clash goes to the replace list, so the existing Plan.notebook is
        // overwritten.
        event.getFilesToReplace().addAll(event.getConflicts());
        event.getConflicts().clear();
        await(files.transferFiles(event, to.getPath(), FileType.ALL_FILE_TYPES));
        assertEquals("new plan", read(new File(to, "Plan.notebook")));
    }

    @Test
    public void moveLeavesAFileAnotherProgramHoldsLockedAndMovesItOnceReleased() throws Exception {
        File notes = new File(RuntimeEnvironment.getApplication().getFilesDir(), "Notes.pdf");
        Files.write(notes.toPath(), "notes".getBytes());
        File kept = new File(notes.getParent(), "Kept");
        String target = new File(kept, "Notes.pdf").getPath();
        // A second access service acts as another program; it is granted a lock on the path the
        // move will write to.
        IAccessManager otherProgram = AccessServiceKt.getAccessService(RuntimeEnvironment.getApplication(), null);
        assertEquals(RequestLockResponse.GRANTED, await(otherProgram.request(target, 2)));
        AccessServiceKt.getAccessService(RuntimeEnvironment.getApplication(), null); // a program that holds nothing, asked last

        // The move still reports Success, but it lists the locked file and leaves the source in
        // place.
        FilesMoveResult.Success moved = (FilesMoveResult.Success) await(files.moveFiles(List.of(notes), kept.getPath(), FileType.ALL_FILE_TYPES));
        assertEquals(1, moved.getLocked().size());
        assertTrue(notes.exists());
        otherProgram.release(target);
        // After the lock is released, the same move succeeds and the source disappears.
        moved = (FilesMoveResult.Success) await(files.moveFiles(List.of(notes), kept.getPath(), FileType.ALL_FILE_TYPES));
        assertTrue(((FileOperation.Supported) moved.get().get(0)).isSuccessful());
        assertFalse(notes.exists());
        assertEquals("notes", read(new File(target)));
    }

    /**
     * The same as names, but for a plain descriptor list such as search results.
     */
    private static List<String> namesOf(List<FileDescriptor> found) {
        List<String> names = new ArrayList<>();
        for (FileDescriptor file : found) names.add(file.getDisplayName());
        return names;
    }
}
