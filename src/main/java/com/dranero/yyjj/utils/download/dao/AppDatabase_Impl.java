/*
 * Opens and checks the SQLite database behind AppDatabase. createOpenHelper wires a RoomOpenHelper
 * whose delegate creates, drops and validates the two tables, and passes registered callbacks
 * through on create, open and destructive migration. The invalidation tracker watches the same two
 * tables, and clearAllTables empties both in one transaction. The two DAO getters each build their
 * implementation lazily, once per database instance.
 */
package com.dranero.yyjj.utils.download.dao;

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;
import java.lang.Class;
import java.lang.Override;
import java.lang.String;
import java.lang.SuppressWarnings;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Written in the form of Room's generated code (no room-compiler in this build): opens
 * "app_database" version 4 with the tables bgm_resources and font_resources that the DAO
 * implementations query.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class AppDatabase_Impl extends AppDatabase {
  // Lazily created DAO instances; volatile so the double-checked read in each getter sees a fully
  // built object.
  private volatile BGMResourceDao _bGMResourceDao;

  private volatile FontResourceDao _fontResourceDao;

  @Override
  @NonNull
  protected SupportSQLiteOpenHelper createOpenHelper(@NonNull final DatabaseConfiguration config) {
    // 4 is the schema version. The hash passed after the delegate is the same one written into
    // room_master_table, and Room compares the two when the file is opened; a mismatch stops the
    // open.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(4) {
      @Override
      public void createAllTables(@NonNull final SupportSQLiteDatabase db) {
        // The composite key lists bgmUrl before id, so the same id may repeat under different
        // URLs; every column except downloadUrl is NOT NULL.
        db.execSQL("CREATE TABLE IF NOT EXISTS `bgm_resources` (`id` INTEGER NOT NULL, `bgmName` TEXT NOT NULL, `bgmType` INTEGER NOT NULL, `bgmUrl` TEXT NOT NULL, `localPath` TEXT NOT NULL, `downloadUrl` TEXT, PRIMARY KEY(`bgmUrl`, `id`))");
        // Only id and fontType are required here; AUTOINCREMENT makes SQLite assign ids that are
        // not reused after deletes.
        db.execSQL("CREATE TABLE IF NOT EXISTS `font_resources` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `fontName` TEXT, `fontType` INTEGER NOT NULL, `fontUrl` TEXT, `iconUrl` TEXT, `localPath` TEXT, `downloadUrl` TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Row 42 holds the identity hash; INSERT OR REPLACE keeps it a single row when the tables
        // are recreated.
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'b7c1f0a4e2d94c3f8a6e5d2c1b0a9f87')");
      }

      @Override
      public void dropAllTables(@NonNull final SupportSQLiteDatabase db) {
        // Used for destructive migration; callbacks are told only after both tables are gone.
        db.execSQL("DROP TABLE IF EXISTS `bgm_resources`");
        db.execSQL("DROP TABLE IF EXISTS `font_resources`");
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onDestructiveMigration(db);
          }
        }
      }

      @Override
      public void onCreate(@NonNull final SupportSQLiteDatabase db) {
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onCreate(db);
          }
        }
      }

      @Override
      public void onOpen(@NonNull final SupportSQLiteDatabase db) {
        // The database is stored and the invalidation tracker set up before the registered
        // callbacks run, so those callbacks can already query and observe.
        mDatabase = db;
        internalInitInvalidationTracker(db);
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onOpen(db);
          }
        }
      }

      @Override
      public void onPreMigrate(@NonNull final SupportSQLiteDatabase db) {
        // Room drops any full-text-search sync triggers before migrations run.
        DBUtil.dropFtsSyncTriggers(db);
      }

      @Override
      public void onPostMigrate(@NonNull final SupportSQLiteDatabase db) {
      }

      @Override
      @NonNull
      public RoomOpenHelper.ValidationResult onValidateSchema(
          @NonNull final SupportSQLiteDatabase db) {
        // The expected shape is rebuilt here and compared with what TableInfo.read finds in the
        // file; column names, types, NOT NULL flags and key positions must all match. The map
        // capacity 6 is the column count.
        final HashMap<String, TableInfo.Column> _columnsBgmResources = new HashMap<String, TableInfo.Column>(6);
        // Key position 2 for id and 1 for bgmUrl mirror PRIMARY KEY(`bgmUrl`, `id`); 0 marks a
        // column outside the key.
        _columnsBgmResources.put("id", new TableInfo.Column("id", "INTEGER", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBgmResources.put("bgmName", new TableInfo.Column("bgmName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBgmResources.put("bgmType", new TableInfo.Column("bgmType", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBgmResources.put("bgmUrl", new TableInfo.Column("bgmUrl", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBgmResources.put("localPath", new TableInfo.Column("localPath", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBgmResources.put("downloadUrl", new TableInfo.Column("downloadUrl", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysBgmResources = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesBgmResources = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoBgmResources = new TableInfo("bgm_resources", _columnsBgmResources, _foreignKeysBgmResources, _indicesBgmResources);
        final TableInfo _existingBgmResources = TableInfo.read(db, "bgm_resources");
        // A mismatch returns failure with the expected and found shapes in the message, and the
        // second table is not checked.
        if (!_infoBgmResources.equals(_existingBgmResources)) {
          return new RoomOpenHelper.ValidationResult(false, "bgm_resources(com.dranero.yyjj.utils.download.entity.BGMResource).\n"
                  + " Expected:\n" + _infoBgmResources + "\n"
                  + " Found:\n" + _existingBgmResources);
        }
        final HashMap<String, TableInfo.Column> _columnsFontResources = new HashMap<String, TableInfo.Column>(7);
        // id is the only key column, so its position is 1; the nullable text columns pass false
        // for NOT NULL.
        _columnsFontResources.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFontResources.put("fontName", new TableInfo.Column("fontName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFontResources.put("fontType", new TableInfo.Column("fontType", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFontResources.put("fontUrl", new TableInfo.Column("fontUrl", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFontResources.put("iconUrl", new TableInfo.Column("iconUrl", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFontResources.put("localPath", new TableInfo.Column("localPath", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFontResources.put("downloadUrl", new TableInfo.Column("downloadUrl", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysFontResources = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesFontResources = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoFontResources = new TableInfo("font_resources", _columnsFontResources, _foreignKeysFontResources, _indicesFontResources);
        final TableInfo _existingFontResources = TableInfo.read(db, "font_resources");
        if (!_infoFontResources.equals(_existingFontResources)) {
          return new RoomOpenHelper.ValidationResult(false, "font_resources(com.dranero.yyjj.utils.download.entity.FontResource).\n"
                  + " Expected:\n" + _infoFontResources + "\n"
                  + " Found:\n" + _existingFontResources);
        }
        // Both tables matched.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "b7c1f0a4e2d94c3f8a6e5d2c1b0a9f87", "3c5e8d1f2a4b6c7d9e0f1a2b3c4d5e6f");
    // The file name comes from the builder's configuration, and the RoomOpenHelper above receives
    // the create, upgrade and open events of the file.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(_openCallback).build();
    final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  @NonNull
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Only these two tables are observed, with no shadow or view tables, so observers are told
    // after writes to either of them.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "bgm_resources", "font_resources");
  }

  @Override
  public void clearAllTables() {
    // Calling this on the main thread throws.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // Both deletes run in one transaction, so either both tables are emptied or neither is.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `bgm_resources`");
      _db.execSQL("DELETE FROM `font_resources`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // After the transaction ends, the WAL is checkpointed in full so freed pages reach the main
      // file, and then VACUUM shrinks it. SQLite cannot VACUUM inside a transaction, so this step
      // is skipped while an outer one is still open.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  @NonNull
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // Each DAO interface maps to the converter classes its implementation reports.
    _typeConvertersMap.put(BGMResourceDao.class, BGMResourceDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(FontResourceDao.class, FontResourceDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  @NonNull
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    // No auto-migration specs or auto-migrations are declared, so both methods return empty
    // collections.
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  @NonNull
  public List<Migration> getAutoMigrations(
      @NonNull final Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    final List<Migration> _autoMigrations = new ArrayList<Migration>();
    return _autoMigrations;
  }

  @Override
  public BGMResourceDao bgmResourceDao() {
    // Double-checked locking: the unsynchronized read serves the common case, and the second check
    // under the lock keeps two threads from each building a DAO.
    if (_bGMResourceDao != null) {
      return _bGMResourceDao;
    } else {
      synchronized(this) {
        if(_bGMResourceDao == null) {
          _bGMResourceDao = new BGMResourceDao_Impl(this);
        }
        return _bGMResourceDao;
      }
    }
  }

  @Override
  public FontResourceDao fontResourceDao() {
    if (_fontResourceDao != null) {
      return _fontResourceDao;
    } else {
      synchronized(this) {
        if(_fontResourceDao == null) {
          _fontResourceDao = new FontResourceDao_Impl(this);
        }
        return _fontResourceDao;
      }
    }
  }
}
