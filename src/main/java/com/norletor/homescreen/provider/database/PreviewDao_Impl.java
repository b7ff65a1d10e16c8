/*
 * Implements PreviewDao over a Room database for the Preview table, whose rows hold an id, an
 * srefid link and two path strings. The constructor builds one insertion adapter and four reusable
 * statements, all on the same database. Each write method acquires its statement, binds arguments
 * in the order of the ? marks, runs it inside a transaction and releases it. Each read method
 * borrows a pooled query, maps every cursor row to a new Preview, then closes the cursor and
 * releases the query. Apart from delete, every keyed method matches on srefid rather than on the
 * row id.
 */
package com.norletor.homescreen.provider.database;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

public final class PreviewDao_Impl extends PreviewDao {
  /**
   * Every statement and query in this class runs against this database and joins its transactions.
   */
  private final RoomDatabase db;

  /**
   * Writes a whole Preview row; a conflict on the key replaces the existing row instead of
   * failing.
   */
  private final EntityInsertionAdapter insertionAdapterOfPreview;

  /**
   * Each shared statement keeps one compiled query for reuse, so every acquire must be matched by
   * a release, which the methods do in finally blocks.
   */
  private final SharedSQLiteStatement preparedStmtOfDelete;

  private final SharedSQLiteStatement preparedStmtOfDeleteWithShortcutId;

  private final SharedSQLiteStatement preparedStmtOfUpdateFaviconPath;

  private final SharedSQLiteStatement preparedStmtOfUpdatePreviewPath;

  public PreviewDao_Impl(RoomDatabase __db) {
    this.db = __db;
    this.insertionAdapterOfPreview = new EntityInsertionAdapter<Preview>(__db) {
      @Override
      public String createQuery() {
        // nullif turns an id of 0 into NULL so SQLite assigns a new row id. For example, id 0
        // inserts a fresh row, while id 5 replaces any existing row 5 through OR REPLACE.
        return "INSERT OR REPLACE INTO `Preview`(`id`,`srefid`,`previewPath`,`faviconPath`) VALUES (nullif(?, 0),?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Preview value) {
        stmt.bindLong(1, value.id);
        // srefid is a boxed value, and bindLong takes a primitive, so a null must be bound as SQL
        // NULL here to avoid an unboxing exception.
        if (value.srefid == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindLong(2, value.srefid);
        }
        if (value.previewPath == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.previewPath);
        }
        if (value.faviconPath == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.faviconPath);
        }
      }
    };
    this.preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM Preview WHERE id = ?";
        return _query;
      }
    };
    this.preparedStmtOfDeleteWithShortcutId = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM Preview WHERE srefid = ?";
        return _query;
      }
    };
    this.preparedStmtOfUpdateFaviconPath = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE Preview SET faviconPath = ? WHERE srefid = ?";
        return _query;
      }
    };
    this.preparedStmtOfUpdatePreviewPath = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE Preview SET previewPath = ? WHERE srefid = ?";
        return _query;
      }
    };
  }

  @Override
  public long insert(Preview preview) {
    // If insertAndReturnId throws, setTransactionSuccessful is skipped and endTransaction rolls
    // the insert back.
    db.beginTransaction();
    try {
      // Returns the SQLite row id of the written row, so a caller that passed id 0 learns the id
      // that was assigned.
      long _result = insertionAdapterOfPreview.insertAndReturnId(preview);
      db.setTransactionSuccessful();
      return _result;
    } finally {
      db.endTransaction();
    }
  }

  @Override
  public int delete(final long id) {
    final SupportSQLiteStatement _stmt = preparedStmtOfDelete.acquire();
    db.beginTransaction();
    try {
      int _argIndex = 1;
      _stmt.bindLong(_argIndex, id);
      // The result is the number of rows removed, and 0 when no row has this id.
      final int _result = _stmt.executeUpdateDelete();
      db.setTransactionSuccessful();
      return _result;
    } finally {
      db.endTransaction();
      // Release runs after endTransaction, even on failure, so the statement is free for the next
      // call.
      preparedStmtOfDelete.release(_stmt);
    }
  }

  @Override
  public int deleteWithShortcutId(long id) {
    final SupportSQLiteStatement _stmt = preparedStmtOfDeleteWithShortcutId.acquire();
    db.beginTransaction();
    try {
      int _argIndex = 1;
      // Matches on srefid, so every row linked to that value is removed and the count can be above
      // 1.
      _stmt.bindLong(_argIndex, id);
      final int _result = _stmt.executeUpdateDelete();
      db.setTransactionSuccessful();
      return _result;
    } finally {
      db.endTransaction();
      preparedStmtOfDeleteWithShortcutId.release(_stmt);
    }
  }

  @Override
  public int updateFaviconPath(final long srefid, final String faviconPath) {
    final SupportSQLiteStatement _stmt = preparedStmtOfUpdateFaviconPath.acquire();
    db.beginTransaction();
    try {
      // Index 1 is the new path and index 2 the srefid, matching the order of the ? marks in the
      // UPDATE.
      int _argIndex = 1;
      // A null path binds NULL and so clears faviconPath on each matching row.
      if (faviconPath == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, faviconPath);
      }
      _argIndex = 2;
      _stmt.bindLong(_argIndex, srefid);
      // The result is the count of changed rows; 0 means no row had this srefid.
      final int _result = _stmt.executeUpdateDelete();
      db.setTransactionSuccessful();
      return _result;
    } finally {
      db.endTransaction();
      preparedStmtOfUpdateFaviconPath.release(_stmt);
    }
  }

  @Override
  public int updatePreviewPath(final long srefid, final String previewPath) {
    final SupportSQLiteStatement _stmt = preparedStmtOfUpdatePreviewPath.acquire();
    db.beginTransaction();
    try {
      int _argIndex = 1;
      // Same binding order as updateFaviconPath: path at 1 and srefid at 2, with null clearing
      // previewPath.
      if (previewPath == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, previewPath);
      }
      _argIndex = 2;
      _stmt.bindLong(_argIndex, srefid);
      final int _result = _stmt.executeUpdateDelete();
      db.setTransactionSuccessful();
      return _result;
    } finally {
      db.endTransaction();
      preparedStmtOfUpdatePreviewPath.release(_stmt);
    }
  }

  @Override
  public List<Preview> getAll() {
    final String _sql = "SELECT * FROM Preview";
    // Borrows a pooled query object with no arguments, which is handed back in the finally block.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = db.query(_statement);
    try {
      // Column indexes are looked up by name once, before the loop, so the mapping does not depend
      // on column order; a missing column throws.
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfSrefid = _cursor.getColumnIndexOrThrow("srefid");
      final int _cursorIndexOfPreviewPath = _cursor.getColumnIndexOrThrow("previewPath");
      final int _cursorIndexOfFaviconPath = _cursor.getColumnIndexOrThrow("faviconPath");
      // The list is sized to the row count, and an empty table yields an empty list.
      final List<Preview> _result = new ArrayList<Preview>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Preview _item;
        _item = new Preview();
        _item.id = _cursor.getLong(_cursorIndexOfId);
        // isNull is checked first so a NULL srefid maps to null rather than to a number.
        if (_cursor.isNull(_cursorIndexOfSrefid)) {
          _item.srefid = null;
        } else {
          _item.srefid = _cursor.getLong(_cursorIndexOfSrefid);
        }
        _item.previewPath = _cursor.getString(_cursorIndexOfPreviewPath);
        _item.faviconPath = _cursor.getString(_cursorIndexOfFaviconPath);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Closing the cursor and releasing the query here frees both resources even when mapping
      // throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<Preview> getWithId(long srefid) {
    final String _sql = "SELECT * FROM Preview WHERE srefid = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // Every row with this srefid is returned, not only the first one.
    _statement.bindLong(_argIndex, srefid);
    final Cursor _cursor = db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfSrefid = _cursor.getColumnIndexOrThrow("srefid");
      final int _cursorIndexOfPreviewPath = _cursor.getColumnIndexOrThrow("previewPath");
      final int _cursorIndexOfFaviconPath = _cursor.getColumnIndexOrThrow("faviconPath");
      final List<Preview> _result = new ArrayList<Preview>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Preview _item;
        _item = new Preview();
        _item.id = _cursor.getLong(_cursorIndexOfId);
        if (_cursor.isNull(_cursorIndexOfSrefid)) {
          _item.srefid = null;
        } else {
          _item.srefid = _cursor.getLong(_cursorIndexOfSrefid);
        }
        _item.previewPath = _cursor.getString(_cursorIndexOfPreviewPath);
        _item.faviconPath = _cursor.getString(_cursorIndexOfFaviconPath);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public Preview getPreviewById(final long srefid) {
    // Filters on srefid. There is no ORDER BY, so when several rows match, SQLite decides which
    // single row LIMIT 1 keeps.
    final String _sql = "SELECT * FROM Preview WHERE srefid = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, srefid);
    final Cursor _cursor = db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfSrefid = _cursor.getColumnIndexOrThrow("srefid");
      final int _cursorIndexOfPreviewPath = _cursor.getColumnIndexOrThrow("previewPath");
      final int _cursorIndexOfFaviconPath = _cursor.getColumnIndexOrThrow("faviconPath");
      final Preview _result;
      // moveToFirst is false on an empty result, so the method returns null when no row matches.
      if(_cursor.moveToFirst()) {
        _result = new Preview();
        _result.id = _cursor.getLong(_cursorIndexOfId);
        if (_cursor.isNull(_cursorIndexOfSrefid)) {
          _result.srefid = null;
        } else {
          _result.srefid = _cursor.getLong(_cursorIndexOfSrefid);
        }
        _result.previewPath = _cursor.getString(_cursorIndexOfPreviewPath);
        _result.faviconPath = _cursor.getString(_cursorIndexOfFaviconPath);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
