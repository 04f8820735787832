/*
 * Runs MeasurementReadingDAO's queries against a RoomDatabase by binding arguments to SQLite
 * statements by hand. The constructor builds two reusable pieces: an insertion adapter for whole
 * rows and a shared DELETE statement. Each method binds its arguments in placeholder order, runs
 * the statement and maps the cursor into the declared return type. Dates cross into SQL through
 * DateConverter as epoch-millisecond longs, so a null Date binds SQL NULL. Writes run in a
 * transaction that is marked successful only after the statement returns, and reads close the
 * cursor and release the pooled query in a finally block.
 */
package com.elvevan.usbterps.data.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.elvevan.usbterps.data.converter.DateConverter;
import com.elvevan.usbterps.data.dto.MeasurementReadingDTO;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class MeasurementReadingDAO_Impl implements MeasurementReadingDAO {
  // Database that every statement runs against; it also owns the transactions begun by the two
  // write methods.
  private final RoomDatabase __db;

  // Built once in the constructor and reused by every saveMeasurementReading call; it holds the
  // INSERT text and the per-field binding below.
  private final EntityInsertionAdapter<MeasurementReadingDTO> __insertionAdapterOfMeasurementReadingDTO;

  // One compiled DELETE reused across deleteOldData calls; each acquire must be paired with a
  // release so the statement is handed back after use.
  private final SharedSQLiteStatement __preparedStmtOfDeleteOldData;

  public MeasurementReadingDAO_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfMeasurementReadingDTO = new EntityInsertionAdapter<MeasurementReadingDTO>(__db) {
      @Override
      protected String createQuery() {
        // The sixteen columns listed here must stay in the same order as bind indexes 1 to 16
        // below, so adding or moving a column means changing both together. OR ABORT matches the
        // interface's ABORT strategy: a constraint clash throws instead of replacing a row.
        return "INSERT OR ABORT INTO `measurement_reading` (`id`,`pressure`,`msl_height`,`qfe_hPa`,`Hd_m`,`Tqfe_c`,`qnh_hPa`,`Hs_m`,`qff_hPa`,`Tqff_c`,`timestamp`,`location_longitude`,`location_latitude`,`gpsAltitute_m`,`cityName`,`serial_number`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(SupportSQLiteStatement stmt, MeasurementReadingDTO value) {
        // Each boxed field is null-checked first because bindLong and bindDouble take primitives;
        // unboxing a null would throw, so a null field becomes SQL NULL instead.
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getId());
        }
        // pressure is a primitive double, so it is always bound as a number and never as NULL.
        stmt.bindDouble(2, value.getPressure());
        if (value.getMsl_height() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindDouble(3, value.getMsl_height());
        }
        if (value.getQfe_hPa() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindDouble(4, value.getQfe_hPa());
        }
        if (value.getHd_m() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindDouble(5, value.getHd_m());
        }
        if (value.getTqfe_c() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindDouble(6, value.getTqfe_c());
        }
        if (value.getQnh_hPa() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindDouble(7, value.getQnh_hPa());
        }
        if (value.getHs_m() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindDouble(8, value.getHs_m());
        }
        if (value.getQff_hPa() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindDouble(9, value.getQff_hPa());
        }
        if (value.getTqff_c() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindDouble(10, value.getTqff_c());
        }
        final Long _tmp;
        // The Date is stored as epoch milliseconds: a Date of 1500 ms binds the long 1500, and a
        // null Date binds NULL.
        _tmp = DateConverter.toTimestamp(value.getTimestamp());
        if (_tmp == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindLong(11, _tmp);
        }
        if (value.getLocation_longitude() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindDouble(12, value.getLocation_longitude());
        }
        if (value.getLocation_latitude() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindDouble(13, value.getLocation_latitude());
        }
        if (value.getGpsAltitute_m() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindDouble(14, value.getGpsAltitute_m());
        }
        if (value.getCityName() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getCityName());
        }
        if (value.getSerialNumber() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.getSerialNumber());
        }
      }
    };
    // The ? is bound to rowCount on each call and caps the subquery, and with it the number of
    // rows deleted. A rowCount of 0 deletes nothing, and because SQLite treats a negative LIMIT as
    // no limit, a negative rowCount deletes every row.
    this.__preparedStmtOfDeleteOldData = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM measurement_reading WHERE ID IN ( SELECT ID FROM measurement_reading LIMIT ?)";
        return _query;
      }
    };
  }

  @Override
  public Long saveMeasurementReading(final MeasurementReadingDTO measurementReadingDTO) {
    // Room's guard that throws if this blocking call is made from inside a suspending transaction.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Returns the row id of the inserted row. If the insert throws, setTransactionSuccessful is
      // skipped and endTransaction in the finally block rolls the transaction back.
      final Long _result = __insertionAdapterOfMeasurementReadingDTO.insertAndReturnId(measurementReadingDTO);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int deleteOldData(final int rowCount) {
    __db.assertNotSuspendingTransaction();
    // The statement is shared, so rowCount must be bound again on every call before executing.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteOldData.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, rowCount);
    try {
      __db.beginTransaction();
      try {
        // Returns the number of rows actually removed, which is less than rowCount when the table
        // is smaller: rowCount 100 on a 40-row table returns 40.
        final int _result = _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
        return _result;
      } finally {
        __db.endTransaction();
      }
    } finally {
      // Released after the transaction ends, whether it succeeded or failed, so the next call can
      // reuse the statement.
      __preparedStmtOfDeleteOldData.release(_stmt);
    }
  }

  @Override
  public int getTotalNumberOfReadings(final Date startDate, final Date endDate) {
    final String _sql = "SELECT COUNT(*) from measurement_reading WHERE timestamp BETWEEN ?  AND ?";
    // Pooled query sized for two arguments; the finally block below returns it after the cursor is
    // closed.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    final Long _tmp;
    // A null startDate or endDate binds NULL, and BETWEEN against NULL matches no row, so the
    // count comes back 0.
    _tmp = DateConverter.toTimestamp(startDate);
    if (_tmp == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, _tmp);
    }
    _argIndex = 2;
    final Long _tmp_1;
    _tmp_1 = DateConverter.toTimestamp(endDate);
    if (_tmp_1 == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, _tmp_1);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      // COUNT(*) yields exactly one row, so the else branch is only a fallback for an empty
      // cursor.
      if(_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      // The cursor is closed and the query returned to Room's pool even when reading the count
      // throws.
      _statement.release();
    }
  }

  @Override
  public int getRowCount() {
    final String _sql = "SELECT COUNT(*) from measurement_reading";
    // The query takes no arguments, so the pooled query is acquired with size 0; the count covers
    // the whole table with no date filter.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      if(_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public String[] readDataChunks(final Date fromDate, final Date toDate, final int offset) {
    // Builds one comma-separated text line per row inside SQLite. COALESCE turns a null numeric
    // column into a single space. timestamp/1000 uses integer division to turn stored milliseconds
    // into whole seconds (90500 becomes 90), which is printed once as UTC and once in local time.
    // char(34) wraps cityName in double quotes, and char(10) ends the line. cityName and
    // serial_number have no COALESCE, so if either is NULL the whole line is NULL.
    final String _sql = "SELECT (id || \", \" || pressure || \", \" || COALESCE(msl_height, ' ') || \", \" || COALESCE(qfe_hPa, ' ') || \", \" || COALESCE(Hd_m, ' ') || \", \" || COALESCE(Tqfe_c, ' ') || \", \" || COALESCE(qnh_hPa, ' ') || \", \"  || COALESCE(Hs_m, ' ')  || \", \" || COALESCE(qff_hPa, ' ') || \", \"  || COALESCE(Tqff_c, ' ') || \", \" || strftime('%Y-%m-%d %H:%M:%S', datetime(timestamp/1000, 'unixepoch')) || \", \"  || strftime('%d-%m-%Y %H:%M:%S', datetime(timestamp/1000, 'unixepoch','localtime')) || \", \"  || COALESCE(location_longitude, ' ') || \", \"  || COALESCE(location_latitude, ' ') || \", \"  || COALESCE(gpsAltitute_m, ' ') || \",\"  || char(34) || cityName || char(34) || \", \"  || serial_number || char(10))AS combinedResult FROM measurement_reading WHERE timestamp BETWEEN ?  AND ? LIMIT 20000 OFFSET ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    final Long _tmp;
    _tmp = DateConverter.toTimestamp(fromDate);
    if (_tmp == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, _tmp);
    }
    _argIndex = 2;
    final Long _tmp_1;
    _tmp_1 = DateConverter.toTimestamp(toDate);
    if (_tmp_1 == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, _tmp_1);
    }
    _argIndex = 3;
    // offset skips that many matches before the 20000-row page. For 45000 matches, offsets 0,
    // 20000 and 40000 return 20000, 20000 and 5000 rows.
    _statement.bindLong(_argIndex, offset);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // The array is sized from the cursor's row count before reading, so it holds at most 20000
      // entries and is empty when nothing matches.
      final String[] _result = new String[_cursor.getCount()];
      int _index = 0;
      while(_cursor.moveToNext()) {
        final String _item;
        // A row whose concatenation came out NULL is kept as a null element rather than skipped,
        // so the array length equals the row count.
        if (_cursor.isNull(0)) {
          _item = null;
        } else {
          _item = _cursor.getString(0);
        }
        _result[_index] = _item;
        _index ++;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public int getTotalNumberOfReadingsWithSerial(final Date startDate, final Date endDate,
      final String serialNumber) {
    // Same range count as getTotalNumberOfReadings, with an extra serial_number equality test as a
    // third argument.
    final String _sql = "SELECT COUNT(*) from measurement_reading WHERE timestamp BETWEEN ?  AND ? AND serial_number = ?  ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    final Long _tmp;
    _tmp = DateConverter.toTimestamp(startDate);
    if (_tmp == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, _tmp);
    }
    _argIndex = 2;
    final Long _tmp_1;
    _tmp_1 = DateConverter.toTimestamp(endDate);
    if (_tmp_1 == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, _tmp_1);
    }
    _argIndex = 3;
    // A null serialNumber binds NULL, and serial_number = NULL is never true in SQL, so the count
    // is 0.
    if (serialNumber == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, serialNumber);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      if(_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<MeasurementReadingDTO> readDataChunksWithSerialNo(final Date fromDate,
      final Date toDate, final String serialNumber, final int offset) {
    // Returns whole rows for one serial number, paged by the same 20000-row LIMIT and OFFSET as
    // readDataChunks.
    final String _sql = "SELECT * FROM measurement_reading WHERE timestamp BETWEEN ?  AND ? AND serial_number = ? LIMIT 20000 OFFSET ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 4);
    int _argIndex = 1;
    final Long _tmp;
    _tmp = DateConverter.toTimestamp(fromDate);
    if (_tmp == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, _tmp);
    }
    _argIndex = 2;
    final Long _tmp_1;
    _tmp_1 = DateConverter.toTimestamp(toDate);
    if (_tmp_1 == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, _tmp_1);
    }
    _argIndex = 3;
    if (serialNumber == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, serialNumber);
    }
    _argIndex = 4;
    _statement.bindLong(_argIndex, offset);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up by name once, before the loop, and reused for every row;
      // getColumnIndexOrThrow fails at once if the table lacks any of these columns.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfPressure = CursorUtil.getColumnIndexOrThrow(_cursor, "pressure");
      final int _cursorIndexOfMslHeight = CursorUtil.getColumnIndexOrThrow(_cursor, "msl_height");
      final int _cursorIndexOfQfeHPa = CursorUtil.getColumnIndexOrThrow(_cursor, "qfe_hPa");
      final int _cursorIndexOfHdM = CursorUtil.getColumnIndexOrThrow(_cursor, "Hd_m");
      final int _cursorIndexOfTqfeC = CursorUtil.getColumnIndexOrThrow(_cursor, "Tqfe_c");
      final int _cursorIndexOfQnhHPa = CursorUtil.getColumnIndexOrThrow(_cursor, "qnh_hPa");
      final int _cursorIndexOfHsM = CursorUtil.getColumnIndexOrThrow(_cursor, "Hs_m");
      final int _cursorIndexOfQffHPa = CursorUtil.getColumnIndexOrThrow(_cursor, "qff_hPa");
      final int _cursorIndexOfTqffC = CursorUtil.getColumnIndexOrThrow(_cursor, "Tqff_c");
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
      final int _cursorIndexOfLocationLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "location_longitude");
      final int _cursorIndexOfLocationLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "location_latitude");
      final int _cursorIndexOfGpsAltitute_m = CursorUtil.getColumnIndexOrThrow(_cursor, "gpsAltitute_m");
      final int _cursorIndexOfCityName = CursorUtil.getColumnIndexOrThrow(_cursor, "cityName");
      final int _cursorIndexOfSerialNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "serial_number");
      // Presized to the cursor's row count so the list does not grow while it is filled.
      final List<MeasurementReadingDTO> _result = new ArrayList<MeasurementReadingDTO>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final MeasurementReadingDTO _item;
        _item = new MeasurementReadingDTO();
        final Long _tmpId;
        // Each nullable column is tested with isNull first, so a NULL maps to a null boxed value
        // rather than to a getter's numeric default.
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getLong(_cursorIndexOfId);
        }
        _item.setId(_tmpId);
        final double _tmpPressure;
        // pressure is read without a null check because the DTO stores it as a primitive double.
        _tmpPressure = _cursor.getDouble(_cursorIndexOfPressure);
        _item.setPressure(_tmpPressure);
        final Double _tmpMsl_height;
        if (_cursor.isNull(_cursorIndexOfMslHeight)) {
          _tmpMsl_height = null;
        } else {
          _tmpMsl_height = _cursor.getDouble(_cursorIndexOfMslHeight);
        }
        _item.setMsl_height(_tmpMsl_height);
        final Double _tmpQfe_hPa;
        if (_cursor.isNull(_cursorIndexOfQfeHPa)) {
          _tmpQfe_hPa = null;
        } else {
          _tmpQfe_hPa = _cursor.getDouble(_cursorIndexOfQfeHPa);
        }
        _item.setQfe_hPa(_tmpQfe_hPa);
        final Double _tmpHd_m;
        if (_cursor.isNull(_cursorIndexOfHdM)) {
          _tmpHd_m = null;
        } else {
          _tmpHd_m = _cursor.getDouble(_cursorIndexOfHdM);
        }
        _item.setHd_m(_tmpHd_m);
        final Double _tmpTqfe_c;
        if (_cursor.isNull(_cursorIndexOfTqfeC)) {
          _tmpTqfe_c = null;
        } else {
          _tmpTqfe_c = _cursor.getDouble(_cursorIndexOfTqfeC);
        }
        _item.setTqfe_c(_tmpTqfe_c);
        final Double _tmpQnh_hPa;
        if (_cursor.isNull(_cursorIndexOfQnhHPa)) {
          _tmpQnh_hPa = null;
        } else {
          _tmpQnh_hPa = _cursor.getDouble(_cursorIndexOfQnhHPa);
        }
        _item.setQnh_hPa(_tmpQnh_hPa);
        final Double _tmpHs_m;
        if (_cursor.isNull(_cursorIndexOfHsM)) {
          _tmpHs_m = null;
        } else {
          _tmpHs_m = _cursor.getDouble(_cursorIndexOfHsM);
        }
        _item.setHs_m(_tmpHs_m);
        final Double _tmpQff_hPa;
        if (_cursor.isNull(_cursorIndexOfQffHPa)) {
          _tmpQff_hPa = null;
        } else {
          _tmpQff_hPa = _cursor.getDouble(_cursorIndexOfQffHPa);
        }
        _item.setQff_hPa(_tmpQff_hPa);
        final Double _tmpTqff_c;
        if (_cursor.isNull(_cursorIndexOfTqffC)) {
          _tmpTqff_c = null;
        } else {
          _tmpTqff_c = _cursor.getDouble(_cursorIndexOfTqffC);
        }
        _item.setTqff_c(_tmpTqff_c);
        final Date _tmpTimestamp;
        final Long _tmp_2;
        if (_cursor.isNull(_cursorIndexOfTimestamp)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getLong(_cursorIndexOfTimestamp);
        }
        // Stored milliseconds go back through DateConverter, so a NULL timestamp yields a null
        // Date.
        _tmpTimestamp = DateConverter.toDate(_tmp_2);
        _item.setTimestamp(_tmpTimestamp);
        final Double _tmpLocation_longitude;
        if (_cursor.isNull(_cursorIndexOfLocationLongitude)) {
          _tmpLocation_longitude = null;
        } else {
          _tmpLocation_longitude = _cursor.getDouble(_cursorIndexOfLocationLongitude);
        }
        _item.setLocation_longitude(_tmpLocation_longitude);
        final Double _tmpLocation_latitude;
        if (_cursor.isNull(_cursorIndexOfLocationLatitude)) {
          _tmpLocation_latitude = null;
        } else {
          _tmpLocation_latitude = _cursor.getDouble(_cursorIndexOfLocationLatitude);
        }
        _item.setLocation_latitude(_tmpLocation_latitude);
        final Double _tmpGpsAltitute_m;
        if (_cursor.isNull(_cursorIndexOfGpsAltitute_m)) {
          _tmpGpsAltitute_m = null;
        } else {
          _tmpGpsAltitute_m = _cursor.getDouble(_cursorIndexOfGpsAltitute_m);
        }
        _item.setGpsAltitute_m(_tmpGpsAltitute_m);
        final String _tmpCityName;
        if (_cursor.isNull(_cursorIndexOfCityName)) {
          _tmpCityName = null;
        } else {
          _tmpCityName = _cursor.getString(_cursorIndexOfCityName);
        }
        _item.setCityName(_tmpCityName);
        final String _tmpSerialNumber;
        if (_cursor.isNull(_cursorIndexOfSerialNumber)) {
          _tmpSerialNumber = null;
        } else {
          _tmpSerialNumber = _cursor.getString(_cursorIndexOfSerialNumber);
        }
        _item.setSerialNumber(_tmpSerialNumber);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // DateConverter is called only through static methods, so no converter instances need supplying
  // and the list is empty.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
