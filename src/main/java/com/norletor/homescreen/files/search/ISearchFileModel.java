/*
 * Asynchronous search contract used by FilesSearch: one query in, one list of result tiles out.
 */
package com.norletor.homescreen.files.search;

import com.norletor.homescreen.tile.TileModel;

import io.reactivex.Single;

import java.util.List;

/**
 * Interface for search model
 */

public interface ISearchFileModel {
    Single<List<TileModel>> search(String query, boolean includeCloudFiles);
}
