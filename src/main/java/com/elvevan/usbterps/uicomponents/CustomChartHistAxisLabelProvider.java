/*
 * Labels trade chart category date axes with the date and time. Axis and cursor labels share one
 * formatting path, and conversion goes through ComparableUtil.toDate.
 */
package com.elvevan.usbterps.uicomponents;

import com.ixvevio.charting.numerics.labelProviders.ILabelFormatter;
import com.ixvevio.charting.numerics.labelProviders.TradeChartAxisLabelProvider;
import com.ixvevio.charting.visuals.axes.CategoryDateAxis;
import com.ixvevio.core.utility.ComparableUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CustomChartHistAxisLabelProvider extends TradeChartAxisLabelProvider {

    public CustomChartHistAxisLabelProvider() {
        super(new CustomTradeChartAxisLabelFormater());
    }

    private static class CustomTradeChartAxisLabelFormater implements ILabelFormatter<CategoryDateAxis> {
        /**
         * Two-digit year, month and day joined by dashes, then 24-hour time joined by colons.
         * Access is locked per call because SimpleDateFormat is not thread-safe, and the default
         * locale applies.
         */
        private final SimpleDateFormat dateFormat = new SimpleDateFormat("yy-MM-dd HH:mm:ss", Locale.getDefault());

        @Override
        public CharSequence formatLabel(Comparable dataValue) {
            return getCharSequence(dataValue);

        }

        private CharSequence getCharSequence(Comparable dataValue) {
            Date date = ComparableUtil.toDate(dataValue);

            synchronized (dateFormat) {
                return dateFormat.format(date);
            }
        }

        @Override
        public CharSequence formatCursorLabel(Comparable dataValue) {
            return getCharSequence(dataValue);
        }

        /**
         * Empty: the fixed pattern takes nothing from the axis.
         */
        @Override
        public void update(CategoryDateAxis axis) {
        }
    }

}
