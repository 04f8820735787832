// Stand-in for the com.ixvevio charting library (a renderer not served anywhere reachable): converts axis data values.
package com.ixvevio.core.utility;

import java.util.Date;

public final class ComparableUtil {

    private ComparableUtil() {
    }

    /** A Date is returned as is and a Number is read as milliseconds since the epoch. */
    public static Date toDate(Comparable value) {
        if (value instanceof Date) {
            return (Date) value;
        }
        if (value instanceof Number) {
            return new Date(((Number) value).longValue());
        }
        throw new IllegalArgumentException("Cannot convert " + value + " to a Date");
    }
}
