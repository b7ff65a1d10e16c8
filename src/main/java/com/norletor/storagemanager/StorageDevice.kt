package com.norletor.storagemanager

/**
 * A mounted removable device: the name the system shows for it and the path it is mounted at.
 */
data class StorageDevice(val name: String, val path: String)
