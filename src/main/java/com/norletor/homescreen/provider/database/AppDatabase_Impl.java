/*
 * Implements the AppDatabase schema at version 36 on top of Room. createOpenHelper gives Room's
 * open helper a delegate that creates, drops, opens and checks five tables: Sections, Section,
 * Shortcut, Preview and DataInfo. On open it turns on foreign-key enforcement, so deleting a
 * Shortcut or Sections row cascades to the Section and Preview rows that reference it. The
 * invalidation tracker watches the same five tables, and clearAllTables empties them in one
 * transaction. Each DAO getter lazily builds one DAO bound to this database, which every later
 * caller shares.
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

public final class AppDatabase_Impl extends AppDatabase {
  /**
   * Each cached DAO is written once, under the lock in its getter. The field is volatile so that a
   * thread taking the unlocked fast path sees a fully built object.
   */
  private volatile SectionsDao _sectionsDao;

  private volatile SectionDao _sectionDao;

  private volatile ShortcutDao _shortcutDao;

  private volatile PreviewDao _previewDao;

  private volatile DataInfoDao _dataInfoDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(36) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // The unique index created next keeps Sections names distinct, so a second row with the
        // same name fails to insert. Several NULL names can still coexist, because SQLite treats
        // NULLs as distinct in a unique index.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Sections` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT, `type` INTEGER)");
        _db.execSQL("CREATE UNIQUE INDEX `index_Sections_name` ON `Sections` (`name`)");
        // Each Section row points to its owning Sections row and to a Shortcut, and both keys
        // cascade on delete. SQLite accepts the reference to Shortcut even though that table is
        // created two statements later, because foreign-key targets are only resolved when rows
        // are written.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Section` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `srefid` INTEGER NOT NULL, `childSectionId` INTEGER NOT NULL, `orderid` INTEGER NOT NULL, `sectionId` INTEGER NOT NULL, FOREIGN KEY(`sectionId`) REFERENCES `Sections`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE , FOREIGN KEY(`srefid`) REFERENCES `Shortcut`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        // Indexes on both foreign-key columns let cascading deletes find child rows without
        // scanning the whole Section table.
        _db.execSQL("CREATE  INDEX `index_Section_srefid` ON `Section` (`srefid`)");
        _db.execSQL("CREATE  INDEX `index_Section_sectionId` ON `Section` (`sectionId`)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Shortcut` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT, `uri` TEXT, `previewUri` TEXT, `mimeType` TEXT, `dateModified` INTEGER NOT NULL, `userRef` INTEGER, `shortcutType` INTEGER NOT NULL, `appPackage` TEXT, `viewActionUri` TEXT, `remoteResourceId` TEXT, `disabledBySetting` INTEGER NOT NULL, `contentServiceId` TEXT NOT NULL, `nameEditedByUser` INTEGER NOT NULL, `path` TEXT)");
        // The pair (uri, contentServiceId) is unique, so the same uri may appear once for each
        // content service. uri may be NULL, and rows with a NULL uri never collide.
        _db.execSQL("CREATE UNIQUE INDEX `index_Shortcut_uri_contentServiceId` ON `Shortcut` (`uri`, `contentServiceId`)");
        // Here srefid is nullable, unlike in Section, so a Preview row may reference no Shortcut.
        // previewPath is kept unique by the index two statements below.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Preview` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `srefid` INTEGER, `previewPath` TEXT, `faviconPath` TEXT, FOREIGN KEY(`srefid`) REFERENCES `Shortcut`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        _db.execSQL("CREATE  INDEX `index_Preview_srefid` ON `Preview` (`srefid`)");
        _db.execSQL("CREATE UNIQUE INDEX `index_Preview_previewPath` ON `Preview` (`previewPath`)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `DataInfo` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `version` INTEGER NOT NULL)");
        // room_master_table keeps a single row under the fixed id 42. INSERT OR REPLACE overwrites
        // that row instead of adding another, and the stored hash is what later opens compare
        // against.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"0f88e569deca991553a1ad688f28e0bf\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `Sections`");
        _db.execSQL("DROP TABLE IF EXISTS `Section`");
        _db.execSQL("DROP TABLE IF EXISTS `Shortcut`");
        _db.execSQL("DROP TABLE IF EXISTS `Preview`");
        _db.execSQL("DROP TABLE IF EXISTS `DataInfo`");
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
        // The connection is stored before the tracker and user callbacks run, so the database
        // already counts as open while they execute.
        mDatabase = _db;
        _db.execSQL("PRAGMA foreign_keys = ON");
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        final HashMap<String, TableInfo.Column> _columnsSections = new HashMap<String, TableInfo.Column>(3);
        // The Column arguments are name, declared type, not-null flag and primary-key position.
        // Here id is non-null and is key column 1, while 0 marks a column outside the key.
        _columnsSections.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsSections.put("name", new TableInfo.Column("name", "TEXT", false, 0));
        _columnsSections.put("type", new TableInfo.Column("type", "INTEGER", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSections = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSections = new HashSet<TableInfo.Index>(1);
        // The boolean marks the index as unique. It must agree with the UNIQUE in createAllTables,
        // or validation fails.
        _indicesSections.add(new TableInfo.Index("index_Sections_name", true, Arrays.asList("name")));
        final TableInfo _infoSections = new TableInfo("Sections", _columnsSections, _foreignKeysSections, _indicesSections);
        final TableInfo _existingSections = TableInfo.read(_db, "Sections");
        if (! _infoSections.equals(_existingSections)) {
          throw new IllegalStateException("Migration didn't properly handle Sections(com.norletor.homescreen.provider.database.Sections).\n"
                  + " Expected:\n" + _infoSections + "\n"
                  + " Found:\n" + _existingSections);
        }
        final HashMap<String, TableInfo.Column> _columnsSection = new HashMap<String, TableInfo.Column>(5);
        _columnsSection.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsSection.put("srefid", new TableInfo.Column("srefid", "INTEGER", true, 0));
        _columnsSection.put("childSectionId", new TableInfo.Column("childSectionId", "INTEGER", true, 0));
        _columnsSection.put("orderid", new TableInfo.Column("orderid", "INTEGER", true, 0));
        _columnsSection.put("sectionId", new TableInfo.Column("sectionId", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSection = new HashSet<TableInfo.ForeignKey>(2);
        // The ForeignKey arguments are the referenced table, the on-delete action, the on-update
        // action, then the local columns and the referenced columns.
        _foreignKeysSection.add(new TableInfo.ForeignKey("Sections", "CASCADE", "NO ACTION",Arrays.asList("sectionId"), Arrays.asList("id")));
        _foreignKeysSection.add(new TableInfo.ForeignKey("Shortcut", "CASCADE", "NO ACTION",Arrays.asList("srefid"), Arrays.asList("id")));
        final HashSet<TableInfo.Index> _indicesSection = new HashSet<TableInfo.Index>(2);
        _indicesSection.add(new TableInfo.Index("index_Section_srefid", false, Arrays.asList("srefid")));
        _indicesSection.add(new TableInfo.Index("index_Section_sectionId", false, Arrays.asList("sectionId")));
        final TableInfo _infoSection = new TableInfo("Section", _columnsSection, _foreignKeysSection, _indicesSection);
        final TableInfo _existingSection = TableInfo.read(_db, "Section");
        if (! _infoSection.equals(_existingSection)) {
          throw new IllegalStateException("Migration didn't properly handle Section(com.norletor.homescreen.provider.database.Section).\n"
                  + " Expected:\n" + _infoSection + "\n"
                  + " Found:\n" + _existingSection);
        }
        final HashMap<String, TableInfo.Column> _columnsShortcut = new HashMap<String, TableInfo.Column>(15);
        _columnsShortcut.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsShortcut.put("name", new TableInfo.Column("name", "TEXT", false, 0));
        _columnsShortcut.put("uri", new TableInfo.Column("uri", "TEXT", false, 0));
        _columnsShortcut.put("previewUri", new TableInfo.Column("previewUri", "TEXT", false, 0));
        _columnsShortcut.put("mimeType", new TableInfo.Column("mimeType", "TEXT", false, 0));
        _columnsShortcut.put("dateModified", new TableInfo.Column("dateModified", "INTEGER", true, 0));
        _columnsShortcut.put("userRef", new TableInfo.Column("userRef", "INTEGER", false, 0));
        _columnsShortcut.put("shortcutType", new TableInfo.Column("shortcutType", "INTEGER", true, 0));
        _columnsShortcut.put("appPackage", new TableInfo.Column("appPackage", "TEXT", false, 0));
        _columnsShortcut.put("viewActionUri", new TableInfo.Column("viewActionUri", "TEXT", false, 0));
        _columnsShortcut.put("remoteResourceId", new TableInfo.Column("remoteResourceId", "TEXT", false, 0));
        _columnsShortcut.put("disabledBySetting", new TableInfo.Column("disabledBySetting", "INTEGER", true, 0));
        _columnsShortcut.put("contentServiceId", new TableInfo.Column("contentServiceId", "TEXT", true, 0));
        _columnsShortcut.put("nameEditedByUser", new TableInfo.Column("nameEditedByUser", "INTEGER", true, 0));
        _columnsShortcut.put("path", new TableInfo.Column("path", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysShortcut = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesShortcut = new HashSet<TableInfo.Index>(1);
        _indicesShortcut.add(new TableInfo.Index("index_Shortcut_uri_contentServiceId", true, Arrays.asList("uri","contentServiceId")));
        final TableInfo _infoShortcut = new TableInfo("Shortcut", _columnsShortcut, _foreignKeysShortcut, _indicesShortcut);
        final TableInfo _existingShortcut = TableInfo.read(_db, "Shortcut");
        if (! _infoShortcut.equals(_existingShortcut)) {
          throw new IllegalStateException("Migration didn't properly handle Shortcut(com.norletor.homescreen.provider.database.Shortcut).\n"
                  + " Expected:\n" + _infoShortcut + "\n"
                  + " Found:\n" + _existingShortcut);
        }
        final HashMap<String, TableInfo.Column> _columnsPreview = new HashMap<String, TableInfo.Column>(4);
        _columnsPreview.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        // srefid is expected to be nullable here (false), matching the Preview table, whereas the
        // same column in Section is non-null.
        _columnsPreview.put("srefid", new TableInfo.Column("srefid", "INTEGER", false, 0));
        _columnsPreview.put("previewPath", new TableInfo.Column("previewPath", "TEXT", false, 0));
        _columnsPreview.put("faviconPath", new TableInfo.Column("faviconPath", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPreview = new HashSet<TableInfo.ForeignKey>(1);
        _foreignKeysPreview.add(new TableInfo.ForeignKey("Shortcut", "CASCADE", "NO ACTION",Arrays.asList("srefid"), Arrays.asList("id")));
        final HashSet<TableInfo.Index> _indicesPreview = new HashSet<TableInfo.Index>(2);
        _indicesPreview.add(new TableInfo.Index("index_Preview_srefid", false, Arrays.asList("srefid")));
        _indicesPreview.add(new TableInfo.Index("index_Preview_previewPath", true, Arrays.asList("previewPath")));
        final TableInfo _infoPreview = new TableInfo("Preview", _columnsPreview, _foreignKeysPreview, _indicesPreview);
        final TableInfo _existingPreview = TableInfo.read(_db, "Preview");
        if (! _infoPreview.equals(_existingPreview)) {
          throw new IllegalStateException("Migration didn't properly handle Preview(com.norletor.homescreen.provider.database.Preview).\n"
                  + " Expected:\n" + _infoPreview + "\n"
                  + " Found:\n" + _existingPreview);
        }
        final HashMap<String, TableInfo.Column> _columnsDataInfo = new HashMap<String, TableInfo.Column>(2);
        _columnsDataInfo.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsDataInfo.put("version", new TableInfo.Column("version", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysDataInfo = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesDataInfo = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoDataInfo = new TableInfo("DataInfo", _columnsDataInfo, _foreignKeysDataInfo, _indicesDataInfo);
        final TableInfo _existingDataInfo = TableInfo.read(_db, "DataInfo");
        if (! _infoDataInfo.equals(_existingDataInfo)) {
          throw new IllegalStateException("Migration didn't properly handle DataInfo(com.norletor.homescreen.provider.database.DataInfo).\n"
                  + " Expected:\n" + _infoDataInfo + "\n"
                  + " Found:\n" + _existingDataInfo);
        }
      }
    }, "0f88e569deca991553a1ad688f28e0bf", "711327375dbd97ccbec896a918eb8696");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Names the tables whose writes the tracker watches; observers of any of them are notified
    // once changes commit.
    return new InvalidationTracker(this, "Sections","Section","Shortcut","Preview","DataInfo");
  }

  @Override
  public void clearAllTables() {
    // Rejects calls from the main thread, because the deletes, the checkpoint and VACUUM all block
    // on disk.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      // Defers foreign-key checks to commit, so deleting Sections before Section, or Shortcut
      // before Preview, cannot fail midway. By commit time, every referencing table is empty as
      // well.
      _db.execSQL("PRAGMA defer_foreign_keys = TRUE");
      _db.execSQL("DELETE FROM `Sections`");
      _db.execSQL("DELETE FROM `Section`");
      _db.execSQL("DELETE FROM `Shortcut`");
      _db.execSQL("DELETE FROM `Preview`");
      _db.execSQL("DELETE FROM `DataInfo`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // Once the transaction ends, the WAL is fully checkpointed into the main file and VACUUM
      // then shrinks the file. VACUUM cannot run inside a transaction, so it is skipped when this
      // call is nested in an outer transaction that is still open.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public SectionsDao sectionsDao() {
    // Uses double-checked locking. The unlocked read returns the cached DAO on the common path,
    // and the second null check inside the lock stops two racing threads from building two
    // instances.
    if (_sectionsDao != null) {
      return _sectionsDao;
    } else {
      synchronized(this) {
        if(_sectionsDao == null) {
          _sectionsDao = new SectionsDao_Impl(this);
        }
        return _sectionsDao;
      }
    }
  }

  @Override
  public SectionDao sectionDao() {
    if (_sectionDao != null) {
      return _sectionDao;
    } else {
      synchronized(this) {
        if(_sectionDao == null) {
          _sectionDao = new SectionDao_Impl(this);
        }
        return _sectionDao;
      }
    }
  }

  @Override
  public ShortcutDao shortcutDao() {
    if (_shortcutDao != null) {
      return _shortcutDao;
    } else {
      synchronized(this) {
        if(_shortcutDao == null) {
          _shortcutDao = new ShortcutDao_Impl(this);
        }
        return _shortcutDao;
      }
    }
  }

  @Override
  public PreviewDao previewDao() {
    if (_previewDao != null) {
      return _previewDao;
    } else {
      synchronized(this) {
        if(_previewDao == null) {
          _previewDao = new PreviewDao_Impl(this);
        }
        return _previewDao;
      }
    }
  }

  @Override
  public DataInfoDao dataInfoDao() {
    if (_dataInfoDao != null) {
      return _dataInfoDao;
    } else {
      synchronized(this) {
        if(_dataInfoDao == null) {
          _dataInfoDao = new DataInfoDao_Impl(this);
        }
        return _dataInfoDao;
      }
    }
  }
}
