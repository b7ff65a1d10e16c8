package com.norletor.homescreen.files.sources;

import com.norletor.commonframework.SMARTUserHandle;
import com.norletor.homescreen.accessmanager.IAccessManager;
import com.norletor.homescreen.provider.database.AppDatabase;
import com.norletor.homescreen.provider.database.DatabaseInitializer;
import com.norletor.homescreen.utils.Constants;
import com.norletor.storagemanager.IRemovableStorageManager;

import java.util.Objects;

/**
 * Factory which creates most concrete implementations of IFileSource
 */
public class FileSourceFactory {
    /**
     * Shared by every source this factory creates; none of them is replaced after construction.
     */
    private IRemovableStorageManager mRemovableStorageManager;
    private AppDatabase mDatabase;
    private IAccessManager mAccessManager;

    /**
     * Constructor
     *
     * @param database {@link AppDatabase} used by the tile model factories of the file sources
     * @param removableStorageManager {@link UsbFileSource} requires {@link IRemovableStorageManager}
     *                               to be able to query device's USB files
     * @param accessManager {@link IAccessManager} used by the tile model factories of the file
     *                      sources
     */
    public FileSourceFactory(final AppDatabase database,
            final IRemovableStorageManager removableStorageManager,
            final IAccessManager accessManager) {

        // A null dependency fails here with NullPointerException instead of later, inside a
        // created source.
        mDatabase = Objects.requireNonNull(database);
        mRemovableStorageManager = Objects.requireNonNull(removableStorageManager);
        mAccessManager = Objects.requireNonNull(accessManager);
    }

    /**
     * Create concrete IFileSource which satisfies a certain SourceType
     * @param sourceType specific source type with provides meta data about the file source
     * @return concrete IFileSource implementation
     */
    public IFileSource create(SourceType sourceType) {
        // Compared by ID, not by identity, so any SourceType carrying a matching ID maps the same
        // way.
        if (sourceType.ID == SourceType.USB.ID) {
            return createUSBFileSource();
        } else if (sourceType.ID == SourceType.RECENTS.ID) {
            return createRecentFileSource();
        } else if (sourceType.ID == SourceType.SLS.ID) {
            return createCloudFileSource();
        } else if (sourceType.ID == SourceType.DOWNLOADS.ID) {
            return createFileSource(Constants.getDownloadsDir());
        } else if (sourceType.ID == SourceType.BOARD.ID) {
            return createFileSource(Constants.getSMARTAccountFilesDir());
        } else if (sourceType.ID == SourceType.SHARED.ID) {
            return createFileSource(Constants.getSMARTSharedFilesDir());
        }

        // else, default to local file source
        return createFileSource(SMARTUserHandle.isDefaultUser() ?
                Constants.getSMARTSharedFilesDir() : Constants.getSMARTAccountFilesDir());
    }

    /**
     * Whether USB is included is decided once, at creation; a device mounted later is not added to
     * this composite.
     */
    private IFileSource createRecentFileSource() {
        CompositeFileSource compositeFileSource = new CompositeFileSource();
        compositeFileSource.addFileSource(createFileSource(Constants.getSMARTSharedFilesDir()));
        compositeFileSource.addFileSource(createFileSource(Constants.getSMARTAccountFilesDir()));
        compositeFileSource.addFileSource(createFileSource(Constants.getDownloadsDir()));
        if (!mRemovableStorageManager.getMountedStorageDevices().isEmpty()) {
            compositeFileSource.addFileSource(createUSBFileSource());
        }
        return compositeFileSource;
    }

    private IFileSource createCloudFileSource() {
        return new CloudFileSource();
    }

    /**
     * Local sources show favorite icons in both modes, never a delete icon, and use the files
     * section.
     */
    private IFileSource createFileSource(final String rootDir) {
        TileModelFactory factory = new TileModelFactory(mDatabase, mAccessManager)
                .setNeedsDeleteIcon(false)
                .setNeedsFavoriteIcon(true)
                .setNeedsFavoriteIconEditMode(true)
                .setSectionId(DatabaseInitializer.FILES_SECTION_ID);
        return new LocalFileSource(rootDir, factory, false);
    }

    /**
     * USB tiles get neither favorite nor delete icons and use their own USB section.
     */
    private IFileSource createUSBFileSource() {
        TileModelFactory factory = new TileModelFactory(mDatabase, mAccessManager)
                .setNeedsDeleteIcon(false)
                .setNeedsFavoriteIcon(false)
                .setNeedsFavoriteIconEditMode(false)
                .setSectionId(DatabaseInitializer.USB_SECTION_ID);
        return new UsbFileSource(mRemovableStorageManager, factory);
    }
}
