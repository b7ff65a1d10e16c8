/*
 * Maps the SectionDao calls onto SQL over the Section table through Room. The constructor prepares
 * an insertion adapter and five shared statements; each write acquires one, binds arguments by
 * 1-based position, runs it and releases it. Reads bind a RoomSQLiteQuery and copy each row into a
 * new Section or Shortcut. Two reads hand back a raw Cursor instead of a list. Several queries
 * skip rows whose srefid is 0, and unassignSection moves rows to sectionId 0 rather than deleting
 * them.
 */
package com.norletor.homescreen.provider.database;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

/**
 * Room DAO for Section, the rows that place a shortcut (srefid) in a section with an order. Every
 * write runs in its own transaction, and every read closes its cursor and releases its statement.
 */
@SuppressWarnings("unchecked")
public final class SectionDao_Impl implements SectionDao {
  /**
   * The database that every statement is compiled against and every transaction begins on.
   */
  private final RoomDatabase __db;

  /**
   * Writes a Section through the INSERT OR REPLACE statement below, binding its five fields.
   */
  private final EntityInsertionAdapter __insertionAdapterOfSection;

  /**
   * Each SharedSQLiteStatement keeps one compiled statement and hands it out with acquire. release
   * returns it for reuse, which is why every write releases in finally, even when executing
   * throws.
   */
  private final SharedSQLiteStatement __preparedStmtOfDelete;
  private final SharedSQLiteStatement __preparedStmtOfUpdateOrderId;
  private final SharedSQLiteStatement __preparedStmtOfDeleteSection;
  private final SharedSQLiteStatement __preparedStmtOfUnassignSection;
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public SectionDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfSection = new EntityInsertionAdapter<Section>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns an id of 0 into NULL, so SQLite picks a new rowid; any other id goes
        // in as given, and OR REPLACE overwrites the row already holding it. A Section with id 0
        // gets a fresh id, while one with id 5 replaces row 5.
        return "INSERT OR REPLACE INTO `Section`(`id`,`sectionId`,`childSectionId`,`orderid`,`srefid`) VALUES (nullif(?, 0),?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Section value) {
        // Indexes 1 to 5 follow the column list in createQuery, so a new column must be added in
        // both places in the same position.
        stmt.bindLong(1, value.id);
        stmt.bindLong(2, value.sectionId);
        stmt.bindLong(3, value.childSectionId);
        stmt.bindLong(4, value.orderid);
        stmt.bindLong(5, value.srefid);
      }
    };
    this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM Section WHERE id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateOrderId = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE Section SET orderid = ? WHERE id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteSection = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM Section WHERE sectionId = ? OR childSectionId = ? ";
        return _query;
      }
    };
    this.__preparedStmtOfUnassignSection = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE Section SET sectionId = 0 WHERE sectionId = ? AND srefid = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM Section";
        return _query;
      }
    };
  }

  @Override
  public long insert(final Section sections) {
    __db.beginTransaction();
    try {
      // insertAndReturnId gives the SQLite rowid of the row written, which is the new id when the
      // Section's id was 0.
      long _result = __insertionAdapterOfSection.insertAndReturnId(sections);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insert(final List<Section> sections) {
    __db.beginTransaction();
    try {
      // The whole list goes in one transaction, so a failure partway through leaves none of the
      // rows written.
      __insertionAdapterOfSection.insert(sections);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int delete(final long id) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfDelete.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      _stmt.bindLong(_argIndex, id);
      // Returns the number of rows removed, 0 when no row has that id.
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfDelete.release(_stmt);
    }
  }

  @Override
  public int deleteFromSection(final List<Long> pages, final long section) {
    // The IN list gets one placeholder per element, and the section id takes the next index. Pages
    // [4, 9, 12] give "srefid in (?,?,?) AND sectionId = ?", with 4, 9 and 12 bound at 1 to 3 and
    // the section at 4.
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("DELETE FROM Section WHERE srefid in (");
    final int _inputSize = pages.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(") AND sectionId = ");
    _stringBuilder.append("?");
    _stringBuilder.append(";");
    final String _sql = _stringBuilder.toString();
    // Compiled anew on each call, because the placeholder count changes with the list size.
    final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
    int _argIndex = 1;
    for (Long _item : pages) {
      if (_item == null) {
        // A null element binds NULL, which an IN comparison never matches, so it deletes nothing.
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindLong(_argIndex, _item);
      }
      _argIndex ++;
    }
    // Set to one past the last IN placeholder, the slot of the trailing sectionId.
    _argIndex = 1 + _inputSize;
    _stmt.bindLong(_argIndex, section);
    __db.beginTransaction();
    try {
      // Returns the rows deleted from that section; the same shortcuts placed in other sections
      // stay.
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int updateOrderId(final long id, final long orderId) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateOrderId.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      // orderId binds first because SET comes before WHERE in the statement; swapping the two
      // would write the row id into orderid.
      _stmt.bindLong(_argIndex, orderId);
      _argIndex = 2;
      _stmt.bindLong(_argIndex, id);
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateOrderId.release(_stmt);
    }
  }

  @Override
  public int deleteSection(final long sectionId) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteSection.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      // The same id fills both placeholders, so rows placed in the section and rows that name it
      // as their child section are both removed.
      _stmt.bindLong(_argIndex, sectionId);
      _argIndex = 2;
      _stmt.bindLong(_argIndex, sectionId);
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteSection.release(_stmt);
    }
  }

  @Override
  public int unassignSection(final long sectionId, final long pageId) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfUnassignSection.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      // Only the row in sectionId whose srefid equals pageId changes. It moves to section 0 and
      // keeps its orderid and childSectionId, so queries for the old section stop returning it.
      _stmt.bindLong(_argIndex, sectionId);
      _argIndex = 2;
      _stmt.bindLong(_argIndex, pageId);
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfUnassignSection.release(_stmt);
    }
  }

  @Override
  public Cursor getAllItemsWithShortcutsJoined(final long sectionId) {
    // Reads from SectionsItems rather than Shortcuts. It keeps items whose srefid appears in any
    // Section row naming the section as sectionId or childSectionId, skipping srefid 0, sorted by
    // title.
    final String _sql = "SELECT id, sectionId, confname, title, wptitle, url, previewWidth, previewHeight, colorHex, backColorHex, uuid, srefid, shortcuttype, indexedhtml, css, js, shiftX, shiftY, zoom, bounce, fittobounds, excludeLinks, autoOpenLinks, order_id, loginurl, autologin, whitelistLinks, capturecss, newtab, privaten, rate, interval, x3tosstyle, internalIdentifier, setisshowstop, selectdomens, autoscroll, autoreload, articleMetaDataBlob, rate_has_set, alexaRank, blacklistLinks, capturetype, urlscanresult, opensafari, shortcutTemplate, lastUpdate, breadcrump FROM SectionsItems   WHERE srefid in (Select srefid FROM Section   WHERE (sectionId = ? OR childSectionId = ?)  AND (srefid <> 0) ) ORDER BY title ASC;";
    // Two arguments because the same sectionId fills both placeholders of the subquery.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, sectionId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, sectionId);
    // The Cursor is returned open and unread; the caller must close it.
    final Cursor _tmpResult = __db.query(_statement);
    return _tmpResult;
  }

  @Override
  public List<Shortcut> getAllItemsWithSectionOrderedByShortcutName(final long sectionId) {
    // The IN subquery yields each shortcut once, even when several Section rows place it in the
    // section or in its child sections.
    final String _sql = "SELECT * FROM Shortcuts WHERE id IN(Select srefid FROM Section   WHERE (sectionId = ? OR childSectionId = ?) AND (srefid <> 0) ) ORDER BY title ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, sectionId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, sectionId);
    final Cursor _cursor = __db.query(_statement);
    try {
      // getColumnIndexOrThrow throws IllegalArgumentException for a missing column, so a mismatch
      // with the Shortcuts schema fails here before any row is read.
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
        // userRef is nullable, so a NULL column stays null instead of becoming 0 through getInt.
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
        // Booleans are stored as integers; any nonzero value reads as true.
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

  @Override
  public Cursor getAllItemsWithSection(final long sectionId) {
    // Rows come back in orderid order as an open Cursor, which the caller must close.
    final String _sql = "SELECT * FROM Section WHERE sectionId = ? ORDER BY orderid ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, sectionId);
    final Cursor _tmpResult = __db.query(_statement);
    return _tmpResult;
  }

  @Override
  public List<Section> getAllItemsWithSectionNoOrder(final long sectionId) {
    // With no ORDER BY, the row order is whatever SQLite returns; rows with srefid 0 are left out.
    final String _sql = "SELECT * FROM Section WHERE sectionId = ? AND srefid <> 0";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, sectionId);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfSectionId = _cursor.getColumnIndexOrThrow("sectionId");
      final int _cursorIndexOfChildSectionId = _cursor.getColumnIndexOrThrow("childSectionId");
      final int _cursorIndexOfOrderid = _cursor.getColumnIndexOrThrow("orderid");
      final int _cursorIndexOfSrefid = _cursor.getColumnIndexOrThrow("srefid");
      final List<Section> _result = new ArrayList<Section>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Section _item;
        _item = new Section();
        _item.id = _cursor.getLong(_cursorIndexOfId);
        _item.sectionId = _cursor.getLong(_cursorIndexOfSectionId);
        _item.childSectionId = _cursor.getLong(_cursorIndexOfChildSectionId);
        _item.orderid = _cursor.getLong(_cursorIndexOfOrderid);
        _item.srefid = _cursor.getLong(_cursorIndexOfSrefid);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public Section getItemWithSectionAndShortcutId(final long sectionId, final long srefid) {
    // With srefid 0 the last condition always fails, so the result is null for 0. Otherwise it is
    // the first matching row, or null when the shortcut is not in the section.
    final String _sql = "SELECT * FROM Section WHERE sectionId = ? AND srefid = ? AND srefid <> 0 LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, sectionId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, srefid);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfSectionId = _cursor.getColumnIndexOrThrow("sectionId");
      final int _cursorIndexOfChildSectionId = _cursor.getColumnIndexOrThrow("childSectionId");
      final int _cursorIndexOfOrderid = _cursor.getColumnIndexOrThrow("orderid");
      final int _cursorIndexOfSrefid = _cursor.getColumnIndexOrThrow("srefid");
      final Section _result;
      if(_cursor.moveToFirst()) {
        _result = new Section();
        _result.id = _cursor.getLong(_cursorIndexOfId);
        _result.sectionId = _cursor.getLong(_cursorIndexOfSectionId);
        _result.childSectionId = _cursor.getLong(_cursorIndexOfChildSectionId);
        _result.orderid = _cursor.getLong(_cursorIndexOfOrderid);
        _result.srefid = _cursor.getLong(_cursorIndexOfSrefid);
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
  public List<Section> getAll(final long sectionId) {
    // Unlike getAllItemsWithSectionNoOrder, this keeps rows whose srefid is 0 and sorts by
    // orderid.
    final String _sql = "SELECT * FROM Section WHERE sectionId = ? ORDER BY orderid ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, sectionId);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfSectionId = _cursor.getColumnIndexOrThrow("sectionId");
      final int _cursorIndexOfChildSectionId = _cursor.getColumnIndexOrThrow("childSectionId");
      final int _cursorIndexOfOrderid = _cursor.getColumnIndexOrThrow("orderid");
      final int _cursorIndexOfSrefid = _cursor.getColumnIndexOrThrow("srefid");
      final List<Section> _result = new ArrayList<Section>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Section _item;
        _item = new Section();
        _item.id = _cursor.getLong(_cursorIndexOfId);
        _item.sectionId = _cursor.getLong(_cursorIndexOfSectionId);
        _item.childSectionId = _cursor.getLong(_cursorIndexOfChildSectionId);
        _item.orderid = _cursor.getLong(_cursorIndexOfOrderid);
        _item.srefid = _cursor.getLong(_cursorIndexOfSrefid);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<Section> getAllNoFilters(final long sectionId) {
    // The comparison is <>, so this returns every row outside the given section, sorted by orderid
    // across all the other sections together.
    final String _sql = "SELECT * FROM Section WHERE sectionId <> ? ORDER BY orderid ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, sectionId);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfSectionId = _cursor.getColumnIndexOrThrow("sectionId");
      final int _cursorIndexOfChildSectionId = _cursor.getColumnIndexOrThrow("childSectionId");
      final int _cursorIndexOfOrderid = _cursor.getColumnIndexOrThrow("orderid");
      final int _cursorIndexOfSrefid = _cursor.getColumnIndexOrThrow("srefid");
      final List<Section> _result = new ArrayList<Section>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Section _item;
        _item = new Section();
        _item.id = _cursor.getLong(_cursorIndexOfId);
        _item.sectionId = _cursor.getLong(_cursorIndexOfSectionId);
        _item.childSectionId = _cursor.getLong(_cursorIndexOfChildSectionId);
        _item.orderid = _cursor.getLong(_cursorIndexOfOrderid);
        _item.srefid = _cursor.getLong(_cursorIndexOfSrefid);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<Section> getAllNoOrder(final long sectionId) {
    // Runs the same query as getAll(long), so its rows are sorted by orderid as well.
    final String _sql = "SELECT * FROM Section WHERE sectionId = ? ORDER BY orderid ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, sectionId);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfSectionId = _cursor.getColumnIndexOrThrow("sectionId");
      final int _cursorIndexOfChildSectionId = _cursor.getColumnIndexOrThrow("childSectionId");
      final int _cursorIndexOfOrderid = _cursor.getColumnIndexOrThrow("orderid");
      final int _cursorIndexOfSrefid = _cursor.getColumnIndexOrThrow("srefid");
      final List<Section> _result = new ArrayList<Section>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Section _item;
        _item = new Section();
        _item.id = _cursor.getLong(_cursorIndexOfId);
        _item.sectionId = _cursor.getLong(_cursorIndexOfSectionId);
        _item.childSectionId = _cursor.getLong(_cursorIndexOfChildSectionId);
        _item.orderid = _cursor.getLong(_cursorIndexOfOrderid);
        _item.srefid = _cursor.getLong(_cursorIndexOfSrefid);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<Section> getSections(final long srefid) {
    // Every Section row that refers to the shortcut, whatever section it sits in.
    final String _sql = "SELECT * FROM Section WHERE srefid = ? ORDER BY orderid ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, srefid);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfSectionId = _cursor.getColumnIndexOrThrow("sectionId");
      final int _cursorIndexOfChildSectionId = _cursor.getColumnIndexOrThrow("childSectionId");
      final int _cursorIndexOfOrderid = _cursor.getColumnIndexOrThrow("orderid");
      final int _cursorIndexOfSrefid = _cursor.getColumnIndexOrThrow("srefid");
      final List<Section> _result = new ArrayList<Section>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Section _item;
        _item = new Section();
        _item.id = _cursor.getLong(_cursorIndexOfId);
        _item.sectionId = _cursor.getLong(_cursorIndexOfSectionId);
        _item.childSectionId = _cursor.getLong(_cursorIndexOfChildSectionId);
        _item.orderid = _cursor.getLong(_cursorIndexOfOrderid);
        _item.srefid = _cursor.getLong(_cursorIndexOfSrefid);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<Section> getAllDesc(final long sectionId, final int page) {
    // Highest orderid first, at most page rows. With orderids 1 to 10 and page 3 the result is 10,
    // 9, 8; page 0 gives no rows, and in SQLite a negative limit means no limit.
    final String _sql = "SELECT * FROM Section WHERE sectionId = ? ORDER BY orderid DESC LIMIT ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, sectionId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, page);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfSectionId = _cursor.getColumnIndexOrThrow("sectionId");
      final int _cursorIndexOfChildSectionId = _cursor.getColumnIndexOrThrow("childSectionId");
      final int _cursorIndexOfOrderid = _cursor.getColumnIndexOrThrow("orderid");
      final int _cursorIndexOfSrefid = _cursor.getColumnIndexOrThrow("srefid");
      final List<Section> _result = new ArrayList<Section>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Section _item;
        _item = new Section();
        _item.id = _cursor.getLong(_cursorIndexOfId);
        _item.sectionId = _cursor.getLong(_cursorIndexOfSectionId);
        _item.childSectionId = _cursor.getLong(_cursorIndexOfChildSectionId);
        _item.orderid = _cursor.getLong(_cursorIndexOfOrderid);
        _item.srefid = _cursor.getLong(_cursorIndexOfSrefid);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<Section> getAll() {
    // All rows of every section, including sectionId 0 and srefid 0, sorted only by orderid, so
    // rows of different sections are mixed together.
    final String _sql = "SELECT * FROM Section ORDER BY orderid ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);

    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfSectionId = _cursor.getColumnIndexOrThrow("sectionId");
      final int _cursorIndexOfChildSectionId = _cursor.getColumnIndexOrThrow("childSectionId");
      final int _cursorIndexOfOrderid = _cursor.getColumnIndexOrThrow("orderid");
      final int _cursorIndexOfSrefid = _cursor.getColumnIndexOrThrow("srefid");
      final List<Section> _result = new ArrayList<Section>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Section _item;
        _item = new Section();
        _item.id = _cursor.getLong(_cursorIndexOfId);
        _item.sectionId = _cursor.getLong(_cursorIndexOfSectionId);
        _item.childSectionId = _cursor.getLong(_cursorIndexOfChildSectionId);
        _item.orderid = _cursor.getLong(_cursorIndexOfOrderid);
        _item.srefid = _cursor.getLong(_cursorIndexOfSrefid);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void deleteAll() {
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {

      // The count of deleted rows is discarded, so callers cannot tell an empty table from a full
      // one.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }
}
