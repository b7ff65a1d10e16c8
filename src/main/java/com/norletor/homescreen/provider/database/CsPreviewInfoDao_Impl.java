/*
 * Persists CsPreviewInfo rows, each a csId string with a lastAccessTime long, in the CsPreviewInfo
 * table through RoomDatabase. Writes run between beginTransaction and endTransaction and are
 * marked successful only after the statement completes, so an exception before that rolls the
 * write back. Reads bind their arguments into a RoomSQLiteQuery, copy each cursor row into a new
 * CsPreviewInfo, then close the cursor and release the query in finally. getExpiredList and the
 * list form of delete can be paired to find rows older than a cutoff and remove them by id.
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

public final class CsPreviewInfoDao_Impl extends CsPreviewInfoDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfCsPreviewInfo;

  private final EntityDeletionOrUpdateAdapter __updateAdapterOfCsPreviewInfo;

  private final SharedSQLiteStatement __preparedStmtOfDelete;

  public CsPreviewInfoDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfCsPreviewInfo = new EntityInsertionAdapter<CsPreviewInfo>(__db) {
      @Override
      public String createQuery() {
        // Because the statement is INSERT OR REPLACE, inserting a csId that conflicts with an
        // existing row replaces that row instead of failing.
        return "INSERT OR REPLACE INTO `CsPreviewInfo`(`csId`,`lastAccessTime`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, CsPreviewInfo value) {
        // A null csId is bound as SQL NULL; lastAccessTime is a primitive long and is always
        // bound.
        if (value.csId == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.csId);
        }
        stmt.bindLong(2, value.lastAccessTime);
      }
    };
    this.__updateAdapterOfCsPreviewInfo = new EntityDeletionOrUpdateAdapter<CsPreviewInfo>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR REPLACE `CsPreviewInfo` SET `csId` = ?,`lastAccessTime` = ? WHERE `csId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, CsPreviewInfo value) {
        if (value.csId == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.csId);
        }
        stmt.bindLong(2, value.lastAccessTime);
        // csId is bound both as the new value and in the WHERE clause, so an update finds the row
        // by its current csId and in effect only rewrites lastAccessTime.
        if (value.csId == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.csId);
        }
      }
    };
    // One compiled DELETE reused across calls to delete(String); acquire hands it out and it must
    // be released after each use.
    this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM CsPreviewInfo WHERE csId = ?";
        return _query;
      }
    };
  }

  @Override
  public long insert(final CsPreviewInfo previewInfo) {
    __db.beginTransaction();
    try {
      long _result = __insertionAdapterOfCsPreviewInfo.insertAndReturnId(previewInfo);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateCsPreviewInfo(final CsPreviewInfo... previewInfo) {
    __db.beginTransaction();
    try {
      // handleMultiple updates each element in turn inside this one transaction; the count of
      // changed rows is dropped because the method returns void.
      __updateAdapterOfCsPreviewInfo.handleMultiple(previewInfo);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int delete(final String itemId) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfDelete.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      // With a null itemId the WHERE becomes csId = NULL, which is never true in SQL, so nothing
      // is deleted and 0 is returned.
      if (itemId == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, itemId);
      }
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      // Released in finally after the transaction ends, so the shared statement goes back even
      // when the delete throws.
      __preparedStmtOfDelete.release(_stmt);
    }
  }

  @Override
  public List<CsPreviewInfo> getExpiredList(final long lastAccessTime) {
    // The comparison is strict: with a cutoff of 1000, a row at 999 is returned and a row at
    // exactly 1000 is not. There is no ORDER BY, so list order is whatever SQLite yields, and no
    // match gives an empty list rather than null.
    final String _sql = "SELECT * FROM CsPreviewInfo WHERE lastAccessTime < ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, lastAccessTime);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfCsId = _cursor.getColumnIndexOrThrow("csId");
      final int _cursorIndexOfLastAccessTime = _cursor.getColumnIndexOrThrow("lastAccessTime");
      final List<CsPreviewInfo> _result = new ArrayList<CsPreviewInfo>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final CsPreviewInfo _item;
        final String _tmpCsId;
        _tmpCsId = _cursor.getString(_cursorIndexOfCsId);
        final long _tmpLastAccessTime;
        _tmpLastAccessTime = _cursor.getLong(_cursorIndexOfLastAccessTime);
        _item = new CsPreviewInfo(_tmpCsId,_tmpLastAccessTime);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public CsPreviewInfo getWithId(final String csId) {
    // csId = NULL never matches, so a null argument returns null just like an unknown id; LIMIT 1
    // means moveToFirst reads at most one row.
    final String _sql = "SELECT * FROM CsPreviewInfo WHERE csId = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (csId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, csId);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfCsId = _cursor.getColumnIndexOrThrow("csId");
      final int _cursorIndexOfLastAccessTime = _cursor.getColumnIndexOrThrow("lastAccessTime");
      final CsPreviewInfo _result;
      if(_cursor.moveToFirst()) {
        final String _tmpCsId;
        _tmpCsId = _cursor.getString(_cursorIndexOfCsId);
        final long _tmpLastAccessTime;
        _tmpLastAccessTime = _cursor.getLong(_cursorIndexOfLastAccessTime);
        _result = new CsPreviewInfo(_tmpCsId,_tmpLastAccessTime);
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
  public int delete(final List<String> idList) {
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("DELETE FROM CsPreviewInfo WHERE csId in (");
    final int _inputSize = idList.size();
    // One ? placeholder per id is appended, e.g. three ids give IN (?,?,?), and the ids are bound
    // to positions 1 to n in list order; idList must not be null since size() is called on it.
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
    int _argIndex = 1;
    // A null entry binds NULL, which never matches inside an IN list.
    for (String _item : idList) {
      if (_item == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, _item);
      }
      _argIndex ++;
    }
    // Only the execution runs inside the transaction; compiling and binding happen before it
    // begins.
    __db.beginTransaction();
    try {
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }
}
