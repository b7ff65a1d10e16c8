/*
 * Presents every mounted removable storage device as one composite file source, with a
 * LocalFileSource per device that hides system folders. The device list is read once, in the
 * constructor, and path queries go straight to the composite base.
 */
package com.norletor.homescreen.files.sources;

import androidx.annotation.NonNull;

import com.norletor.storagemanager.IRemovableStorageManager;
import com.norletor.storagemanager.StorageDevice;

import java.util.List;
import java.util.Objects;

class UsbFileSource extends CompositeFileSource {
    private final IRemovableStorageManager mRemovableStorageManager;
    private final TileModelFactory mTileModelFactory;

    UsbFileSource(@NonNull final IRemovableStorageManager removableStorageManager,
                  @NonNull final TileModelFactory tileModelFactory) {
        Objects.requireNonNull(removableStorageManager);
        mRemovableStorageManager = removableStorageManager;
        Objects.requireNonNull(tileModelFactory);
        mTileModelFactory = tileModelFactory;

        updateUsbSources();
    }

    @Override
    public List<String> getFullyQualifiedFolderPaths(String relativePath) {
        return super.getFullyQualifiedFolderPaths(relativePath);
    }

    @Override
    public List<String> getRootPaths() {
        return super.getRootPaths();
    }

    private void updateUsbSources() {
        // pass true to hide system folders
        removeAllFileSources();
        for (StorageDevice storageDevice : mRemovableStorageManager.getMountedStorageDevices()) {
            // Each device's mount path becomes that child source's root.
            addFileSource(new LocalFileSource(storageDevice.getPath(), mTileModelFactory, true));
        }
    }
}
