/*
 * Labels trade chart category date axes with the time of day in 24-hour hours, minutes and
 * seconds. Axis labels and cursor labels use the same formatting path.
 */
package com.elvevan.usbterps.uicomponents;

import com.ixvevio.charting.numerics.labelProviders.ILabelFormatter;
import com.ixvevio.charting.numerics.labelProviders.TradeChartAxisLabelProvider;
import com.ixvevio.charting.visuals.axes.CategoryDateAxis;
import com.ixvevio.core.utility.ComparableUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CustomChartAxisLabelProvider extends TradeChartAxisLabelProvider {

    public CustomChartAxisLabelProvider() {
        super(new CustomTradeChartAxisLabelFormater());
    }

    private static class CustomTradeChartAxisLabelFormater implements ILabelFormatter<CategoryDateAxis> {
        /**
         * SimpleDateFormat is not thread-safe, so every format call locks this one instance. The
         * device's default locale applies, and a value at five past two in the afternoon, nine
         * seconds in, shows as 14:05:09.
         */
        private final SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());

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
         * Empty: the fixed pattern needs nothing from the axis.
         */
        @Override
        public void update(CategoryDateAxis axis) {
        }
    }

}
