/*
 * Tests how FetchPlotDataAsync pages through readings, using an in-memory MeasurementReadingDAO.
 * fetch builds a PlotsViewModel over a MeasurementReadingRepository that wraps Table and runs the
 * task. It records the pressure of every reading reported through onProgressUpdate and waits for
 * onReadingLoaded. Table answers each page with one reading whose pressure is the page offset, so
 * the recorded list shows which offsets the task asked for and in what order. The results show
 * that pages step by 20000 and that totals outside 1 to 300000 are refused before any page is
 * read.
 */
package com.elvevan.usbterps.async;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.elvevan.usbterps.Host;
import com.elvevan.usbterps.data.dao.MeasurementReadingDAO;
import com.elvevan.usbterps.data.dto.MeasurementReadingDTO;
import com.elvevan.usbterps.data.repository.MeasurementReadingRepository;
import com.elvevan.usbterps.uicomponents.PlotsViewModel;
import com.elvevan.usbterps.utils.AppExecutors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * FetchPlotDataAsync against a table that answers a given count and, for each page, one reading
 * whose pressure is the page's offset.
 */
@RunWith(RobolectricTestRunner.class)
public class FetchPlotDataAsyncTest {

    /**
     * One pressure per page, in arrival order, and so the offsets the task requested.
     */
    private final List<Double> pages = new ArrayList<>();
    /**
     * Null until the task reports; the wait in fetch polls it.
     */
    private FetchPlotDataAsync.Response response;

    @Test
    public void readsEveryPageInTurn() {
        // 45000 readings with pages of 20000 give offsets 0, 20000 and 40000; the next offset,
        // 60000, would pass the count, so reading stops there.
        fetch(45000);
        assertEquals(List.of(0.0, 20000.0, 40000.0), pages);
        assertFalse(response.isError());
        assertEquals(3, response.getReadingDTOS().size());
    }

    @Test
    public void acceptsOneToThreeHundredThousandReadings() {
        fetch(0);
        assertTrue(response.isError());
        assertEquals(FetchPlotDataAsync.ERROR_NO_DATA, response.getErrorCode());
        // One past the maximum is refused with ERROR_MAX_LIMIT_REACHED.
        fetch(300001);
        assertTrue(response.isError());
        assertEquals(FetchPlotDataAsync.ERROR_MAX_LIMIT_REACHED, response.getErrorCode());
        // fetch clears pages, so the empty list shows that the refused count read no page at all.
        assertTrue(pages.isEmpty());
        fetch(300000);
        assertFalse(response.isError());
        // 300000 is still accepted and takes 300000 / 20000 = 15 pages.
        assertEquals(15, response.getReadingDTOS().size());
    }

    private void fetch(int count) {
        pages.clear();
        // Resetting to null makes the wait below end only on this run's result.
        response = null;
        MeasurementReadingDAO table = new Table(count);
        PlotsViewModel viewModel = new PlotsViewModel(RuntimeEnvironment.getApplication(),
                new MeasurementReadingRepository(AppExecutors.getInstance(), table));
        new FetchPlotDataAsync(viewModel, new Date(0), new Date(), "1234567", new FetchPlotDataAsync.LoadReadingsListener() {
            @Override
            public void onReadingLoaded(FetchPlotDataAsync.Response loaded) {
                response = loaded;
            }

            @Override
            public void onProgressUpdate(List<MeasurementReadingDTO> page) {
                for (MeasurementReadingDTO reading : page) {
                    pages.add(reading.getPressure());
                }
            }
        }).execute();
        // The wait also idles the main looper, so results posted to the main thread are delivered.
        Host.waitFor(() -> response != null);
    }

    /**
     * Only the count and page queries return data; calls that write or read without a serial
     * throw, which fails the test if the task makes them.
     */
    private static final class Table implements MeasurementReadingDAO {
        private final int count;

        Table(int count) {
            this.count = count;
        }

        @Override
        public int getTotalNumberOfReadingsWithSerial(Date startDate, Date endDate, String serialNumber) {
            return count;
        }

        @Override
        public List<MeasurementReadingDTO> readDataChunksWithSerialNo(Date fromDate, Date toDate, String serialNumber, int offset) {
            // An offset at or past the count gives an empty page.
            if (offset >= count) {
                return Collections.emptyList();
            }
            MeasurementReadingDTO reading = new MeasurementReadingDTO();
            // Using the offset as the pressure lets the test see which page each reading came
            // from.
            reading.setPressure(offset);
            return List.of(reading);
        }

        @Override
        public Long saveMeasurementReading(MeasurementReadingDTO measurementReadingDTO) {
            throw new UnsupportedOperationException();
        }

        @Override
        public int deleteOldData(int rowCount) {
            throw new UnsupportedOperationException();
        }

        @Override
        public int getTotalNumberOfReadings(Date startDate, Date endDate) {
            throw new UnsupportedOperationException();
        }

        @Override
        public int getRowCount() {
            return 0;
        }

        @Override
        public String[] readDataChunks(Date fromDate, Date toDate, int offset) {
            throw new UnsupportedOperationException();
        }
    }
}
