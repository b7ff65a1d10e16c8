/*
 * Chooses which DeleteTileModels DeleteController collects by lock state: all, locked, unlocked,
 * or granted (non-local models always count as granted).
 */
package com.norletor.homescreen.files.delete;

public enum DeleteLockType {
    ALL,
    LOCKED,
    UNLOCKED,
    GRANTED
}
