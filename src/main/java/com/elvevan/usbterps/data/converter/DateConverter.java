/*
 * Converts between java.util.Date and epoch-millisecond Long values for Room storage, and passes
 * null through unchanged in both directions.
 */
package com.elvevan.usbterps.data.converter;

import androidx.room.TypeConverter;

import java.util.Date;

public class DateConverter {

    private DateConverter() {}

    @TypeConverter
    public static Date toDate(Long timestamp) {
        return timestamp == null ? null : new Date(timestamp);
    }

    @TypeConverter
    public static Long toTimestamp(Date date) {
        return date == null ? null : date.getTime();
    }
}
