/*
 * Stores and reads `Sections` rows (id, name, type) for the `SectionsDao` interface on top of
 * Room, converting each section type to and from an integer column through `SectionTypeConverter`.
 * The constructor builds one insert adapter and one delete adapter, both tied to the shared
 * `__db`. Each write begins a transaction, marks it successful only after the adapter call
 * returns, and ends it in `finally`, so an exception leaves it unmarked and nothing is committed.
 * Reads acquire a pooled query, map the cursor column by column, and always close the cursor and
 * release the query in `finally`.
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

@SuppressWarnings("unchecked")
public final class SectionsDao_Impl implements SectionsDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfSections;

  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfSections;

  public SectionsDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfSections = new EntityInsertionAdapter<Sections>(__db) {
      @Override
      public String createQuery() {
        // `nullif(?, 0)` turns an id of 0 into NULL, so a section whose id was never set is
        // inserted without an explicit id. `OR ABORT` makes a conflicting row fail the statement.
        return "INSERT OR ABORT INTO `Sections`(`id`,`name`,`type`) VALUES (nullif(?, 0),?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Sections value) {
        stmt.bindLong(1, value.id);
        if (value.name == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.name);
        }
        // The type is stored as the integer from `toInteger`, and both read methods turn it back
        // with `toSectionType`, so the two conversions must stay inverse.
        stmt.bindLong(3, SectionTypeConverter.toInteger(value.type));
      }
    };
    this.__deletionAdapterOfSections = new EntityDeletionOrUpdateAdapter<Sections>(__db) {
      @Override
      public String createQuery() {
        // Rows are matched only by id, so the other fields of the passed object have no effect on
        // which row is removed.
        return "DELETE FROM `Sections` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Sections value) {
        stmt.bindLong(1, value.id);
      }
    };
  }

  @Override
  public void insertAll(Sections... sections) {
    __db.beginTransaction();
    try {
      // If any element of the batch fails, the exception skips `setTransactionSuccessful`, and
      // none of the batch is kept.
      __insertionAdapterOfSections.insert(sections);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public long insert(Sections sections) {
    __db.beginTransaction();
    try {
      // Returns the row id of the inserted row, which is how a caller learns the id that the
      // 0-to-NULL rule caused to be assigned.
      long _result = __insertionAdapterOfSections.insertAndReturnId(sections);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(Sections sections) {
    __db.beginTransaction();
    try {
      // If no row has this id, nothing is deleted and no error is raised.
      __deletionAdapterOfSections.handle(sections);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<Sections> getAll() {
    final String _sql = "SELECT * FROM Sections";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      // Column indexes are resolved once per query, and a missing column fails immediately instead
      // of producing default values.
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
      // An empty table gives an empty list, never null.
      final List<Sections> _result = new ArrayList<Sections>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final Sections _item;
        _item = new Sections();
        _item.id = _cursor.getLong(_cursorIndexOfId);
        _item.name = _cursor.getString(_cursorIndexOfName);
        _item.type = SectionTypeConverter.toSectionType(_cursor.getInt(_cursorIndexOfType));
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public Sections getSessionWithName(String name) {
    final String _sql = "SELECT * FROM Sections where name = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    // A null name binds SQL NULL. Because `name = NULL` matches no row, a null argument always
    // returns null.
    if (name == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, name);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
      final Sections _result;
      // Only the first row is read because of `LIMIT 1`. When there is no match, the method
      // returns null rather than an empty object.
      if(_cursor.moveToFirst()) {
        _result = new Sections();
        _result.id = _cursor.getLong(_cursorIndexOfId);
        _result.name = _cursor.getString(_cursorIndexOfName);
        _result.type = SectionTypeConverter.toSectionType(_cursor.getInt(_cursorIndexOfType));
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
