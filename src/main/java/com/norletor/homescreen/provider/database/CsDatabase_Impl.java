/*
 * Implements CsDatabase at schema version 1, with one CsPreviewInfo table keyed by csId. The
 * open-helper delegate creates, drops and validates that table, and the invalidation tracker
 * watches it. clearAllTables empties the table, and csPreviewInfoDao hands out a single lazily
 * built DAO.
 */
package com.norletor.homescreen.provider.database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

public final class CsDatabase_Impl extends CsDatabase {
  /**
   * Written once under the lock in csPreviewInfoDao; volatile so a thread on the unlocked path
   * sees the finished object.
   */
  private volatile CsPreviewInfoDao _csPreviewInfoDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Schema version 1. Because CsDatabase builds with a destructive fallback, an unmigrated
    // version change runs dropAllTables and then createAllTables below.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("CREATE TABLE IF NOT EXISTS `CsPreviewInfo` (`csId` TEXT NOT NULL, `lastAccessTime` INTEGER NOT NULL, PRIMARY KEY(`csId`))");
        // csId is already the primary key. The extra unique index mirrors the Entity annotation
        // and has to stay, because validateMigration expects it.
        _db.execSQL("CREATE UNIQUE INDEX `index_CsPreviewInfo_csId` ON `CsPreviewInfo` (`csId`)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Overwrites the single hash row under id 42, which the helper checks against the first
        // hash string passed below.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"83e2f6e5b6ed2785bc3697329929c94e\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `CsPreviewInfo`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        final HashMap<String, TableInfo.Column> _columnsCsPreviewInfo = new HashMap<String, TableInfo.Column>(2);
        _columnsCsPreviewInfo.put("csId", new TableInfo.Column("csId", "TEXT", true, 1));
        _columnsCsPreviewInfo.put("lastAccessTime", new TableInfo.Column("lastAccessTime", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCsPreviewInfo = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCsPreviewInfo = new HashSet<TableInfo.Index>(1);
        _indicesCsPreviewInfo.add(new TableInfo.Index("index_CsPreviewInfo_csId", true, Arrays.asList("csId")));
        final TableInfo _infoCsPreviewInfo = new TableInfo("CsPreviewInfo", _columnsCsPreviewInfo, _foreignKeysCsPreviewInfo, _indicesCsPreviewInfo);
        final TableInfo _existingCsPreviewInfo = TableInfo.read(_db, "CsPreviewInfo");
        if (! _infoCsPreviewInfo.equals(_existingCsPreviewInfo)) {
          throw new IllegalStateException("Migration didn't properly handle CsPreviewInfo(com.norletor.homescreen.provider.database.CsPreviewInfo).\n"
                  + " Expected:\n" + _infoCsPreviewInfo + "\n"
                  + " Found:\n" + _existingCsPreviewInfo);
        }
      }
    }, "83e2f6e5b6ed2785bc3697329929c94e", "75b3cf438002a948d51e05ef317b5051");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Only CsPreviewInfo is tracked, so observers are notified just for writes to that table.
    return new InvalidationTracker(this, "CsPreviewInfo");
  }

  @Override
  public void clearAllTables() {
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `CsPreviewInfo`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // Checkpoints the WAL, then runs VACUUM only when no outer transaction is still open,
      // because VACUUM cannot run inside one.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public CsPreviewInfoDao csPreviewInfoDao() {
    // Double-checked locking: the fast path skips the lock, and the inner null check keeps racing
    // threads to one instance.
    if (_csPreviewInfoDao != null) {
      return _csPreviewInfoDao;
    } else {
      synchronized(this) {
        if(_csPreviewInfoDao == null) {
          _csPreviewInfoDao = new CsPreviewInfoDao_Impl(this);
        }
        return _csPreviewInfoDao;
      }
    }
  }
}
