/*
 * Saves sensor details to the `terpsensor` table and reads them back as TerpSensorDTO objects.
 * Saves go through one insertion adapter built in the constructor, which binds the six columns in
 * a fixed order and runs inside a transaction. Both queries map each column by name and turn NULL
 * string and date cells into null fields. The calibration date goes through DateConverter in both
 * directions, as a Long in the database and a Date in the DTO.
 */
package com.elvevan.usbterps.data.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.elvevan.usbterps.data.converter.DateConverter;
import com.elvevan.usbterps.data.dto.TerpSensorDTO;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class TerpSensorDAO_Impl implements TerpSensorDAO {
  // Database used for every transaction and query here; it is also given to the insertion adapter.
  private final RoomDatabase db;

  // Built once in the constructor and reused for each save; it takes its SQL from createQuery()
  // and fills it through bind().
  private final EntityInsertionAdapter<TerpSensorDTO> __insertionAdapterOfTerpSensorDTO;

  public TerpSensorDAO_Impl(RoomDatabase __db) {
    this.db = __db;
    this.__insertionAdapterOfTerpSensorDTO = new EntityInsertionAdapter<TerpSensorDTO>(__db) {
      @Override
      protected String createQuery() {
        // INSERT OR REPLACE replaces the stored row of a serial number saved again. The column
        // order here fixes bind indexes 1 to 6 in bind().
        return "INSERT OR REPLACE INTO `terpsensor` (`serial_number`,`firmwareVersion`,`calibrationDate`,`minPressure`,`maxPressure`,`rangeUnit`) VALUES (?,?,?,?,?,?)";
      }

      // Fills the placeholders in the column order of createQuery(), so the indexes here must
      // change with that list.
      @Override
      protected void bind(SupportSQLiteStatement stmt, TerpSensorDTO value) {
        if (value.getSerialNumber() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getSerialNumber());
        }
        if (value.getFirmwareVersion() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getFirmwareVersion());
        }
        // The calibration date is stored as the Long from DateConverter.toTimestamp; a null result
        // is written as NULL.
        final Long _tmp;
        _tmp = DateConverter.toTimestamp(value.getCalibrationDate());
        if (_tmp == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindLong(3, _tmp);
        }
        // Min and max pressure are primitive doubles, so they are bound with no null check.
        stmt.bindDouble(4, value.getMinPressure());
        stmt.bindDouble(5, value.getMaxPressure());
        if (value.getRangeUnit() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getRangeUnit());
        }
      }
    };
  }

  @Override
  public void saveTerpSensor(final TerpSensorDTO terpSensorDTO) {
    // Room throws here if this blocking call runs inside a suspending transaction.
    db.assertNotSuspendingTransaction();
    // The insert commits only if setTransactionSuccessful runs before endTransaction; if insert
    // throws, endTransaction rolls it back.
    db.beginTransaction();
    try {
      __insertionAdapterOfTerpSensorDTO.insert(terpSensorDTO);
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
  }

  @Override
  public List<TerpSensorDTO> getSensorList() {
    final String _sql = "SELECT * FROM terpsensor";
    // No arguments to bind; the pooled statement is returned by release() in the finally block.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    db.assertNotSuspendingTransaction();
    // The cursor is used as returned, with no copy and no cancellation signal.
    final Cursor _cursor = DBUtil.query(db, _statement, false, null);
    try {
      // Column indexes are looked up by name once, before the loop; a missing column throws
      // IllegalArgumentException.
      final int _cursorIndexOfSerialNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "serial_number");
      final int _cursorIndexOfFirmwareVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "firmwareVersion");
      final int _cursorIndexOfCalibrationDate = CursorUtil.getColumnIndexOrThrow(_cursor, "calibrationDate");
      final int _cursorIndexOfMinPressure = CursorUtil.getColumnIndexOrThrow(_cursor, "minPressure");
      final int _cursorIndexOfMaxPressure = CursorUtil.getColumnIndexOrThrow(_cursor, "maxPressure");
      final int _cursorIndexOfRangeUnit = CursorUtil.getColumnIndexOrThrow(_cursor, "rangeUnit");
      // Sized to the row count so the list need not grow while it fills.
      final List<TerpSensorDTO> _result = new ArrayList<TerpSensorDTO>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final TerpSensorDTO _item;
        _item = new TerpSensorDTO();
        final String _tmpSerialNumber;
        // String and date cells are checked with isNull first so that a NULL cell becomes a null
        // field.
        if (_cursor.isNull(_cursorIndexOfSerialNumber)) {
          _tmpSerialNumber = null;
        } else {
          _tmpSerialNumber = _cursor.getString(_cursorIndexOfSerialNumber);
        }
        _item.setSerialNumber(_tmpSerialNumber);
        final String _tmpFirmwareVersion;
        if (_cursor.isNull(_cursorIndexOfFirmwareVersion)) {
          _tmpFirmwareVersion = null;
        } else {
          _tmpFirmwareVersion = _cursor.getString(_cursorIndexOfFirmwareVersion);
        }
        _item.setFirmwareVersion(_tmpFirmwareVersion);
        final Date _tmpCalibrationDate;
        final Long _tmp;
        if (_cursor.isNull(_cursorIndexOfCalibrationDate)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(_cursorIndexOfCalibrationDate);
        }
        // toDate turns the stored Long back into a Date; a NULL cell passes null in.
        _tmpCalibrationDate = DateConverter.toDate(_tmp);
        _item.setCalibrationDate(_tmpCalibrationDate);
        final double _tmpMinPressure;
        // Read with no null check, since the DTO fields are primitive doubles.
        _tmpMinPressure = _cursor.getDouble(_cursorIndexOfMinPressure);
        _item.setMinPressure(_tmpMinPressure);
        final double _tmpMaxPressure;
        _tmpMaxPressure = _cursor.getDouble(_cursorIndexOfMaxPressure);
        _item.setMaxPressure(_tmpMaxPressure);
        final String _tmpRangeUnit;
        if (_cursor.isNull(_cursorIndexOfRangeUnit)) {
          _tmpRangeUnit = null;
        } else {
          _tmpRangeUnit = _cursor.getString(_cursorIndexOfRangeUnit);
        }
        _item.setRangeUnit(_tmpRangeUnit);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed and the statement released even if mapping throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public TerpSensorDTO getSensorBySerialNumber(String serial) {
    final String _sql = "SELECT * FROM terpsensor WHERE serial_number = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    // A null serial binds NULL, and because `serial_number = NULL` is never true in SQL, the
    // result is then null.
    if (serial == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, serial);
    }
    db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(db, _statement, false, null);
    try {
      final int _cursorIndexOfSerialNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "serial_number");
      final int _cursorIndexOfFirmwareVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "firmwareVersion");
      final int _cursorIndexOfCalibrationDate = CursorUtil.getColumnIndexOrThrow(_cursor, "calibrationDate");
      final int _cursorIndexOfMinPressure = CursorUtil.getColumnIndexOrThrow(_cursor, "minPressure");
      final int _cursorIndexOfMaxPressure = CursorUtil.getColumnIndexOrThrow(_cursor, "maxPressure");
      final int _cursorIndexOfRangeUnit = CursorUtil.getColumnIndexOrThrow(_cursor, "rangeUnit");
      final TerpSensorDTO _result;
      // Only the first matching row is mapped; any further rows are ignored.
      if (_cursor.moveToFirst()) {
        _result = new TerpSensorDTO();
        final String _tmpSerialNumber;
        if (_cursor.isNull(_cursorIndexOfSerialNumber)) {
          _tmpSerialNumber = null;
        } else {
          _tmpSerialNumber = _cursor.getString(_cursorIndexOfSerialNumber);
        }
        _result.setSerialNumber(_tmpSerialNumber);
        final String _tmpFirmwareVersion;
        if (_cursor.isNull(_cursorIndexOfFirmwareVersion)) {
          _tmpFirmwareVersion = null;
        } else {
          _tmpFirmwareVersion = _cursor.getString(_cursorIndexOfFirmwareVersion);
        }
        _result.setFirmwareVersion(_tmpFirmwareVersion);
        final Date _tmpCalibrationDate;
        final Long _tmp;
        if (_cursor.isNull(_cursorIndexOfCalibrationDate)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(_cursorIndexOfCalibrationDate);
        }
        _tmpCalibrationDate = DateConverter.toDate(_tmp);
        _result.setCalibrationDate(_tmpCalibrationDate);
        final double _tmpMinPressure;
        _tmpMinPressure = _cursor.getDouble(_cursorIndexOfMinPressure);
        _result.setMinPressure(_tmpMinPressure);
        final double _tmpMaxPressure;
        _tmpMaxPressure = _cursor.getDouble(_cursorIndexOfMaxPressure);
        _result.setMaxPressure(_tmpMaxPressure);
        final String _tmpRangeUnit;
        if (_cursor.isNull(_cursorIndexOfRangeUnit)) {
          _tmpRangeUnit = null;
        } else {
          _tmpRangeUnit = _cursor.getString(_cursorIndexOfRangeUnit);
        }
        _result.setRangeUnit(_tmpRangeUnit);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Returns an empty list, so Room has no converter classes to supply for this DAO; DateConverter
  // is called directly through its static methods.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
