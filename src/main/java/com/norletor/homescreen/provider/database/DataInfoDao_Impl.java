/*
 * Implements DataInfoDao against RoomDatabase. Writes go through an insertion or update adapter
 * inside a transaction that is marked successful only after the statement completes. Reads copy
 * each cursor row's id and version into a new DataInfo and close the cursor and release the query
 * in finally.
 */
package com.norletor.homescreen.provider.database;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

public final class DataInfoDao_Impl implements DataInfoDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfDataInfo;

  private final EntityDeletionOrUpdateAdapter __updateAdapterOfDataInfo;

  public DataInfoDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfDataInfo = new EntityInsertionAdapter<DataInfo>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `DataInfo`(`id`,`version`) VALUES (nullif(?, 0),?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DataInfo value) {
        stmt.bindLong(1, value.id);
        stmt.bindLong(2, value.version);
      }
    };
    this.__updateAdapterOfDataInfo = new EntityDeletionOrUpdateAdapter<DataInfo>(__db) {
      @Override
      public String createQuery() {
        // Rows are matched by id and both columns are rewritten; OR ABORT makes a constraint
        // violation fail the statement. An id with no matching row changes nothing and adds 0 to
        // the count.
        return "UPDATE OR ABORT `DataInfo` SET `id` = ?,`version` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DataInfo value) {
        stmt.bindLong(1, value.id);
        stmt.bindLong(2, value.version);
        stmt.bindLong(3, value.id);
      }
    };
  }

  @Override
  public long insert(final DataInfo dataInfo) {
    __db.beginTransaction();
    try {
      long _result = __insertionAdapterOfDataInfo.insertAndReturnId(dataInfo);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int updateDataInfo(final DataInfo... dataInfo) {
    __db.beginTransaction();
    try {
      int _total = 0;
      // handleMultiple returns the rows changed across all arguments, e.g. two DataInfo objects
      // that each match a row give 2.
      _total += __updateAdapterOfDataInfo.handleMultiple(dataInfo);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<DataInfo> getAll() {
    // No ORDER BY, so rows come back in whatever order SQLite returns; an empty table yields an
    // empty list.
    final String _sql = "SELECT * FROM DataInfo";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfVersion = _cursor.getColumnIndexOrThrow("version");
      final List<DataInfo> _result = new ArrayList<DataInfo>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final DataInfo _item;
        _item = new DataInfo();
        _item.id = _cursor.getLong(_cursorIndexOfId);
        _item.version = _cursor.getInt(_cursorIndexOfVersion);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public DataInfo getDataInfo() {
    // With no ORDER BY, LIMIT 1 takes whichever row SQLite returns first; an empty table gives
    // null, which DatabaseInitializer treats as a fresh database.
    final String _sql = "Select * from DataInfo LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfVersion = _cursor.getColumnIndexOrThrow("version");
      final DataInfo _result;
      if(_cursor.moveToFirst()) {
        _result = new DataInfo();
        _result.id = _cursor.getLong(_cursorIndexOfId);
        _result.version = _cursor.getInt(_cursorIndexOfVersion);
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
