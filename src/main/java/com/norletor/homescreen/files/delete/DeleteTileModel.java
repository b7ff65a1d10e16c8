/*
 * Holds one tile queued for deletion: its ids, type, label and path, whether it is a local file,
 * and the lock and grant flags DeleteController sets during lock checks. Equality and hashing use
 * only ids, type, label and path, so the flags and the local marker never affect them.
 */
package com.norletor.homescreen.files.delete;

import com.norletor.homescreen.tile.TileModel;

import java.util.Objects;

public class DeleteTileModel {

    private long tileId;
    private long shortcutId;
    private TileModel.TileType type;
    private String label;
    private String path;
    /**
     * Fixed at construction since there is no setter. It decides whether the lock probes include
     * this path and how getIsGranted answers.
     */
    private boolean isLocalFile;
    /**
     * Starts false and is set by DeleteController when the probe does not return GRANTED.
     */
    private boolean isLocked;
    private boolean isGranted;

    public DeleteTileModel(long tileId, long shortcutId, TileModel.TileType type, String label, String path,
                           boolean isLocalFile) {
        this.tileId = tileId;
        this.shortcutId = shortcutId;
        this.type = type;
        this.label = label;
        this.path = path;
        this.isLocalFile = isLocalFile;

        this.isLocked = false;
        this.isGranted = false;
    }

    public long getTileId() {
        return tileId;
    }

    public void setTileId(long id) {
        this.tileId = id;
    }

    public long getShortcutId() {
        return shortcutId;
    }

    public void setShortcutId(long id) {
        this.shortcutId = id;
    }

    public TileModel.TileType getType() {
        return type;
    }

    public void setType(TileModel.TileType type) {
        this.type = type;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    /**
     * Package-private, so only classes in the delete package read or change the lock and grant
     * flags.
     */
    boolean getIsLocked() {
        return isLocked;
    }

    void setIsLocked(boolean isLocked) {
        this.isLocked = isLocked;
    }

    /**
     * A non-local model reports granted even if setIsGranted was never called, so the GRANTED
     * filter always selects it.
     */
    boolean getIsGranted() {
        if (isLocalFile) {
            return isGranted;
        } else {
            return true;
        }
    }

    void setIsGranted(boolean isGranted) {
        this.isGranted = isGranted;
    }

    boolean getIsLocalFile() {
        return isLocalFile;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        DeleteTileModel tileModel = (DeleteTileModel) o;
        return tileId == tileModel.tileId &&
                shortcutId == tileModel.shortcutId &&
                type == tileModel.type &&
                Objects.equals(label, tileModel.label) &&
                Objects.equals(path, tileModel.path);
    }

    @Override
    public int hashCode() {
        return Objects.hash(tileId, shortcutId, type, label, path);
    }

    @Override
    public String toString() {
        // The text omits the local, lock and grant flags.
        return "TileModel{" +
                "tileId=" + tileId +
                ", shortcutId=" + shortcutId +
                ", type=" + type +
                ", label='" + label + '\'' +
                ", path='" + path + '\'' +
                '}';
    }
}
