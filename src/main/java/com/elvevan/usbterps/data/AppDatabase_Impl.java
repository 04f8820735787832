/*
 * Concrete AppDatabase that Room instantiates, supplying the open helper whose delegate creates
 * the version 3 schema on a new file. The same delegate checks an opened file's tables against the
 * expected column, foreign key and index layout, and it turns on foreign key enforcement at every
 * open. The CREATE statements and the validation layout describe the same two tables, so a change
 * to one must be mirrored in the other. The invalidation tracker watches both tables,
 * clearAllTables empties them in one transaction, and each DAO getter builds its DAO once and
 * shares it.
 */
package com.elvevan.usbterps.data;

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

import com.elvevan.usbterps.data.dao.MeasurementReadingDAO;
import com.elvevan.usbterps.data.dao.MeasurementReadingDAO_Impl;
import com.elvevan.usbterps.data.dao.TerpSensorDAO;
import com.elvevan.usbterps.data.dao.TerpSensorDAO_Impl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressWarnings({"unchecked", "deprecation"})
public final class AppDatabase_Impl extends AppDatabase {
  // volatile so the unsynchronized first check in terpsDao sees a fully built DAO written by
  // another thread.
  private volatile TerpSensorDAO _terpSensorDAO;

  private volatile MeasurementReadingDAO _measurementReadingDAO;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Delegate(3) declares schema version 3; the two hash strings passed after the delegate are
    // what RoomOpenHelper compares with the hash stored in room_master_table to decide whether an
    // opened file has the expected schema.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(3) {
      // Builds both tables, their indexes and the master table for a file that has no schema yet.
      @Override
      public void createAllTables(final SupportSQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS `terpsensor` (`serial_number` TEXT NOT NULL, `firmwareVersion` TEXT, `calibrationDate` INTEGER, `minPressure` REAL NOT NULL, `maxPressure` REAL NOT NULL, `rangeUnit` TEXT, PRIMARY KEY(`serial_number`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS `measurement_reading` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `pressure` REAL NOT NULL, `msl_height` REAL, `qfe_hPa` REAL, `Hd_m` REAL, `Tqfe_c` REAL, `qnh_hPa` REAL, `Hs_m` REAL, `qff_hPa` REAL, `Tqff_c` REAL, `timestamp` INTEGER NOT NULL, `location_longitude` REAL, `location_latitude` REAL, `gpsAltitute_m` REAL, `cityName` TEXT, `serial_number` TEXT NOT NULL, FOREIGN KEY(`serial_number`) REFERENCES `terpsensor`(`serial_number`) ON UPDATE NO ACTION ON DELETE NO ACTION )");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_measurement_reading_serial_number` ON `measurement_reading` (`serial_number`)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_measurement_reading_timestamp` ON `measurement_reading` (`timestamp`)");
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // The row with id 42 holds the identity hash that later opens check; INSERT OR REPLACE
        // keeps it to a single row.
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '1c1e2e5f1808c6b92e3f1a73071efb45')");
      }

      // Drops both tables and notifies each registered callback; this path is used when the schema
      // is rebuilt rather than migrated.
      @Override
      public void dropAllTables(final SupportSQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS `terpsensor`");
        db.execSQL("DROP TABLE IF EXISTS `measurement_reading`");
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(db);
          }
        }
      }

      @Override
      public void onCreate(final SupportSQLiteDatabase db) {
        // Guarded because the callback list may be null.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(db);
          }
        }
      }

      @Override
      public void onOpen(final SupportSQLiteDatabase db) {
        mDatabase = db;
        // SQLite keeps foreign keys off unless each connection enables them, so without this a
        // reading could reference a serial_number that is missing from terpsensor.
        db.execSQL("PRAGMA foreign_keys = ON");
        // Installs the triggers that let the invalidation tracker notice writes to the two tables.
        internalInitInvalidationTracker(db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(db);
          }
        }
      }

      @Override
      public void onPreMigrate(final SupportSQLiteDatabase db) {
        DBUtil.dropFtsSyncTriggers(db);
      }

      @Override
      public void onPostMigrate(final SupportSQLiteDatabase db) {
      }

      // Rebuilds the expected layout of each table and compares it with what TableInfo.read finds
      // in the file. The first mismatch returns a failure whose message lists both layouts, and
      // Room reports it as an error instead of opening the database.
      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(
          final SupportSQLiteDatabase db) {
        final HashMap<String, TableInfo.Column> _columnsTerpsensor = new HashMap<String, TableInfo.Column>(6);
        // Arguments are name, SQL type, NOT NULL flag, position in the primary key (0 when not
        // part of it) and default value; serial_number is primary key column 1.
        _columnsTerpsensor.put("serial_number", new TableInfo.Column("serial_number", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTerpsensor.put("firmwareVersion", new TableInfo.Column("firmwareVersion", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTerpsensor.put("calibrationDate", new TableInfo.Column("calibrationDate", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTerpsensor.put("minPressure", new TableInfo.Column("minPressure", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTerpsensor.put("maxPressure", new TableInfo.Column("maxPressure", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTerpsensor.put("rangeUnit", new TableInfo.Column("rangeUnit", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTerpsensor = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTerpsensor = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTerpsensor = new TableInfo("terpsensor", _columnsTerpsensor, _foreignKeysTerpsensor, _indicesTerpsensor);
        final TableInfo _existingTerpsensor = TableInfo.read(db, "terpsensor");
        if (!_infoTerpsensor.equals(_existingTerpsensor)) {
          return new RoomOpenHelper.ValidationResult(false, "terpsensor(com.elvevan.usbterps.data.dto.TerpSensorDTO).\n"
                  + " Expected:\n" + _infoTerpsensor + "\n"
                  + " Found:\n" + _existingTerpsensor);
        }
        final HashMap<String, TableInfo.Column> _columnsMeasurementReading = new HashMap<String, TableInfo.Column>(16);
        // id is expected to be nullable because the CREATE statement declares INTEGER PRIMARY KEY
        // without NOT NULL.
        _columnsMeasurementReading.put("id", new TableInfo.Column("id", "INTEGER", false, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMeasurementReading.put("pressure", new TableInfo.Column("pressure", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMeasurementReading.put("msl_height", new TableInfo.Column("msl_height", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMeasurementReading.put("qfe_hPa", new TableInfo.Column("qfe_hPa", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMeasurementReading.put("Hd_m", new TableInfo.Column("Hd_m", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMeasurementReading.put("Tqfe_c", new TableInfo.Column("Tqfe_c", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMeasurementReading.put("qnh_hPa", new TableInfo.Column("qnh_hPa", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMeasurementReading.put("Hs_m", new TableInfo.Column("Hs_m", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMeasurementReading.put("qff_hPa", new TableInfo.Column("qff_hPa", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMeasurementReading.put("Tqff_c", new TableInfo.Column("Tqff_c", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMeasurementReading.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMeasurementReading.put("location_longitude", new TableInfo.Column("location_longitude", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMeasurementReading.put("location_latitude", new TableInfo.Column("location_latitude", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMeasurementReading.put("gpsAltitute_m", new TableInfo.Column("gpsAltitute_m", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMeasurementReading.put("cityName", new TableInfo.Column("cityName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMeasurementReading.put("serial_number", new TableInfo.Column("serial_number", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysMeasurementReading = new HashSet<TableInfo.ForeignKey>(1);
        // A file whose reading table lacks this foreign key, or an index on either listed column,
        // fails validation.
        _foreignKeysMeasurementReading.add(new TableInfo.ForeignKey("terpsensor", "NO ACTION", "NO ACTION", Arrays.asList("serial_number"), Arrays.asList("serial_number")));
        final HashSet<TableInfo.Index> _indicesMeasurementReading = new HashSet<TableInfo.Index>(2);
        _indicesMeasurementReading.add(new TableInfo.Index("index_measurement_reading_serial_number", false, Arrays.asList("serial_number"), Arrays.asList("ASC")));
        _indicesMeasurementReading.add(new TableInfo.Index("index_measurement_reading_timestamp", false, Arrays.asList("timestamp"), Arrays.asList("ASC")));
        final TableInfo _infoMeasurementReading = new TableInfo("measurement_reading", _columnsMeasurementReading, _foreignKeysMeasurementReading, _indicesMeasurementReading);
        final TableInfo _existingMeasurementReading = TableInfo.read(db, "measurement_reading");
        if (!_infoMeasurementReading.equals(_existingMeasurementReading)) {
          return new RoomOpenHelper.ValidationResult(false, "measurement_reading(com.elvevan.usbterps.data.dto.MeasurementReadingDTO).\n"
                  + " Expected:\n" + _infoMeasurementReading + "\n"
                  + " Found:\n" + _existingMeasurementReading);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "1c1e2e5f1808c6b92e3f1a73071efb45", "04ccf4fdc1ef0d015feeba52984066a9");
    // The helper opens the file named by configuration.name and routes create, upgrade and open
    // through the callback above.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context).name(configuration.name).callback(_openCallback).build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // No FTS shadow tables or views exist, so both maps stay empty and the tracker watches just
    // the two named tables.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "terpsensor","measurement_reading");
  }

  @Override
  public void clearAllTables() {
    // Fails on the main thread unless main-thread queries were allowed on the builder.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      // Foreign keys are checked only at commit, when both tables are already empty, so neither
      // delete can fail midway.
      _db.execSQL("PRAGMA defer_foreign_keys = TRUE");
      _db.execSQL("DELETE FROM `measurement_reading`");
      _db.execSQL("DELETE FROM `terpsensor`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // After the transaction ends, a full WAL checkpoint writes pending pages into the main file.
      // VACUUM, which SQLite rejects inside a transaction, then shrinks the file, but only when no
      // outer transaction is still open.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(TerpSensorDAO.class, TerpSensorDAO_Impl.getRequiredConverters());
    _typeConvertersMap.put(MeasurementReadingDAO.class, MeasurementReadingDAO_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  public List<Migration> getAutoMigrations(
      final Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    final List<Migration> _autoMigrations = new ArrayList<Migration>();
    return _autoMigrations;
  }

  @Override
  public TerpSensorDAO terpsDao() {
    // Double-checked locking: the unsynchronized read serves later calls cheaply, and the second
    // null check inside the lock stops two first callers from each building a DAO.
    if (_terpSensorDAO != null) {
      return _terpSensorDAO;
    } else {
      synchronized(this) {
        if(_terpSensorDAO == null) {
          _terpSensorDAO = new TerpSensorDAO_Impl(this);
        }
        return _terpSensorDAO;
      }
    }
  }

  @Override
  public MeasurementReadingDAO measurementReadingDAO() {
    // Same double-checked pattern as terpsDao, sharing the lock on this database instance.
    if (_measurementReadingDAO != null) {
      return _measurementReadingDAO;
    } else {
      synchronized(this) {
        if(_measurementReadingDAO == null) {
          _measurementReadingDAO = new MeasurementReadingDAO_Impl(this);
        }
        return _measurementReadingDAO;
      }
    }
  }
}
