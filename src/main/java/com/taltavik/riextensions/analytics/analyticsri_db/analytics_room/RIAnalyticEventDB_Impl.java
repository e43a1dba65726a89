/*
 * Room database implementation backing RIAnalyticEventDB with one table, ri_analytics_table, which
 * holds an auto-increment uid and a nullable event_json text column. createOpenHelper wires a
 * RoomOpenHelper delegate that creates, validates and drops that table and forwards lifecycle
 * events to registered callbacks. createInvalidationTracker watches the same table. The DAO is
 * built lazily, once per database instance, and clearAllTables empties the table off the main
 * thread and then compacts the file.
 */
package com.taltavik.riextensions.analytics.analyticsri_db.analytics_room;

import analytics.AnalyticsDao;
import analytics.AnalyticsDaoImpl;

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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressWarnings({"unchecked", "deprecation"})
public final class RIAnalyticEventDB_Impl extends RIAnalyticEventDB {
  private volatile AnalyticsDao _rIAnalyticsDBAccessor;

  @Override
  @NonNull
  public SupportSQLiteOpenHelper createOpenHelper(@NonNull DatabaseConfiguration configuration) {
    // Schema version 1. The two hash strings passed at the end of this constructor are compared
    // with the value stored in room_master_table to detect a schema change.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("CREATE TABLE IF NOT EXISTS `ri_analytics_table` (`uid` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `event_json` TEXT)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Records the schema identity hash under id 42 in Room's bookkeeping table, matching the
        // first hash given to RoomOpenHelper below.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'ac44430eaeb1b8e7e5b482fb024c67b4')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Only the analytics table is dropped; registered callbacks are then told that a
        // destructive migration happened.
        _db.execSQL("DROP TABLE IF EXISTS `ri_analytics_table`");
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      public void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The opened handle is stored and the invalidation tracker initialised before user
        // callbacks run, so those callbacks see a ready database.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        final HashMap<String, TableInfo.Column> _columnsRiAnalyticsTable = new HashMap<String, TableInfo.Column>(2);
        // Expected columns: uid is INTEGER, non-null and primary key position 1; event_json is
        // TEXT, nullable and not part of the key.
        _columnsRiAnalyticsTable.put("uid", new TableInfo.Column("uid", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRiAnalyticsTable.put("event_json", new TableInfo.Column("event_json", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysRiAnalyticsTable = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesRiAnalyticsTable = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoRiAnalyticsTable = new TableInfo("ri_analytics_table", _columnsRiAnalyticsTable, _foreignKeysRiAnalyticsTable, _indicesRiAnalyticsTable);
        final TableInfo _existingRiAnalyticsTable = TableInfo.read(_db, "ri_analytics_table");
        // Any difference between this expected layout and the table read from disk fails
        // validation, and the message shows both layouts for comparison.
        if (! _infoRiAnalyticsTable.equals(_existingRiAnalyticsTable)) {
          return new RoomOpenHelper.ValidationResult(false, "ri_analytics_table(com.taltavik.riextensions.analytics.analyticsri_db.analytics_room.RIAnalyticEventsTableRow).\n"
                  + " Expected:\n" + _infoRiAnalyticsTable + "\n"
                  + " Found:\n" + _existingRiAnalyticsTable);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "ac44430eaeb1b8e7e5b482fb024c67b4", "be237bef683e4ab60d0987257ceceb06");
    // The helper comes from the configured factory and uses the configured file name and the
    // callback built above.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context).name(configuration.name).callback(_openCallback).build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  @NonNull
  public InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Only ri_analytics_table is tracked; there are no shadow or view tables.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "ri_analytics_table");
  }

  @Override
  public void clearAllTables() {
    // Throws if called on the main thread, because the work below does blocking writes.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `ri_analytics_table`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // After the transaction ends, a full WAL checkpoint runs, followed by VACUUM only when no
      // outer transaction is open, since SQLite refuses VACUUM inside one. Together they reclaim
      // disk space from the deleted rows.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public AnalyticsDao getDataAccessObject() {
    // Double-checked locking: the volatile field lets the fast path skip the lock once the DAO is
    // set, and the second null check inside synchronized stops two threads from each creating an
    // AnalyticsDaoImpl.
    if (_rIAnalyticsDBAccessor != null) {
      return _rIAnalyticsDBAccessor;
    } else {
      synchronized(this) {
        if(_rIAnalyticsDBAccessor == null) {
          _rIAnalyticsDBAccessor = new AnalyticsDaoImpl(this);
        }
        return _rIAnalyticsDBAccessor;
      }
    }
  }

  @Override
  @NonNull
  public List<Migration> getAutoMigrations(
      @NonNull Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    // No automatic migrations or specs exist for this schema, so both collections are returned
    // empty.
    List<Migration> _autoMigrations = new ArrayList<Migration>();
    return _autoMigrations;
  }

  @Override
  @NonNull
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  @NonNull
  public Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // Room asks which converters the DAO needs, and AnalyticsDaoImpl supplies that list itself.
    _typeConvertersMap.put(AnalyticsDao.class, AnalyticsDaoImpl.getRequiredConverters());
    return _typeConvertersMap;
  }
}
