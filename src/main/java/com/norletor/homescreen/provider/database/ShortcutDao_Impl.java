/*
 * Implements the ShortcutDao operations on the Shortcut table with Room's adapter and statement
 * helpers, all routed through the one RoomDatabase given to the constructor. Each write runs
 * inside a beginTransaction, setTransactionSuccessful, endTransaction bracket, so an exception
 * skips the success mark and the change is rolled back. Reads run one query and copy each cursor
 * row into a new Shortcut, looking columns up by name. Fixed-shape updates and deletes reuse
 * shared prepared statements that are acquired per call and released in finally. List-based
 * deletes and updates compile a new statement with one placeholder per list element, and several
 * overrides only wrap the ShortcutDao body in a transaction so that all it issues commits or rolls
 * back as one unit.
 */
package com.norletor.homescreen.provider.database;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds no per-call state: besides the database handle it keeps only adapters and shared
 * statements built once in the constructor, so every call starts from the same fixed SQL text.
 */
public final class ShortcutDao_Impl extends ShortcutDao {
  /**
   * Handle that every adapter, shared statement, query and transaction in this class goes through.
   * A transaction begun here while the caller already holds one nests inside it, and an inner
   * failure leaves the outer transaction unable to commit.
   */
  private final RoomDatabase __db;

  /**
   * Writes a whole Shortcut row using INSERT OR REPLACE, so a row whose key or other unique column
   * collides with an existing row replaces that row instead of failing.
   */
  private final EntityInsertionAdapter __insertionAdapterOfShortcut;

  /**
   * Deletes by the entity's id alone; every other field of the Shortcut passed in is ignored when
   * the row is matched.
   */
  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfShortcut;

  /**
   * Overwrites all fifteen columns of the row whose id equals the passed Shortcut's id, using
   * UPDATE OR REPLACE conflict handling.
   */
  private final EntityDeletionOrUpdateAdapter __updateAdapterOfShortcut;

  /**
   * Reused single-row delete by id; its bound id decides the row count that deleteWithId returns.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteWithId;

  /**
   * Reused delete whose bound value is a LIKE pattern on uri, so any wildcards come from the
   * caller.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteShortcutsByUriPart;

  /**
   * Reused delete that removes the Shortcut rows joined to one section id through Section.srefid.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteShortcutsBySection;

  /**
   * Reused update that sets the disabled flag for all type 2 rows of one package.
   */
  private final SharedSQLiteStatement __preparedStmtOfUpdateAppShortcutVisibility;

  /**
   * Reused update of the user-editable fields of one row, keyed by id in the last placeholder.
   */
  private final SharedSQLiteStatement __preparedStmtOfUpdateNameAndUrlByUser;

  /**
   * Reused delete that only removes a row when both its id and its type match.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteByIdAndType;

  /**
   * Reused rename that also stamps dateModified; the two-argument updateName uses the other
   * statement, which leaves the date alone.
   */
  private final SharedSQLiteStatement __preparedStmtOfUpdateName;

  /**
   * Reused rename that changes only name, keeping dateModified as it was.
   */
  private final SharedSQLiteStatement __preparedStmtOfUpdateName_1;

  /**
   * Reused rename keyed by path, narrowed by a type, package and uri prefix fixed in the SQL text.
   */
  private final SharedSQLiteStatement __preparedStmtOfUpdateKappName;

  /**
   * Reused delete of type 2 rows for one package; only the package is bound at call time.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteByPackageAndType;

  /**
   * Builds every adapter and shared statement against the same database. Each createQuery only
   * supplies SQL text; the statement is compiled when an adapter or acquire first needs it, not
   * here.
   */
  public ShortcutDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // The SQL column list and the bind positions below must stay in the same order; adding or
    // moving a column needs both changed together.
    this.__insertionAdapterOfShortcut = new EntityInsertionAdapter<Shortcut>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) sends an id of 0 to the table as NULL; with an integer primary key SQLite
        // then assigns a fresh row id, so a Shortcut never inserted before can carry id 0. Any
        // other id is written as given and, under OR REPLACE, replaces a row already holding that
        // id.
        return "INSERT OR REPLACE INTO `Shortcut`(`id`,`name`,`uri`,`previewUri`,`mimeType`,`dateModified`,`userRef`,`shortcutType`,`appPackage`,`viewActionUri`,`remoteResourceId`,`disabledBySetting`,`contentServiceId`,`nameEditedByUser`,`path`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Shortcut value) {
        // Position 1 pairs with the nullif placeholder, so a plain 0 here becomes the NULL that
        // asks for a new key.
        stmt.bindLong(1, value.id);
        // Nullable String fields bind SQL NULL explicitly, because the Android bindString call
        // rejects a null argument.
        if (value.name == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.name);
        }
        if (value.uri == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.uri);
        }
        if (value.previewUri == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.previewUri);
        }
        if (value.mimeType == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.mimeType);
        }
        // dateModified is a primitive and is always bound as a number, so an unset value is stored
        // as 0 rather than NULL.
        stmt.bindLong(6, value.dateModified);
        // userRef is a boxed integer; binding NULL keeps "no user" distinct from a user reference
        // of 0, which the readers restore with an isNull check.
        if (value.userRef == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindLong(7, value.userRef);
        }
        // shortcutType is a primitive int, bound as a long; the queries below filter on values
        // such as 0, 2, 3, 4 and 6 of this column.
        stmt.bindLong(8, value.shortcutType);
        if (value.appPackage == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.appPackage);
        }
        if (value.viewActionUri == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.viewActionUri);
        }
        if (value.remoteResourceId == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.remoteResourceId);
        }
        final int _tmp;
        // SQLite has no boolean type, so true is stored as 1 and false as 0; the readers treat any
        // nonzero value as true.
        _tmp = value.disabledBySetting ? 1 : 0;
        stmt.bindLong(12, _tmp);
        if (value.contentServiceId == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.contentServiceId);
        }
        final int _tmp_1;
        // Same 1/0 encoding at position 14 for the flag that the user-rename update also sets.
        _tmp_1 = value.nameEditedByUser ? 1 : 0;
        stmt.bindLong(14, _tmp_1);
        // path is the fifteenth and last column of the list, so it takes the final placeholder.
        if (value.path == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.path);
        }
      }
    };
    // Delete adapter shared by both delete overloads; handle and handleMultiple run this
    // one-placeholder statement per entity.
    this.__deletionAdapterOfShortcut = new EntityDeletionOrUpdateAdapter<Shortcut>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `Shortcut` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Shortcut value) {
        // Only the id is bound, so a Shortcut with stale or empty other fields still deletes its
        // row.
        stmt.bindLong(1, value.id);
      }
    };
    // Update adapter for whole-entity updates; its bind matches the insert order for the first
    // fifteen positions and adds a sixteenth for the WHERE clause.
    this.__updateAdapterOfShortcut = new EntityDeletionOrUpdateAdapter<Shortcut>(__db) {
      @Override
      public String createQuery() {
        // Sixteen placeholders: fifteen SET values followed by the WHERE id. OR REPLACE means that
        // if the new values clash with a unique constraint held by some other row, that other row
        // is deleted so the update can proceed.
        return "UPDATE OR REPLACE `Shortcut` SET `id` = ?,`name` = ?,`uri` = ?,`previewUri` = ?,`mimeType` = ?,`dateModified` = ?,`userRef` = ?,`shortcutType` = ?,`appPackage` = ?,`viewActionUri` = ?,`remoteResourceId` = ?,`disabledBySetting` = ?,`contentServiceId` = ?,`nameEditedByUser` = ?,`path` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Shortcut value) {
        // Unlike the insert there is no nullif here, so an id of 0 is written as 0 and only
        // matches an existing row whose id is 0.
        stmt.bindLong(1, value.id);
        if (value.name == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.name);
        }
        if (value.uri == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.uri);
        }
        if (value.previewUri == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.previewUri);
        }
        if (value.mimeType == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.mimeType);
        }
        stmt.bindLong(6, value.dateModified);
        if (value.userRef == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindLong(7, value.userRef);
        }
        stmt.bindLong(8, value.shortcutType);
        if (value.appPackage == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.appPackage);
        }
        if (value.viewActionUri == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.viewActionUri);
        }
        if (value.remoteResourceId == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.remoteResourceId);
        }
        final int _tmp;
        _tmp = value.disabledBySetting ? 1 : 0;
        stmt.bindLong(12, _tmp);
        if (value.contentServiceId == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.contentServiceId);
        }
        final int _tmp_1;
        _tmp_1 = value.nameEditedByUser ? 1 : 0;
        stmt.bindLong(14, _tmp_1);
        if (value.path == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.path);
        }
        // The same id fills position 16, so the WHERE clause finds the row by its current id and
        // the SET id leaves the key unchanged; a Shortcut whose id is not in the table updates
        // nothing.
        stmt.bindLong(16, value.id);
      }
    };
    // Shared statements: acquire hands out the single compiled copy when it is free, and callers
    // must release it so later calls can reuse it.
    this.__preparedStmtOfDeleteWithId = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM Shortcut WHERE id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteShortcutsByUriPart = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The parameter is a whole LIKE pattern; SQLite LIKE treats % and _ as wildcards and folds
        // ASCII case by default.
        final String _query = "DELETE FROM Shortcut WHERE uri LIKE ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteShortcutsBySection = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The subquery collects the ids of Shortcut rows joined to the given section; the outer
        // delete removes only those Shortcut rows and leaves the Section rows in place.
        final String _query = "DELETE FROM Shortcut WHERE id IN (SELECT sh.id FROM Shortcut AS sh INNER JOIN Section AS sec ON sh.id = sec.srefid WHERE sec.sectionId = ?)";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateAppShortcutVisibility = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The shortcut type is fixed at 2 in the text, so only rows of that type with the bound
        // package change.
        final String _query = "UPDATE Shortcut SET disabledBySetting = ? WHERE appPackage = ? AND shortcutType = 2";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateNameAndUrlByUser = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Placeholder order is name, uri, viewActionUri, dateModified, nameEditedByUser, then id;
        // the caller binds in this order, not in its own parameter order.
        final String _query = "UPDATE Shortcut SET name=?, uri=?, viewActionUri=?, dateModified=?, nameEditedByUser=? WHERE id =?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteByIdAndType = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Both conditions must hold, so an id whose row has a different type is left in place.
        final String _query = "DELETE from Shortcut WHERE id = ? AND shortcutType = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateName = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Three placeholders: name, then dateModified, then the id in the WHERE clause.
        final String _query = "UPDATE Shortcut SET name =?, dateModified =?  WHERE id =?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateName_1 = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Two placeholders: name, then id; dateModified is not touched.
        final String _query = "UPDATE Shortcut SET name =? WHERE id =?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateKappName = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Only path is matched by value; type 0, the package and the uri prefix are literals in
        // the text, and every row meeting all of them gets the new name.
        final String _query = "UPDATE Shortcut SET name =? WHERE path =? AND shortcutType = 0 AND appPackage = 'com.norletor.enw.kapp'"
                + "AND uri LIKE 'content://com.norletor.enw.kapp.whiteboard/entries/%'";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteByPackageAndType = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // SQLite treats == as =, so this matches the bound package exactly; NULL matches nothing.
        final String _query = "DELETE FROM Shortcut WHERE appPackage == ? AND shortcutType = 2";
        return _query;
      }
    };
  }

  /**
   * Returns the row id that the insert reports for the written row; for a Shortcut with id 0 this
   * is the newly assigned id that callers need to link it elsewhere.
   */
  @Override
  public long insert(final Shortcut shortcut) {
    // The success mark is set only after the insert returns, so an exception from the adapter
    // leaves it unset and endTransaction rolls the insert back.
    __db.beginTransaction();
    try {
      long _result = __insertionAdapterOfShortcut.insertAndReturnId(shortcut);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      // Runs on both paths; it commits when the success mark was set and rolls back otherwise.
      __db.endTransaction();
    }
  }

  /**
   * Removes the row matching the Shortcut's id inside its own transaction; no row matching is not
   * an error.
   */
  @Override
  public void delete(final Shortcut shortcut) {
    __db.beginTransaction();
    try {
      __deletionAdapterOfShortcut.handle(shortcut);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Returns how many rows were removed: handleMultiple adds up each entity's count. With three
   * Shortcuts of which two exist, the total is 2; an empty list gives 0.
   */
  @Override
  public int delete(final List<Shortcut> shortcut) {
    __db.beginTransaction();
    try {
      int _total = 0;
      _total += __deletionAdapterOfShortcut.handleMultiple(shortcut);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Varargs form: every Shortcut is written with the full-row update and the total counts only
   * rows that existed, so three entities with one unknown id give 2.
   */
  @Override
  public int updateShortcuts(final Shortcut... shortcut) {
    __db.beginTransaction();
    try {
      int _total = 0;
      _total += __updateAdapterOfShortcut.handleMultiple(shortcut);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * List form of the same whole-row update; all entities commit together or, on an exception, none
   * do.
   */
  @Override
  public int updateShortcuts(final List<Shortcut> shortcuts) {
    __db.beginTransaction();
    try {
      int _total = 0;
      _total += __updateAdapterOfShortcut.handleMultiple(shortcuts);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Adds only a transaction around the ShortcutDao body, so every statement that body issues
   * commits or rolls back together.
   */
  @Override
  public void deleteSubItems(final String rootFolderUri) {
    __db.beginTransaction();
    try {
      // If the parent body throws partway, the success mark is never set and the changes it
      // already made are undone.
      super.deleteSubItems(rootFolderUri);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Transaction wrapper around the ShortcutDao body that takes a local path and a content service
   * id.
   */
  @Override
  public void convertLocalToContentServicesShortcut(final String absoluteLocalPath,
      final String csId) {
    __db.beginTransaction();
    try {
      // Both arguments pass through unchanged; a failure inside the body rolls back all of its
      // writes.
      super.convertLocalToContentServicesShortcut(absoluteLocalPath,csId);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Returns the parent body's result unchanged, but only after the success mark is set; if the
   * body throws, nothing is returned and its writes are undone.
   */
  @Override
  public long updateShortcut(final String oldPath, final String newPath) {
    __db.beginTransaction();
    try {
      long _result = super.updateShortcut(oldPath,newPath);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Transaction wrapper for the three-argument path and uri-part change, so partial changes never
   * become visible on failure.
   */
  @Override
  public void updateFolderShortcutPath(final String oldPath, final String oldUriPart,
      final String newUriPart) {
    __db.beginTransaction();
    try {
      super.updateFolderShortcutPath(oldPath,oldUriPart,newUriPart);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Package-private like the method it overrides; it still gets the same transaction bracket as
   * the public wrappers.
   */
  @Override
  void updateKappShortcut(final String oldPath, final String newPath) {
    __db.beginTransaction();
    try {
      super.updateKappShortcut(oldPath,newPath);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Wraps the parent cleanup in one transaction, so a mid-run failure leaves the table as it was
   * before the call.
   */
  @Override
  public void removeInvalidShortcuts() {
    __db.beginTransaction();
    try {
      super.removeInvalidShortcuts();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Returns the number of rows deleted, 0 when no row has that id.
   */
  @Override
  public int deleteWithId(final long id) {
    // The statement is acquired before the transaction starts and released only after it ends, so
    // it stays checked out for the whole call.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteWithId.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      _stmt.bindLong(_argIndex, id);
      // executeUpdateDelete returns the changed-row count of this statement alone, which becomes
      // the method's result.
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      // Released after endTransaction, even when the delete throws, so the shared statement is
      // never left checked out.
      __preparedStmtOfDeleteWithId.release(_stmt);
    }
  }

  /**
   * Deletes every row whose uri matches the caller's LIKE pattern, for example "%/docs/%" removes
   * any uri containing "/docs/". A null pattern binds NULL, and LIKE NULL matches nothing.
   */
  @Override
  public void deleteShortcutsByUriPart(final String uriPart) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteShortcutsByUriPart.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      // NULL is bound explicitly because bindString rejects null; the result is a delete that
      // removes no rows.
      if (uriPart == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, uriPart);
      }
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteShortcutsByUriPart.release(_stmt);
    }
  }

  /**
   * Removes the Shortcut rows linked to the section id through Section.srefid; an unknown section
   * id removes nothing.
   */
  @Override
  public void deleteShortcutsBySection(final long sectionId) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteShortcutsBySection.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      _stmt.bindLong(_argIndex, sectionId);
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteShortcutsBySection.release(_stmt);
    }
  }

  /**
   * Sets disabledBySetting for every type 2 row of the package: true is bound as 1 and false as 0.
   */
  @Override
  public void updateAppShortcutVisibility(final String appPackage, final boolean disabled) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateAppShortcutVisibility.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      final int _tmp;
      _tmp = disabled ? 1 : 0;
      _stmt.bindLong(_argIndex, _tmp);
      // The package goes to position 2 because the SET value comes first in the SQL text; a null
      // package updates nothing.
      _argIndex = 2;
      if (appPackage == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, appPackage);
      }
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateAppShortcutVisibility.release(_stmt);
    }
  }

  /**
   * Updates name, uri, viewActionUri, dateModified and the user-edit flag of one row; all other
   * columns keep their values.
   */
  @Override
  public void updateNameAndUrlByUser(final long shortcutId, final String name, final String url,
      final String viewActionUri, final long dateModified, final boolean nameEditedByUser) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateNameAndUrlByUser.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      // A null name, url or viewActionUri is written as NULL into that column rather than skipped.
      if (name == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, name);
      }
      _argIndex = 2;
      if (url == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, url);
      }
      _argIndex = 3;
      if (viewActionUri == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, viewActionUri);
      }
      _argIndex = 4;
      _stmt.bindLong(_argIndex, dateModified);
      _argIndex = 5;
      final int _tmp;
      _tmp = nameEditedByUser ? 1 : 0;
      _stmt.bindLong(_argIndex, _tmp);
      // The id takes the last position, 6, because the WHERE clause follows all five SET values.
      _argIndex = 6;
      _stmt.bindLong(_argIndex, shortcutId);
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateNameAndUrlByUser.release(_stmt);
    }
  }

  /**
   * Deletes only when the row with this id also has the given type; a mismatch leaves the row and
   * throws nothing.
   */
  @Override
  public void deleteByIdAndType(final long shortcutId, final int shortcutType) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByIdAndType.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      _stmt.bindLong(_argIndex, shortcutId);
      _argIndex = 2;
      _stmt.bindLong(_argIndex, shortcutType);
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteByIdAndType.release(_stmt);
    }
  }

  /**
   * Renames one row and sets dateModified to the given value in the same statement.
   */
  @Override
  public void updateName(final long shortcutId, final String name, final long dateModified) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateName.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      if (name == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, name);
      }
      _argIndex = 2;
      _stmt.bindLong(_argIndex, dateModified);
      _argIndex = 3;
      _stmt.bindLong(_argIndex, shortcutId);
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateName.release(_stmt);
    }
  }

  /**
   * Renames one row but leaves dateModified unchanged; it uses the second shared statement because
   * the SQL differs.
   */
  @Override
  public void updateName(final long shortcutId, final String name) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateName_1.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      if (name == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, name);
      }
      _argIndex = 2;
      _stmt.bindLong(_argIndex, shortcutId);
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateName_1.release(_stmt);
    }
  }

  /**
   * Renames every row whose path equals the argument and which also meets the fixed type, package
   * and uri conditions in the SQL.
   */
  @Override
  public void updateKappName(final String name, final String path) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateKappName.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      if (name == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, name);
      }
      _argIndex = 2;
      // A null path binds NULL, and path = NULL is never true, so no row is renamed.
      if (path == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, path);
      }
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateKappName.release(_stmt);
    }
  }

  /**
   * Deletes the type 2 rows of the named package; rows of other types for that package remain.
   */
  @Override
  public void deleteByPackageAndType(final String packageName) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByPackageAndType.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      if (packageName == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, packageName);
      }
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteByPackageAndType.release(_stmt);
    }
  }

  /**
   * Reads every row. The query object comes from Room's pool with no arguments and goes back in
   * finally.
   */
  @Override
  public List<Shortcut> getAll() {
    final String _sql = "SELECT * FROM Shortcut";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The query runs outside any transaction started here; it reads whatever is committed or
    // visible to the caller's own transaction.
    final Cursor _cursor = __db.query(_statement);
    try {
      // Column positions are looked up by name once before the loop, so the column order of SELECT
      // * does not matter; a missing column makes getColumnIndexOrThrow throw.
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfUri = _cursor.getColumnIndexOrThrow("uri");
      final int _cursorIndexOfPreviewUri = _cursor.getColumnIndexOrThrow("previewUri");
      final int _cursorIndexOfMimeType = _cursor.getColumnIndexOrThrow("mimeType");
      final int _cursorIndexOfDateModified = _cursor.getColumnIndexOrThrow("dateModified");
      final int _cursorIndexOfUserRef = _cursor.getColumnIndexOrThrow("userRef");
      final int _cursorIndexOfShortcutType = _cursor.getColumnIndexOrThrow("shortcutType");
      final int _cursorIndexOfAppPackage = _cursor.getColumnIndexOrThrow("appPackage");
      final int _cursorIndexOfViewActionUri = _cursor.getColumnIndexOrThrow("viewActionUri");
      final int _cursorIndexOfRemoteResourceId = _cursor.getColumnIndexOrThrow("remoteResourceId");
      final int _cursorIndexOfDisabledBySetting = _cursor.getColumnIndexOrThrow("disabledBySetting");
      final int _cursorIndexOfContentServiceId = _cursor.getColumnIndexOrThrow("contentServiceId");
      final int _cursorIndexOfNameEditedByUser = _cursor.getColumnIndexOrThrow("nameEditedByUser");
      final int _cursorIndexOfPath = _cursor.getColumnIndexOrThrow("path");
      // The list is sized from the row count; an empty table yields an empty list, never null.
      final List<Shortcut> _result = new ArrayList<Shortcut>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Shortcut _item;
        _item = new Shortcut();
        // getLong returns 0 for a NULL value, so the primitive id and dateModified fields cannot
        // tell NULL from 0.
        _item.id = _cursor.getLong(_cursorIndexOfId);
        // getString returns null for a NULL column, so nullable text fields round-trip unchanged.
        _item.name = _cursor.getString(_cursorIndexOfName);
        _item.uri = _cursor.getString(_cursorIndexOfUri);
        _item.previewUri = _cursor.getString(_cursorIndexOfPreviewUri);
        _item.mimeType = _cursor.getString(_cursorIndexOfMimeType);
        _item.dateModified = _cursor.getLong(_cursorIndexOfDateModified);
        // userRef needs the isNull check because getInt would turn NULL into 0, which the insert
        // kept distinct.
        if (_cursor.isNull(_cursorIndexOfUserRef)) {
          _item.userRef = null;
        } else {
          _item.userRef = _cursor.getInt(_cursorIndexOfUserRef);
        }
        _item.shortcutType = _cursor.getInt(_cursorIndexOfShortcutType);
        _item.appPackage = _cursor.getString(_cursorIndexOfAppPackage);
        _item.viewActionUri = _cursor.getString(_cursorIndexOfViewActionUri);
        _item.remoteResourceId = _cursor.getString(_cursorIndexOfRemoteResourceId);
        final int _tmp;
        // Any nonzero stored value reads as true, so 1 and other nonzero integers both give true.
        _tmp = _cursor.getInt(_cursorIndexOfDisabledBySetting);
        _item.disabledBySetting = _tmp != 0;
        _item.contentServiceId = _cursor.getString(_cursorIndexOfContentServiceId);
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfNameEditedByUser);
        _item.nameEditedByUser = _tmp_1 != 0;
        _item.path = _cursor.getString(_cursorIndexOfPath);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Closing the cursor and releasing the query in finally happens even when a column lookup or
      // mapping throws.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns the highest id, or 0 when the table has no rows. With ids 3, 8 and 5 the descending
   * sort puts 8 first and LIMIT 1 returns it.
   */
  @Override
  public long getLargestId() {
    final String _sql = "SELECT id FROM Shortcut ORDER BY id DESC LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final long _result;
      if (_cursor.moveToFirst()) {
        // The query selects only id, so index 0 is that column; a NULL id would also read as 0.
        _result = _cursor.getLong(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns the first row whose uri equals the argument, or null when none does. LIMIT 1 without
   * ORDER BY leaves the choice among several matches to SQLite.
   */
  @Override
  public Shortcut getWithUri(final String uri) {
    final String _sql = "SELECT * FROM Shortcut WHERE uri = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null uri binds NULL, and uri = NULL matches no row, so the method returns null.
    if (uri == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, uri);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfUri = _cursor.getColumnIndexOrThrow("uri");
      final int _cursorIndexOfPreviewUri = _cursor.getColumnIndexOrThrow("previewUri");
      final int _cursorIndexOfMimeType = _cursor.getColumnIndexOrThrow("mimeType");
      final int _cursorIndexOfDateModified = _cursor.getColumnIndexOrThrow("dateModified");
      final int _cursorIndexOfUserRef = _cursor.getColumnIndexOrThrow("userRef");
      final int _cursorIndexOfShortcutType = _cursor.getColumnIndexOrThrow("shortcutType");
      final int _cursorIndexOfAppPackage = _cursor.getColumnIndexOrThrow("appPackage");
      final int _cursorIndexOfViewActionUri = _cursor.getColumnIndexOrThrow("viewActionUri");
      final int _cursorIndexOfRemoteResourceId = _cursor.getColumnIndexOrThrow("remoteResourceId");
      final int _cursorIndexOfDisabledBySetting = _cursor.getColumnIndexOrThrow("disabledBySetting");
      final int _cursorIndexOfContentServiceId = _cursor.getColumnIndexOrThrow("contentServiceId");
      final int _cursorIndexOfNameEditedByUser = _cursor.getColumnIndexOrThrow("nameEditedByUser");
      final int _cursorIndexOfPath = _cursor.getColumnIndexOrThrow("path");
      // _result stays null unless moveToFirst finds a row; only then is a Shortcut built and
      // filled.
      final Shortcut _result;
      if(_cursor.moveToFirst()) {
        _result = new Shortcut();
        _result.id = _cursor.getLong(_cursorIndexOfId);
        _result.name = _cursor.getString(_cursorIndexOfName);
        _result.uri = _cursor.getString(_cursorIndexOfUri);
        _result.previewUri = _cursor.getString(_cursorIndexOfPreviewUri);
        _result.mimeType = _cursor.getString(_cursorIndexOfMimeType);
        _result.dateModified = _cursor.getLong(_cursorIndexOfDateModified);
        if (_cursor.isNull(_cursorIndexOfUserRef)) {
          _result.userRef = null;
        } else {
          _result.userRef = _cursor.getInt(_cursorIndexOfUserRef);
        }
        _result.shortcutType = _cursor.getInt(_cursorIndexOfShortcutType);
        _result.appPackage = _cursor.getString(_cursorIndexOfAppPackage);
        _result.viewActionUri = _cursor.getString(_cursorIndexOfViewActionUri);
        _result.remoteResourceId = _cursor.getString(_cursorIndexOfRemoteResourceId);
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfDisabledBySetting);
        _result.disabledBySetting = _tmp != 0;
        _result.contentServiceId = _cursor.getString(_cursorIndexOfContentServiceId);
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfNameEditedByUser);
        _result.nameEditedByUser = _tmp_1 != 0;
        _result.path = _cursor.getString(_cursorIndexOfPath);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Same single-row lookup as getWithUri but on path; a null path or no match returns null.
   */
  @Override
  public Shortcut getWithPath(final String path) {
    final String _sql = "SELECT * FROM Shortcut WHERE path = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (path == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, path);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfUri = _cursor.getColumnIndexOrThrow("uri");
      final int _cursorIndexOfPreviewUri = _cursor.getColumnIndexOrThrow("previewUri");
      final int _cursorIndexOfMimeType = _cursor.getColumnIndexOrThrow("mimeType");
      final int _cursorIndexOfDateModified = _cursor.getColumnIndexOrThrow("dateModified");
      final int _cursorIndexOfUserRef = _cursor.getColumnIndexOrThrow("userRef");
      final int _cursorIndexOfShortcutType = _cursor.getColumnIndexOrThrow("shortcutType");
      final int _cursorIndexOfAppPackage = _cursor.getColumnIndexOrThrow("appPackage");
      final int _cursorIndexOfViewActionUri = _cursor.getColumnIndexOrThrow("viewActionUri");
      final int _cursorIndexOfRemoteResourceId = _cursor.getColumnIndexOrThrow("remoteResourceId");
      final int _cursorIndexOfDisabledBySetting = _cursor.getColumnIndexOrThrow("disabledBySetting");
      final int _cursorIndexOfContentServiceId = _cursor.getColumnIndexOrThrow("contentServiceId");
      final int _cursorIndexOfNameEditedByUser = _cursor.getColumnIndexOrThrow("nameEditedByUser");
      final int _cursorIndexOfPath = _cursor.getColumnIndexOrThrow("path");
      final Shortcut _result;
      // moveToFirst is false for an empty result, which sends control to the null branch.
      if(_cursor.moveToFirst()) {
        _result = new Shortcut();
        _result.id = _cursor.getLong(_cursorIndexOfId);
        _result.name = _cursor.getString(_cursorIndexOfName);
        _result.uri = _cursor.getString(_cursorIndexOfUri);
        _result.previewUri = _cursor.getString(_cursorIndexOfPreviewUri);
        _result.mimeType = _cursor.getString(_cursorIndexOfMimeType);
        _result.dateModified = _cursor.getLong(_cursorIndexOfDateModified);
        if (_cursor.isNull(_cursorIndexOfUserRef)) {
          _result.userRef = null;
        } else {
          _result.userRef = _cursor.getInt(_cursorIndexOfUserRef);
        }
        _result.shortcutType = _cursor.getInt(_cursorIndexOfShortcutType);
        _result.appPackage = _cursor.getString(_cursorIndexOfAppPackage);
        _result.viewActionUri = _cursor.getString(_cursorIndexOfViewActionUri);
        _result.remoteResourceId = _cursor.getString(_cursorIndexOfRemoteResourceId);
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfDisabledBySetting);
        _result.disabledBySetting = _tmp != 0;
        _result.contentServiceId = _cursor.getString(_cursorIndexOfContentServiceId);
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfNameEditedByUser);
        _result.nameEditedByUser = _tmp_1 != 0;
        _result.path = _cursor.getString(_cursorIndexOfPath);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public Shortcut getWithUriCaseInsensitive(final String uri) {
    final String _sql = "SELECT * FROM Shortcut WHERE uri = ? COLLATE NOCASE LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (uri == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, uri);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfUri = _cursor.getColumnIndexOrThrow("uri");
      final int _cursorIndexOfPreviewUri = _cursor.getColumnIndexOrThrow("previewUri");
      final int _cursorIndexOfMimeType = _cursor.getColumnIndexOrThrow("mimeType");
      final int _cursorIndexOfDateModified = _cursor.getColumnIndexOrThrow("dateModified");
      final int _cursorIndexOfUserRef = _cursor.getColumnIndexOrThrow("userRef");
      final int _cursorIndexOfShortcutType = _cursor.getColumnIndexOrThrow("shortcutType");
      final int _cursorIndexOfAppPackage = _cursor.getColumnIndexOrThrow("appPackage");
      final int _cursorIndexOfViewActionUri = _cursor.getColumnIndexOrThrow("viewActionUri");
      final int _cursorIndexOfRemoteResourceId = _cursor.getColumnIndexOrThrow("remoteResourceId");
      final int _cursorIndexOfDisabledBySetting = _cursor.getColumnIndexOrThrow("disabledBySetting");
      final int _cursorIndexOfContentServiceId = _cursor.getColumnIndexOrThrow("contentServiceId");
      final int _cursorIndexOfNameEditedByUser = _cursor.getColumnIndexOrThrow("nameEditedByUser");
      final int _cursorIndexOfPath = _cursor.getColumnIndexOrThrow("path");
      final Shortcut _result;
      // When several uris differ only in ASCII case, any one of them may be returned, since the
      // query sets no order.
      if(_cursor.moveToFirst()) {
        _result = new Shortcut();
        _result.id = _cursor.getLong(_cursorIndexOfId);
        _result.name = _cursor.getString(_cursorIndexOfName);
        _result.uri = _cursor.getString(_cursorIndexOfUri);
        _result.previewUri = _cursor.getString(_cursorIndexOfPreviewUri);
        _result.mimeType = _cursor.getString(_cursorIndexOfMimeType);
        _result.dateModified = _cursor.getLong(_cursorIndexOfDateModified);
        if (_cursor.isNull(_cursorIndexOfUserRef)) {
          _result.userRef = null;
        } else {
          _result.userRef = _cursor.getInt(_cursorIndexOfUserRef);
        }
        _result.shortcutType = _cursor.getInt(_cursorIndexOfShortcutType);
        _result.appPackage = _cursor.getString(_cursorIndexOfAppPackage);
        _result.viewActionUri = _cursor.getString(_cursorIndexOfViewActionUri);
        _result.remoteResourceId = _cursor.getString(_cursorIndexOfRemoteResourceId);
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfDisabledBySetting);
        _result.disabledBySetting = _tmp != 0;
        _result.contentServiceId = _cursor.getString(_cursorIndexOfContentServiceId);
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfNameEditedByUser);
        _result.nameEditedByUser = _tmp_1 != 0;
        _result.path = _cursor.getString(_cursorIndexOfPath);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns the first row with both the given package and type, or null; a null package binds NULL
   * and matches nothing.
   */
  @Override
  public Shortcut getWithAppType(final String packageName, final int shortcutType) {
    final String _sql = "SELECT * FROM Shortcut WHERE appPackage = ? AND shortcutType = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (packageName == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, packageName);
    }
    // The type goes to position 2 as a number, following the placeholder order in the SQL.
    _argIndex = 2;
    _statement.bindLong(_argIndex, shortcutType);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfUri = _cursor.getColumnIndexOrThrow("uri");
      final int _cursorIndexOfPreviewUri = _cursor.getColumnIndexOrThrow("previewUri");
      final int _cursorIndexOfMimeType = _cursor.getColumnIndexOrThrow("mimeType");
      final int _cursorIndexOfDateModified = _cursor.getColumnIndexOrThrow("dateModified");
      final int _cursorIndexOfUserRef = _cursor.getColumnIndexOrThrow("userRef");
      final int _cursorIndexOfShortcutType = _cursor.getColumnIndexOrThrow("shortcutType");
      final int _cursorIndexOfAppPackage = _cursor.getColumnIndexOrThrow("appPackage");
      final int _cursorIndexOfViewActionUri = _cursor.getColumnIndexOrThrow("viewActionUri");
      final int _cursorIndexOfRemoteResourceId = _cursor.getColumnIndexOrThrow("remoteResourceId");
      final int _cursorIndexOfDisabledBySetting = _cursor.getColumnIndexOrThrow("disabledBySetting");
      final int _cursorIndexOfContentServiceId = _cursor.getColumnIndexOrThrow("contentServiceId");
      final int _cursorIndexOfNameEditedByUser = _cursor.getColumnIndexOrThrow("nameEditedByUser");
      final int _cursorIndexOfPath = _cursor.getColumnIndexOrThrow("path");
      final Shortcut _result;
      if(_cursor.moveToFirst()) {
        _result = new Shortcut();
        _result.id = _cursor.getLong(_cursorIndexOfId);
        _result.name = _cursor.getString(_cursorIndexOfName);
        _result.uri = _cursor.getString(_cursorIndexOfUri);
        _result.previewUri = _cursor.getString(_cursorIndexOfPreviewUri);
        _result.mimeType = _cursor.getString(_cursorIndexOfMimeType);
        _result.dateModified = _cursor.getLong(_cursorIndexOfDateModified);
        if (_cursor.isNull(_cursorIndexOfUserRef)) {
          _result.userRef = null;
        } else {
          _result.userRef = _cursor.getInt(_cursorIndexOfUserRef);
        }
        _result.shortcutType = _cursor.getInt(_cursorIndexOfShortcutType);
        _result.appPackage = _cursor.getString(_cursorIndexOfAppPackage);
        _result.viewActionUri = _cursor.getString(_cursorIndexOfViewActionUri);
        _result.remoteResourceId = _cursor.getString(_cursorIndexOfRemoteResourceId);
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfDisabledBySetting);
        _result.disabledBySetting = _tmp != 0;
        _result.contentServiceId = _cursor.getString(_cursorIndexOfContentServiceId);
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfNameEditedByUser);
        _result.nameEditedByUser = _tmp_1 != 0;
        _result.path = _cursor.getString(_cursorIndexOfPath);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Looks up one row by id; returns null when no row has that id.
   */
  @Override
  public Shortcut getWithId(final long shortcutId) {
    final String _sql = "SELECT * FROM Shortcut WHERE id = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The id is a primitive, so this lookup never binds NULL.
    _statement.bindLong(_argIndex, shortcutId);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfUri = _cursor.getColumnIndexOrThrow("uri");
      final int _cursorIndexOfPreviewUri = _cursor.getColumnIndexOrThrow("previewUri");
      final int _cursorIndexOfMimeType = _cursor.getColumnIndexOrThrow("mimeType");
      final int _cursorIndexOfDateModified = _cursor.getColumnIndexOrThrow("dateModified");
      final int _cursorIndexOfUserRef = _cursor.getColumnIndexOrThrow("userRef");
      final int _cursorIndexOfShortcutType = _cursor.getColumnIndexOrThrow("shortcutType");
      final int _cursorIndexOfAppPackage = _cursor.getColumnIndexOrThrow("appPackage");
      final int _cursorIndexOfViewActionUri = _cursor.getColumnIndexOrThrow("viewActionUri");
      final int _cursorIndexOfRemoteResourceId = _cursor.getColumnIndexOrThrow("remoteResourceId");
      final int _cursorIndexOfDisabledBySetting = _cursor.getColumnIndexOrThrow("disabledBySetting");
      final int _cursorIndexOfContentServiceId = _cursor.getColumnIndexOrThrow("contentServiceId");
      final int _cursorIndexOfNameEditedByUser = _cursor.getColumnIndexOrThrow("nameEditedByUser");
      final int _cursorIndexOfPath = _cursor.getColumnIndexOrThrow("path");
      final Shortcut _result;
      if(_cursor.moveToFirst()) {
        _result = new Shortcut();
        _result.id = _cursor.getLong(_cursorIndexOfId);
        _result.name = _cursor.getString(_cursorIndexOfName);
        _result.uri = _cursor.getString(_cursorIndexOfUri);
        _result.previewUri = _cursor.getString(_cursorIndexOfPreviewUri);
        _result.mimeType = _cursor.getString(_cursorIndexOfMimeType);
        _result.dateModified = _cursor.getLong(_cursorIndexOfDateModified);
        if (_cursor.isNull(_cursorIndexOfUserRef)) {
          _result.userRef = null;
        } else {
          _result.userRef = _cursor.getInt(_cursorIndexOfUserRef);
        }
        _result.shortcutType = _cursor.getInt(_cursorIndexOfShortcutType);
        _result.appPackage = _cursor.getString(_cursorIndexOfAppPackage);
        _result.viewActionUri = _cursor.getString(_cursorIndexOfViewActionUri);
        _result.remoteResourceId = _cursor.getString(_cursorIndexOfRemoteResourceId);
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfDisabledBySetting);
        _result.disabledBySetting = _tmp != 0;
        _result.contentServiceId = _cursor.getString(_cursorIndexOfContentServiceId);
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfNameEditedByUser);
        _result.nameEditedByUser = _tmp_1 != 0;
        _result.path = _cursor.getString(_cursorIndexOfPath);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns the ids of rows that either belong to the fixed package literal or have type 3; a row
   * meeting both conditions is still listed once.
   */
  @Override
  public List<Long> getAllWebContentIds() {
    final String _sql = "SELECT id FROM Shortcut WHERE appPackage = 'org.chromium.chrome' OR shortcutType = 3";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final List<Long> _result = new ArrayList<Long>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Long _item;
        // A NULL id becomes a null list element instead of 0, because the element type is the
        // boxed Long.
        if (_cursor.isNull(0)) {
          _item = null;
        } else {
          _item = _cursor.getLong(0);
        }
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns the ids of rows whose uri starts with the fixed prefix in the pattern or whose type is
   * 6.
   */
  @Override
  public List<Long> getAllChromeboxIds() {
    final String _sql = "SELECT id FROM Shortcut WHERE uri LIKE 'chromebox:%' OR shortcutType = 6";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final List<Long> _result = new ArrayList<Long>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Long _item;
        if (_cursor.isNull(0)) {
          _item = null;
        } else {
          _item = _cursor.getLong(0);
        }
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * The CASE WHEN EXISTS form returns exactly one row holding 1 or 0. For example, an id whose
   * path is "/storage/emulated/0/a.pdf" gives 1, an id with a path outside that folder gives 0,
   * and an id not in the table also gives 0.
   */
  @Override
  public boolean canHaveFavoriteIcon(final long shortcutId) {
    final String _sql = "SELECT CASE WHEN EXISTS (     SELECT id FROM Shortcut WHERE id = ? AND (path LIKE '%/storage/emulated/%')  )"
            + " THEN 1 ELSE 0 END AS canBeFavorited";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, shortcutId);
    final Cursor _cursor = __db.query(_statement);
    try {
      final boolean _result;
      if (_cursor.moveToFirst()) {
        final int _tmp;
        // The single column holds 1 or 0, and nonzero maps to true.
        _tmp = _cursor.getInt(0);
        _result = _tmp != 0;
      } else {
        _result = false;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Finds a type 3 row whose contentServiceId is NULL or empty and whose viewActionUri equals the
   * argument ignoring ASCII case; returns null when none matches.
   */
  @Override
  public Shortcut getWebAppWithViewAction(final String viewActionUri) {
    // The COLLATE NOCASE follows the column, so the comparison uses case-insensitive matching
    // regardless of the side the placeholder is on.
    final String _sql = "SELECT * FROM Shortcut WHERE shortcutType = 3 and (contentServiceId is null or contentServiceId = '') "
            + "and ? = viewActionUri COLLATE NOCASE LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null viewActionUri binds NULL, and NULL equals nothing, so the result is null.
    if (viewActionUri == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, viewActionUri);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfUri = _cursor.getColumnIndexOrThrow("uri");
      final int _cursorIndexOfPreviewUri = _cursor.getColumnIndexOrThrow("previewUri");
      final int _cursorIndexOfMimeType = _cursor.getColumnIndexOrThrow("mimeType");
      final int _cursorIndexOfDateModified = _cursor.getColumnIndexOrThrow("dateModified");
      final int _cursorIndexOfUserRef = _cursor.getColumnIndexOrThrow("userRef");
      final int _cursorIndexOfShortcutType = _cursor.getColumnIndexOrThrow("shortcutType");
      final int _cursorIndexOfAppPackage = _cursor.getColumnIndexOrThrow("appPackage");
      final int _cursorIndexOfViewActionUri = _cursor.getColumnIndexOrThrow("viewActionUri");
      final int _cursorIndexOfRemoteResourceId = _cursor.getColumnIndexOrThrow("remoteResourceId");
      final int _cursorIndexOfDisabledBySetting = _cursor.getColumnIndexOrThrow("disabledBySetting");
      final int _cursorIndexOfContentServiceId = _cursor.getColumnIndexOrThrow("contentServiceId");
      final int _cursorIndexOfNameEditedByUser = _cursor.getColumnIndexOrThrow("nameEditedByUser");
      final int _cursorIndexOfPath = _cursor.getColumnIndexOrThrow("path");
      final Shortcut _result;
      if(_cursor.moveToFirst()) {
        _result = new Shortcut();
        _result.id = _cursor.getLong(_cursorIndexOfId);
        _result.name = _cursor.getString(_cursorIndexOfName);
        _result.uri = _cursor.getString(_cursorIndexOfUri);
        _result.previewUri = _cursor.getString(_cursorIndexOfPreviewUri);
        _result.mimeType = _cursor.getString(_cursorIndexOfMimeType);
        _result.dateModified = _cursor.getLong(_cursorIndexOfDateModified);
        if (_cursor.isNull(_cursorIndexOfUserRef)) {
          _result.userRef = null;
        } else {
          _result.userRef = _cursor.getInt(_cursorIndexOfUserRef);
        }
        _result.shortcutType = _cursor.getInt(_cursorIndexOfShortcutType);
        _result.appPackage = _cursor.getString(_cursorIndexOfAppPackage);
        _result.viewActionUri = _cursor.getString(_cursorIndexOfViewActionUri);
        _result.remoteResourceId = _cursor.getString(_cursorIndexOfRemoteResourceId);
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfDisabledBySetting);
        _result.disabledBySetting = _tmp != 0;
        _result.contentServiceId = _cursor.getString(_cursorIndexOfContentServiceId);
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfNameEditedByUser);
        _result.nameEditedByUser = _tmp_1 != 0;
        _result.path = _cursor.getString(_cursorIndexOfPath);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns every type 3 row as a full Shortcut, or an empty list when there are none.
   */
  @Override
  public List<Shortcut> getWebApps() {
    final String _sql = "SELECT * FROM Shortcut WHERE shortcutType = 3";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfUri = _cursor.getColumnIndexOrThrow("uri");
      final int _cursorIndexOfPreviewUri = _cursor.getColumnIndexOrThrow("previewUri");
      final int _cursorIndexOfMimeType = _cursor.getColumnIndexOrThrow("mimeType");
      final int _cursorIndexOfDateModified = _cursor.getColumnIndexOrThrow("dateModified");
      final int _cursorIndexOfUserRef = _cursor.getColumnIndexOrThrow("userRef");
      final int _cursorIndexOfShortcutType = _cursor.getColumnIndexOrThrow("shortcutType");
      final int _cursorIndexOfAppPackage = _cursor.getColumnIndexOrThrow("appPackage");
      final int _cursorIndexOfViewActionUri = _cursor.getColumnIndexOrThrow("viewActionUri");
      final int _cursorIndexOfRemoteResourceId = _cursor.getColumnIndexOrThrow("remoteResourceId");
      final int _cursorIndexOfDisabledBySetting = _cursor.getColumnIndexOrThrow("disabledBySetting");
      final int _cursorIndexOfContentServiceId = _cursor.getColumnIndexOrThrow("contentServiceId");
      final int _cursorIndexOfNameEditedByUser = _cursor.getColumnIndexOrThrow("nameEditedByUser");
      final int _cursorIndexOfPath = _cursor.getColumnIndexOrThrow("path");
      final List<Shortcut> _result = new ArrayList<Shortcut>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Shortcut _item;
        _item = new Shortcut();
        _item.id = _cursor.getLong(_cursorIndexOfId);
        _item.name = _cursor.getString(_cursorIndexOfName);
        _item.uri = _cursor.getString(_cursorIndexOfUri);
        _item.previewUri = _cursor.getString(_cursorIndexOfPreviewUri);
        _item.mimeType = _cursor.getString(_cursorIndexOfMimeType);
        _item.dateModified = _cursor.getLong(_cursorIndexOfDateModified);
        if (_cursor.isNull(_cursorIndexOfUserRef)) {
          _item.userRef = null;
        } else {
          _item.userRef = _cursor.getInt(_cursorIndexOfUserRef);
        }
        _item.shortcutType = _cursor.getInt(_cursorIndexOfShortcutType);
        _item.appPackage = _cursor.getString(_cursorIndexOfAppPackage);
        _item.viewActionUri = _cursor.getString(_cursorIndexOfViewActionUri);
        _item.remoteResourceId = _cursor.getString(_cursorIndexOfRemoteResourceId);
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfDisabledBySetting);
        _item.disabledBySetting = _tmp != 0;
        _item.contentServiceId = _cursor.getString(_cursorIndexOfContentServiceId);
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfNameEditedByUser);
        _item.nameEditedByUser = _tmp_1 != 0;
        _item.path = _cursor.getString(_cursorIndexOfPath);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns the ids of Shortcut rows of the given type linked to the section; a shortcut joined by
   * more than one Section row in that section appears once per link.
   */
  @Override
  public List<Long> getAllShortcutsIdsInSection(final long sectionId, final long shortcutType) {
    final String _sql = "SELECT Shortcut.id FROM Shortcut INNER JOIN Section ON Shortcut.id == Section.srefid "
            + "WHERE Section.sectionId = ? AND Shortcut.shortcutType == ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    // Placeholder 1 is the section id and 2 is the type, matching their order in the SQL text
    // rather than anything in the names.
    _statement.bindLong(_argIndex, sectionId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, shortcutType);
    final Cursor _cursor = __db.query(_statement);
    try {
      final List<Long> _result = new ArrayList<Long>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Long _item;
        if (_cursor.isNull(0)) {
          _item = null;
        } else {
          _item = _cursor.getLong(0);
        }
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns every type 2 row as a full Shortcut.
   */
  @Override
  public List<Shortcut> getNativeApps() {
    final String _sql = "SELECT * FROM Shortcut WHERE shortcutType = 2";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfUri = _cursor.getColumnIndexOrThrow("uri");
      final int _cursorIndexOfPreviewUri = _cursor.getColumnIndexOrThrow("previewUri");
      final int _cursorIndexOfMimeType = _cursor.getColumnIndexOrThrow("mimeType");
      final int _cursorIndexOfDateModified = _cursor.getColumnIndexOrThrow("dateModified");
      final int _cursorIndexOfUserRef = _cursor.getColumnIndexOrThrow("userRef");
      final int _cursorIndexOfShortcutType = _cursor.getColumnIndexOrThrow("shortcutType");
      final int _cursorIndexOfAppPackage = _cursor.getColumnIndexOrThrow("appPackage");
      final int _cursorIndexOfViewActionUri = _cursor.getColumnIndexOrThrow("viewActionUri");
      final int _cursorIndexOfRemoteResourceId = _cursor.getColumnIndexOrThrow("remoteResourceId");
      final int _cursorIndexOfDisabledBySetting = _cursor.getColumnIndexOrThrow("disabledBySetting");
      final int _cursorIndexOfContentServiceId = _cursor.getColumnIndexOrThrow("contentServiceId");
      final int _cursorIndexOfNameEditedByUser = _cursor.getColumnIndexOrThrow("nameEditedByUser");
      final int _cursorIndexOfPath = _cursor.getColumnIndexOrThrow("path");
      final List<Shortcut> _result = new ArrayList<Shortcut>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Shortcut _item;
        _item = new Shortcut();
        _item.id = _cursor.getLong(_cursorIndexOfId);
        _item.name = _cursor.getString(_cursorIndexOfName);
        _item.uri = _cursor.getString(_cursorIndexOfUri);
        _item.previewUri = _cursor.getString(_cursorIndexOfPreviewUri);
        _item.mimeType = _cursor.getString(_cursorIndexOfMimeType);
        _item.dateModified = _cursor.getLong(_cursorIndexOfDateModified);
        if (_cursor.isNull(_cursorIndexOfUserRef)) {
          _item.userRef = null;
        } else {
          _item.userRef = _cursor.getInt(_cursorIndexOfUserRef);
        }
        _item.shortcutType = _cursor.getInt(_cursorIndexOfShortcutType);
        _item.appPackage = _cursor.getString(_cursorIndexOfAppPackage);
        _item.viewActionUri = _cursor.getString(_cursorIndexOfViewActionUri);
        _item.remoteResourceId = _cursor.getString(_cursorIndexOfRemoteResourceId);
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfDisabledBySetting);
        _item.disabledBySetting = _tmp != 0;
        _item.contentServiceId = _cursor.getString(_cursorIndexOfContentServiceId);
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfNameEditedByUser);
        _item.nameEditedByUser = _tmp_1 != 0;
        _item.path = _cursor.getString(_cursorIndexOfPath);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns all rows of the given type; the type is a parameter, so no type value is fixed in this
   * query.
   */
  @Override
  public List<Shortcut> getChromboxApps(final long shortcutType) {
    final String _sql = "SELECT * FROM Shortcut WHERE Shortcut.shortcutType == ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, shortcutType);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfUri = _cursor.getColumnIndexOrThrow("uri");
      final int _cursorIndexOfPreviewUri = _cursor.getColumnIndexOrThrow("previewUri");
      final int _cursorIndexOfMimeType = _cursor.getColumnIndexOrThrow("mimeType");
      final int _cursorIndexOfDateModified = _cursor.getColumnIndexOrThrow("dateModified");
      final int _cursorIndexOfUserRef = _cursor.getColumnIndexOrThrow("userRef");
      final int _cursorIndexOfShortcutType = _cursor.getColumnIndexOrThrow("shortcutType");
      final int _cursorIndexOfAppPackage = _cursor.getColumnIndexOrThrow("appPackage");
      final int _cursorIndexOfViewActionUri = _cursor.getColumnIndexOrThrow("viewActionUri");
      final int _cursorIndexOfRemoteResourceId = _cursor.getColumnIndexOrThrow("remoteResourceId");
      final int _cursorIndexOfDisabledBySetting = _cursor.getColumnIndexOrThrow("disabledBySetting");
      final int _cursorIndexOfContentServiceId = _cursor.getColumnIndexOrThrow("contentServiceId");
      final int _cursorIndexOfNameEditedByUser = _cursor.getColumnIndexOrThrow("nameEditedByUser");
      final int _cursorIndexOfPath = _cursor.getColumnIndexOrThrow("path");
      final List<Shortcut> _result = new ArrayList<Shortcut>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Shortcut _item;
        _item = new Shortcut();
        _item.id = _cursor.getLong(_cursorIndexOfId);
        _item.name = _cursor.getString(_cursorIndexOfName);
        _item.uri = _cursor.getString(_cursorIndexOfUri);
        _item.previewUri = _cursor.getString(_cursorIndexOfPreviewUri);
        _item.mimeType = _cursor.getString(_cursorIndexOfMimeType);
        _item.dateModified = _cursor.getLong(_cursorIndexOfDateModified);
        if (_cursor.isNull(_cursorIndexOfUserRef)) {
          _item.userRef = null;
        } else {
          _item.userRef = _cursor.getInt(_cursorIndexOfUserRef);
        }
        _item.shortcutType = _cursor.getInt(_cursorIndexOfShortcutType);
        _item.appPackage = _cursor.getString(_cursorIndexOfAppPackage);
        _item.viewActionUri = _cursor.getString(_cursorIndexOfViewActionUri);
        _item.remoteResourceId = _cursor.getString(_cursorIndexOfRemoteResourceId);
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfDisabledBySetting);
        _item.disabledBySetting = _tmp != 0;
        _item.contentServiceId = _cursor.getString(_cursorIndexOfContentServiceId);
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfNameEditedByUser);
        _item.nameEditedByUser = _tmp_1 != 0;
        _item.path = _cursor.getString(_cursorIndexOfPath);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns ids of type 2 rows whose package is neither the excluded literal nor under the
   * excluded prefix. Rows with a NULL appPackage are left out too, because != and NOT LIKE against
   * NULL are not true.
   */
  @Override
  public List<Long> getAllAppsIds() {
    final String _sql = "SELECT id FROM Shortcut WHERE appPackage != 'org.chromium.chrome' AND appPackage NOT LIKE 'com.norletor.%' AND shortcutType = 2";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final List<Long> _result = new ArrayList<Long>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Long _item;
        if (_cursor.isNull(0)) {
          _item = null;
        } else {
          _item = _cursor.getLong(0);
        }
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns the first row with this contentServiceId, or null; a null argument binds NULL and
   * finds nothing.
   */
  @Override
  public Shortcut getWithContentServiceId(final String contentServiceId) {
    final String _sql = "SELECT * from Shortcut WHERE contentServiceId = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (contentServiceId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, contentServiceId);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfUri = _cursor.getColumnIndexOrThrow("uri");
      final int _cursorIndexOfPreviewUri = _cursor.getColumnIndexOrThrow("previewUri");
      final int _cursorIndexOfMimeType = _cursor.getColumnIndexOrThrow("mimeType");
      final int _cursorIndexOfDateModified = _cursor.getColumnIndexOrThrow("dateModified");
      final int _cursorIndexOfUserRef = _cursor.getColumnIndexOrThrow("userRef");
      final int _cursorIndexOfShortcutType = _cursor.getColumnIndexOrThrow("shortcutType");
      final int _cursorIndexOfAppPackage = _cursor.getColumnIndexOrThrow("appPackage");
      final int _cursorIndexOfViewActionUri = _cursor.getColumnIndexOrThrow("viewActionUri");
      final int _cursorIndexOfRemoteResourceId = _cursor.getColumnIndexOrThrow("remoteResourceId");
      final int _cursorIndexOfDisabledBySetting = _cursor.getColumnIndexOrThrow("disabledBySetting");
      final int _cursorIndexOfContentServiceId = _cursor.getColumnIndexOrThrow("contentServiceId");
      final int _cursorIndexOfNameEditedByUser = _cursor.getColumnIndexOrThrow("nameEditedByUser");
      final int _cursorIndexOfPath = _cursor.getColumnIndexOrThrow("path");
      final Shortcut _result;
      if(_cursor.moveToFirst()) {
        _result = new Shortcut();
        _result.id = _cursor.getLong(_cursorIndexOfId);
        _result.name = _cursor.getString(_cursorIndexOfName);
        _result.uri = _cursor.getString(_cursorIndexOfUri);
        _result.previewUri = _cursor.getString(_cursorIndexOfPreviewUri);
        _result.mimeType = _cursor.getString(_cursorIndexOfMimeType);
        _result.dateModified = _cursor.getLong(_cursorIndexOfDateModified);
        if (_cursor.isNull(_cursorIndexOfUserRef)) {
          _result.userRef = null;
        } else {
          _result.userRef = _cursor.getInt(_cursorIndexOfUserRef);
        }
        _result.shortcutType = _cursor.getInt(_cursorIndexOfShortcutType);
        _result.appPackage = _cursor.getString(_cursorIndexOfAppPackage);
        _result.viewActionUri = _cursor.getString(_cursorIndexOfViewActionUri);
        _result.remoteResourceId = _cursor.getString(_cursorIndexOfRemoteResourceId);
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfDisabledBySetting);
        _result.disabledBySetting = _tmp != 0;
        _result.contentServiceId = _cursor.getString(_cursorIndexOfContentServiceId);
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfNameEditedByUser);
        _result.nameEditedByUser = _tmp_1 != 0;
        _result.path = _cursor.getString(_cursorIndexOfPath);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<Shortcut> getShortcutsByUri(final String uriPart) {
    final String _sql = "SELECT * FROM Shortcut WHERE uri LIKE ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null pattern binds NULL, so LIKE is never true and the list comes back empty.
    if (uriPart == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, uriPart);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfUri = _cursor.getColumnIndexOrThrow("uri");
      final int _cursorIndexOfPreviewUri = _cursor.getColumnIndexOrThrow("previewUri");
      final int _cursorIndexOfMimeType = _cursor.getColumnIndexOrThrow("mimeType");
      final int _cursorIndexOfDateModified = _cursor.getColumnIndexOrThrow("dateModified");
      final int _cursorIndexOfUserRef = _cursor.getColumnIndexOrThrow("userRef");
      final int _cursorIndexOfShortcutType = _cursor.getColumnIndexOrThrow("shortcutType");
      final int _cursorIndexOfAppPackage = _cursor.getColumnIndexOrThrow("appPackage");
      final int _cursorIndexOfViewActionUri = _cursor.getColumnIndexOrThrow("viewActionUri");
      final int _cursorIndexOfRemoteResourceId = _cursor.getColumnIndexOrThrow("remoteResourceId");
      final int _cursorIndexOfDisabledBySetting = _cursor.getColumnIndexOrThrow("disabledBySetting");
      final int _cursorIndexOfContentServiceId = _cursor.getColumnIndexOrThrow("contentServiceId");
      final int _cursorIndexOfNameEditedByUser = _cursor.getColumnIndexOrThrow("nameEditedByUser");
      final int _cursorIndexOfPath = _cursor.getColumnIndexOrThrow("path");
      final List<Shortcut> _result = new ArrayList<Shortcut>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Shortcut _item;
        _item = new Shortcut();
        _item.id = _cursor.getLong(_cursorIndexOfId);
        _item.name = _cursor.getString(_cursorIndexOfName);
        _item.uri = _cursor.getString(_cursorIndexOfUri);
        _item.previewUri = _cursor.getString(_cursorIndexOfPreviewUri);
        _item.mimeType = _cursor.getString(_cursorIndexOfMimeType);
        _item.dateModified = _cursor.getLong(_cursorIndexOfDateModified);
        if (_cursor.isNull(_cursorIndexOfUserRef)) {
          _item.userRef = null;
        } else {
          _item.userRef = _cursor.getInt(_cursorIndexOfUserRef);
        }
        _item.shortcutType = _cursor.getInt(_cursorIndexOfShortcutType);
        _item.appPackage = _cursor.getString(_cursorIndexOfAppPackage);
        _item.viewActionUri = _cursor.getString(_cursorIndexOfViewActionUri);
        _item.remoteResourceId = _cursor.getString(_cursorIndexOfRemoteResourceId);
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfDisabledBySetting);
        _item.disabledBySetting = _tmp != 0;
        _item.contentServiceId = _cursor.getString(_cursorIndexOfContentServiceId);
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfNameEditedByUser);
        _item.nameEditedByUser = _tmp_1 != 0;
        _item.path = _cursor.getString(_cursorIndexOfPath);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Path counterpart of getShortcutsByUri: the caller supplies the LIKE wildcards, and a null
   * pattern gives an empty list.
   */
  @Override
  public List<Shortcut> getShortcutsByPath(final String pathPart) {
    final String _sql = "SELECT * FROM Shortcut WHERE path LIKE ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (pathPart == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, pathPart);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfUri = _cursor.getColumnIndexOrThrow("uri");
      final int _cursorIndexOfPreviewUri = _cursor.getColumnIndexOrThrow("previewUri");
      final int _cursorIndexOfMimeType = _cursor.getColumnIndexOrThrow("mimeType");
      final int _cursorIndexOfDateModified = _cursor.getColumnIndexOrThrow("dateModified");
      final int _cursorIndexOfUserRef = _cursor.getColumnIndexOrThrow("userRef");
      final int _cursorIndexOfShortcutType = _cursor.getColumnIndexOrThrow("shortcutType");
      final int _cursorIndexOfAppPackage = _cursor.getColumnIndexOrThrow("appPackage");
      final int _cursorIndexOfViewActionUri = _cursor.getColumnIndexOrThrow("viewActionUri");
      final int _cursorIndexOfRemoteResourceId = _cursor.getColumnIndexOrThrow("remoteResourceId");
      final int _cursorIndexOfDisabledBySetting = _cursor.getColumnIndexOrThrow("disabledBySetting");
      final int _cursorIndexOfContentServiceId = _cursor.getColumnIndexOrThrow("contentServiceId");
      final int _cursorIndexOfNameEditedByUser = _cursor.getColumnIndexOrThrow("nameEditedByUser");
      final int _cursorIndexOfPath = _cursor.getColumnIndexOrThrow("path");
      final List<Shortcut> _result = new ArrayList<Shortcut>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Shortcut _item;
        _item = new Shortcut();
        _item.id = _cursor.getLong(_cursorIndexOfId);
        _item.name = _cursor.getString(_cursorIndexOfName);
        _item.uri = _cursor.getString(_cursorIndexOfUri);
        _item.previewUri = _cursor.getString(_cursorIndexOfPreviewUri);
        _item.mimeType = _cursor.getString(_cursorIndexOfMimeType);
        _item.dateModified = _cursor.getLong(_cursorIndexOfDateModified);
        if (_cursor.isNull(_cursorIndexOfUserRef)) {
          _item.userRef = null;
        } else {
          _item.userRef = _cursor.getInt(_cursorIndexOfUserRef);
        }
        _item.shortcutType = _cursor.getInt(_cursorIndexOfShortcutType);
        _item.appPackage = _cursor.getString(_cursorIndexOfAppPackage);
        _item.viewActionUri = _cursor.getString(_cursorIndexOfViewActionUri);
        _item.remoteResourceId = _cursor.getString(_cursorIndexOfRemoteResourceId);
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfDisabledBySetting);
        _item.disabledBySetting = _tmp != 0;
        _item.contentServiceId = _cursor.getString(_cursorIndexOfContentServiceId);
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfNameEditedByUser);
        _item.nameEditedByUser = _tmp_1 != 0;
        _item.path = _cursor.getString(_cursorIndexOfPath);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns all rows whose type equals the argument, or an empty list when no row has it.
   */
  @Override
  public List<Shortcut> getShortcutsByType(final int shortcutType) {
    final String _sql = "SELECT * FROM Shortcut WHERE shortcutType = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, shortcutType);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfUri = _cursor.getColumnIndexOrThrow("uri");
      final int _cursorIndexOfPreviewUri = _cursor.getColumnIndexOrThrow("previewUri");
      final int _cursorIndexOfMimeType = _cursor.getColumnIndexOrThrow("mimeType");
      final int _cursorIndexOfDateModified = _cursor.getColumnIndexOrThrow("dateModified");
      final int _cursorIndexOfUserRef = _cursor.getColumnIndexOrThrow("userRef");
      final int _cursorIndexOfShortcutType = _cursor.getColumnIndexOrThrow("shortcutType");
      final int _cursorIndexOfAppPackage = _cursor.getColumnIndexOrThrow("appPackage");
      final int _cursorIndexOfViewActionUri = _cursor.getColumnIndexOrThrow("viewActionUri");
      final int _cursorIndexOfRemoteResourceId = _cursor.getColumnIndexOrThrow("remoteResourceId");
      final int _cursorIndexOfDisabledBySetting = _cursor.getColumnIndexOrThrow("disabledBySetting");
      final int _cursorIndexOfContentServiceId = _cursor.getColumnIndexOrThrow("contentServiceId");
      final int _cursorIndexOfNameEditedByUser = _cursor.getColumnIndexOrThrow("nameEditedByUser");
      final int _cursorIndexOfPath = _cursor.getColumnIndexOrThrow("path");
      final List<Shortcut> _result = new ArrayList<Shortcut>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Shortcut _item;
        _item = new Shortcut();
        _item.id = _cursor.getLong(_cursorIndexOfId);
        _item.name = _cursor.getString(_cursorIndexOfName);
        _item.uri = _cursor.getString(_cursorIndexOfUri);
        _item.previewUri = _cursor.getString(_cursorIndexOfPreviewUri);
        _item.mimeType = _cursor.getString(_cursorIndexOfMimeType);
        _item.dateModified = _cursor.getLong(_cursorIndexOfDateModified);
        if (_cursor.isNull(_cursorIndexOfUserRef)) {
          _item.userRef = null;
        } else {
          _item.userRef = _cursor.getInt(_cursorIndexOfUserRef);
        }
        _item.shortcutType = _cursor.getInt(_cursorIndexOfShortcutType);
        _item.appPackage = _cursor.getString(_cursorIndexOfAppPackage);
        _item.viewActionUri = _cursor.getString(_cursorIndexOfViewActionUri);
        _item.remoteResourceId = _cursor.getString(_cursorIndexOfRemoteResourceId);
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfDisabledBySetting);
        _item.disabledBySetting = _tmp != 0;
        _item.contentServiceId = _cursor.getString(_cursorIndexOfContentServiceId);
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfNameEditedByUser);
        _item.nameEditedByUser = _tmp_1 != 0;
        _item.path = _cursor.getString(_cursorIndexOfPath);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns type 0 rows that also match the fixed package and MIME type literals; all three
   * conditions must hold.
   */
  @Override
  public List<Shortcut> getAllNotebookShortcuts() {
    final String _sql = "SELECT * FROM Shortcut WHERE appPackage = 'com.norletor.notebookplayer' AND mimeType = 'application/x-norletor-notebook' AND shortcutType = 0";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfUri = _cursor.getColumnIndexOrThrow("uri");
      final int _cursorIndexOfPreviewUri = _cursor.getColumnIndexOrThrow("previewUri");
      final int _cursorIndexOfMimeType = _cursor.getColumnIndexOrThrow("mimeType");
      final int _cursorIndexOfDateModified = _cursor.getColumnIndexOrThrow("dateModified");
      final int _cursorIndexOfUserRef = _cursor.getColumnIndexOrThrow("userRef");
      final int _cursorIndexOfShortcutType = _cursor.getColumnIndexOrThrow("shortcutType");
      final int _cursorIndexOfAppPackage = _cursor.getColumnIndexOrThrow("appPackage");
      final int _cursorIndexOfViewActionUri = _cursor.getColumnIndexOrThrow("viewActionUri");
      final int _cursorIndexOfRemoteResourceId = _cursor.getColumnIndexOrThrow("remoteResourceId");
      final int _cursorIndexOfDisabledBySetting = _cursor.getColumnIndexOrThrow("disabledBySetting");
      final int _cursorIndexOfContentServiceId = _cursor.getColumnIndexOrThrow("contentServiceId");
      final int _cursorIndexOfNameEditedByUser = _cursor.getColumnIndexOrThrow("nameEditedByUser");
      final int _cursorIndexOfPath = _cursor.getColumnIndexOrThrow("path");
      final List<Shortcut> _result = new ArrayList<Shortcut>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Shortcut _item;
        _item = new Shortcut();
        _item.id = _cursor.getLong(_cursorIndexOfId);
        _item.name = _cursor.getString(_cursorIndexOfName);
        _item.uri = _cursor.getString(_cursorIndexOfUri);
        _item.previewUri = _cursor.getString(_cursorIndexOfPreviewUri);
        _item.mimeType = _cursor.getString(_cursorIndexOfMimeType);
        _item.dateModified = _cursor.getLong(_cursorIndexOfDateModified);
        if (_cursor.isNull(_cursorIndexOfUserRef)) {
          _item.userRef = null;
        } else {
          _item.userRef = _cursor.getInt(_cursorIndexOfUserRef);
        }
        _item.shortcutType = _cursor.getInt(_cursorIndexOfShortcutType);
        _item.appPackage = _cursor.getString(_cursorIndexOfAppPackage);
        _item.viewActionUri = _cursor.getString(_cursorIndexOfViewActionUri);
        _item.remoteResourceId = _cursor.getString(_cursorIndexOfRemoteResourceId);
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfDisabledBySetting);
        _item.disabledBySetting = _tmp != 0;
        _item.contentServiceId = _cursor.getString(_cursorIndexOfContentServiceId);
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfNameEditedByUser);
        _item.nameEditedByUser = _tmp_1 != 0;
        _item.path = _cursor.getString(_cursorIndexOfPath);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns rows whose uri starts with the fixed prefix before the trailing %; LIKE compares that
   * prefix ignoring ASCII case.
   */
  @Override
  public List<Shortcut> getRemoteNotebookShortcuts() {
    final String _sql = "SELECT * FROM Shortcut WHERE uri LIKE 'content://vnd.smart.notebookplayer.cs%'";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfUri = _cursor.getColumnIndexOrThrow("uri");
      final int _cursorIndexOfPreviewUri = _cursor.getColumnIndexOrThrow("previewUri");
      final int _cursorIndexOfMimeType = _cursor.getColumnIndexOrThrow("mimeType");
      final int _cursorIndexOfDateModified = _cursor.getColumnIndexOrThrow("dateModified");
      final int _cursorIndexOfUserRef = _cursor.getColumnIndexOrThrow("userRef");
      final int _cursorIndexOfShortcutType = _cursor.getColumnIndexOrThrow("shortcutType");
      final int _cursorIndexOfAppPackage = _cursor.getColumnIndexOrThrow("appPackage");
      final int _cursorIndexOfViewActionUri = _cursor.getColumnIndexOrThrow("viewActionUri");
      final int _cursorIndexOfRemoteResourceId = _cursor.getColumnIndexOrThrow("remoteResourceId");
      final int _cursorIndexOfDisabledBySetting = _cursor.getColumnIndexOrThrow("disabledBySetting");
      final int _cursorIndexOfContentServiceId = _cursor.getColumnIndexOrThrow("contentServiceId");
      final int _cursorIndexOfNameEditedByUser = _cursor.getColumnIndexOrThrow("nameEditedByUser");
      final int _cursorIndexOfPath = _cursor.getColumnIndexOrThrow("path");
      final List<Shortcut> _result = new ArrayList<Shortcut>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Shortcut _item;
        _item = new Shortcut();
        _item.id = _cursor.getLong(_cursorIndexOfId);
        _item.name = _cursor.getString(_cursorIndexOfName);
        _item.uri = _cursor.getString(_cursorIndexOfUri);
        _item.previewUri = _cursor.getString(_cursorIndexOfPreviewUri);
        _item.mimeType = _cursor.getString(_cursorIndexOfMimeType);
        _item.dateModified = _cursor.getLong(_cursorIndexOfDateModified);
        if (_cursor.isNull(_cursorIndexOfUserRef)) {
          _item.userRef = null;
        } else {
          _item.userRef = _cursor.getInt(_cursorIndexOfUserRef);
        }
        _item.shortcutType = _cursor.getInt(_cursorIndexOfShortcutType);
        _item.appPackage = _cursor.getString(_cursorIndexOfAppPackage);
        _item.viewActionUri = _cursor.getString(_cursorIndexOfViewActionUri);
        _item.remoteResourceId = _cursor.getString(_cursorIndexOfRemoteResourceId);
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfDisabledBySetting);
        _item.disabledBySetting = _tmp != 0;
        _item.contentServiceId = _cursor.getString(_cursorIndexOfContentServiceId);
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfNameEditedByUser);
        _item.nameEditedByUser = _tmp_1 != 0;
        _item.path = _cursor.getString(_cursorIndexOfPath);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns the first type 0 or type 4 row matching a uri LIKE pattern plus an exact path and
   * name, or null. A null in any argument binds NULL and no row can match.
   */
  @Override
  public Shortcut getShortcut(final String uriPostfix, final String name, final String path) {
    final String _sql = "SELECT * FROM Shortcut WHERE uri LIKE ? AND path =? AND name = ? AND shortcutType IN (0,4) LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    if (uriPostfix == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, uriPostfix);
    }
    // The SQL orders its placeholders as uri, path, name, which differs from the method's
    // parameter order, so path is bound second and name third.
    _argIndex = 2;
    if (path == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, path);
    }
    _argIndex = 3;
    if (name == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, name);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfUri = _cursor.getColumnIndexOrThrow("uri");
      final int _cursorIndexOfPreviewUri = _cursor.getColumnIndexOrThrow("previewUri");
      final int _cursorIndexOfMimeType = _cursor.getColumnIndexOrThrow("mimeType");
      final int _cursorIndexOfDateModified = _cursor.getColumnIndexOrThrow("dateModified");
      final int _cursorIndexOfUserRef = _cursor.getColumnIndexOrThrow("userRef");
      final int _cursorIndexOfShortcutType = _cursor.getColumnIndexOrThrow("shortcutType");
      final int _cursorIndexOfAppPackage = _cursor.getColumnIndexOrThrow("appPackage");
      final int _cursorIndexOfViewActionUri = _cursor.getColumnIndexOrThrow("viewActionUri");
      final int _cursorIndexOfRemoteResourceId = _cursor.getColumnIndexOrThrow("remoteResourceId");
      final int _cursorIndexOfDisabledBySetting = _cursor.getColumnIndexOrThrow("disabledBySetting");
      final int _cursorIndexOfContentServiceId = _cursor.getColumnIndexOrThrow("contentServiceId");
      final int _cursorIndexOfNameEditedByUser = _cursor.getColumnIndexOrThrow("nameEditedByUser");
      final int _cursorIndexOfPath = _cursor.getColumnIndexOrThrow("path");
      final Shortcut _result;
      if(_cursor.moveToFirst()) {
        _result = new Shortcut();
        _result.id = _cursor.getLong(_cursorIndexOfId);
        _result.name = _cursor.getString(_cursorIndexOfName);
        _result.uri = _cursor.getString(_cursorIndexOfUri);
        _result.previewUri = _cursor.getString(_cursorIndexOfPreviewUri);
        _result.mimeType = _cursor.getString(_cursorIndexOfMimeType);
        _result.dateModified = _cursor.getLong(_cursorIndexOfDateModified);
        if (_cursor.isNull(_cursorIndexOfUserRef)) {
          _result.userRef = null;
        } else {
          _result.userRef = _cursor.getInt(_cursorIndexOfUserRef);
        }
        _result.shortcutType = _cursor.getInt(_cursorIndexOfShortcutType);
        _result.appPackage = _cursor.getString(_cursorIndexOfAppPackage);
        _result.viewActionUri = _cursor.getString(_cursorIndexOfViewActionUri);
        _result.remoteResourceId = _cursor.getString(_cursorIndexOfRemoteResourceId);
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfDisabledBySetting);
        _result.disabledBySetting = _tmp != 0;
        _result.contentServiceId = _cursor.getString(_cursorIndexOfContentServiceId);
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfNameEditedByUser);
        _result.nameEditedByUser = _tmp_1 != 0;
        _result.path = _cursor.getString(_cursorIndexOfPath);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns type 4 rows and type 0 rows whose package differs from the excluded literal. A type 0
   * row with a NULL appPackage is left out, because != against NULL is not true, while type 4 rows
   * are included regardless of package.
   */
  @Override
  public List<Shortcut> getAllFilesShortcuts() {
    final String _sql = "SELECT * FROM Shortcut WHERE (shortcutType = 0 AND appPackage != 'org.chromium.chrome') OR shortcutType = 4 ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfUri = _cursor.getColumnIndexOrThrow("uri");
      final int _cursorIndexOfPreviewUri = _cursor.getColumnIndexOrThrow("previewUri");
      final int _cursorIndexOfMimeType = _cursor.getColumnIndexOrThrow("mimeType");
      final int _cursorIndexOfDateModified = _cursor.getColumnIndexOrThrow("dateModified");
      final int _cursorIndexOfUserRef = _cursor.getColumnIndexOrThrow("userRef");
      final int _cursorIndexOfShortcutType = _cursor.getColumnIndexOrThrow("shortcutType");
      final int _cursorIndexOfAppPackage = _cursor.getColumnIndexOrThrow("appPackage");
      final int _cursorIndexOfViewActionUri = _cursor.getColumnIndexOrThrow("viewActionUri");
      final int _cursorIndexOfRemoteResourceId = _cursor.getColumnIndexOrThrow("remoteResourceId");
      final int _cursorIndexOfDisabledBySetting = _cursor.getColumnIndexOrThrow("disabledBySetting");
      final int _cursorIndexOfContentServiceId = _cursor.getColumnIndexOrThrow("contentServiceId");
      final int _cursorIndexOfNameEditedByUser = _cursor.getColumnIndexOrThrow("nameEditedByUser");
      final int _cursorIndexOfPath = _cursor.getColumnIndexOrThrow("path");
      final List<Shortcut> _result = new ArrayList<Shortcut>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Shortcut _item;
        _item = new Shortcut();
        _item.id = _cursor.getLong(_cursorIndexOfId);
        _item.name = _cursor.getString(_cursorIndexOfName);
        _item.uri = _cursor.getString(_cursorIndexOfUri);
        _item.previewUri = _cursor.getString(_cursorIndexOfPreviewUri);
        _item.mimeType = _cursor.getString(_cursorIndexOfMimeType);
        _item.dateModified = _cursor.getLong(_cursorIndexOfDateModified);
        if (_cursor.isNull(_cursorIndexOfUserRef)) {
          _item.userRef = null;
        } else {
          _item.userRef = _cursor.getInt(_cursorIndexOfUserRef);
        }
        _item.shortcutType = _cursor.getInt(_cursorIndexOfShortcutType);
        _item.appPackage = _cursor.getString(_cursorIndexOfAppPackage);
        _item.viewActionUri = _cursor.getString(_cursorIndexOfViewActionUri);
        _item.remoteResourceId = _cursor.getString(_cursorIndexOfRemoteResourceId);
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfDisabledBySetting);
        _item.disabledBySetting = _tmp != 0;
        _item.contentServiceId = _cursor.getString(_cursorIndexOfContentServiceId);
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfNameEditedByUser);
        _item.nameEditedByUser = _tmp_1 != 0;
        _item.path = _cursor.getString(_cursorIndexOfPath);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Deletes all rows whose id is in the list. Three ids give "DELETE FROM Shortcut WHERE id IN
   * (?,?,?)" with the ids bound at positions 1 to 3.
   */
  @Override
  public void deleteByIds(final List<Long> ids) {
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("DELETE FROM Shortcut WHERE id IN (");
    // A null list throws here; an empty list builds "IN ()", which deletes nothing.
    final int _inputSize = ids.size();
    // SQLite caps how many parameters one statement may hold, so a very long list can make the
    // compile step throw.
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // This statement is compiled per call, not shared, because its placeholder count depends on
    // the list size.
    final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
    int _argIndex = 1;
    for (Long _item : ids) {
      // A null element binds NULL, which never equals an id, so it removes nothing but still takes
      // a position.
      if (_item == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindLong(_argIndex, _item);
      }
      _argIndex ++;
    }
    // The statement is built and bound before the transaction starts; only its execution runs
    // inside the transaction.
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Sets the disabled flag for every row whose id is in the list. For ids [7, 9] the SQL is
   * "UPDATE Shortcut SET disabledBySetting = ? WHERE id IN (?,?)", with the flag at 1, 7 at 2 and
   * 9 at 3.
   */
  @Override
  public void updateExtraShortcutDataVisibilityById(final boolean disabledBySetting,
      final List<Long> shortcutIds) {
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("UPDATE Shortcut SET disabledBySetting = ");
    _stringBuilder.append("?");
    _stringBuilder.append(" WHERE id IN (");
    final int _inputSize = shortcutIds.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
    int _argIndex = 1;
    final int _tmp;
    _tmp = disabledBySetting ? 1 : 0;
    _stmt.bindLong(_argIndex, _tmp);
    // List ids start at position 2 because the flag placeholder precedes the IN list in the SQL
    // text.
    _argIndex = 2;
    for (Long _item : shortcutIds) {
      if (_item == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindLong(_argIndex, _item);
      }
      _argIndex ++;
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Deletes every row whose uri equals one of the strings; the match is exact with no wildcards,
   * and null elements match nothing.
   */
  @Override
  public void deleteAllShortcuts(final List<String> curatedAssets) {
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("DELETE from Shortcut WHERE uri IN (");
    final int _inputSize = curatedAssets.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
    int _argIndex = 1;
    // Positions follow list order, starting at 1; duplicate strings simply bind the same value
    // twice.
    for (String _item : curatedAssets) {
      if (_item == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, _item);
      }
      _argIndex ++;
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Deletes every row whose path equals one of the strings; an empty list builds "IN ()" and
   * removes nothing.
   */
  @Override
  public void deleteAllShortcutsByPath(final List<String> thumbnailPaths) {
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("DELETE from Shortcut WHERE path IN (");
    final int _inputSize = thumbnailPaths.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
    int _argIndex = 1;
    for (String _item : thumbnailPaths) {
      if (_item == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, _item);
      }
      _argIndex ++;
    }
    // All matching rows are removed by one statement in one transaction, so either all go or, on
    // an exception, none do.
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }
}
