/*
 * Loads one serial number's measurement readings between two dates in the background, page by
 * page, for plotting. doInBackground first asks the view model for the row count and only fetches
 * when that count is between 1 and 300000. Each page goes to the listener through onProgressUpdate
 * as it is read. At the end, onReadingLoaded receives either the whole list or an error code. Both
 * listener calls run on the main thread.
 */
package com.elvevan.usbterps.async;

import android.os.AsyncTask;

import com.elvevan.usbterps.ApplicationConstants;
import com.elvevan.usbterps.data.dto.MeasurementReadingDTO;
import com.elvevan.usbterps.logger.DLog;
import com.elvevan.usbterps.uicomponents.PlotsViewModel;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class FetchPlotDataAsync extends AsyncTask<Void, List<MeasurementReadingDTO>, FetchPlotDataAsync.Response> {
    public static final String TAG = "PlotsFetchAsync";
    private static final int MAX_ALLOWED_DATA_POINTS = 300000;
    private static final int MIN_ALLOWED_DATA_POINTS = 0;
    public static final int ERROR_NO_DATA = 300;
    public static final int ERROR_MAX_LIMIT_REACHED = 301;

    private final PlotsViewModel plotsViewModel;
    private final Date fromDate;
    private final Date toDate;
    private final String serialNumber;
    private final LoadReadingsListener loadReadingsListener;
    private List<MeasurementReadingDTO> readingDTOsChunk;

    public FetchPlotDataAsync(PlotsViewModel plotsViewModel, Date fromDate,
                              Date toDate, String serialNumber,
                              LoadReadingsListener loadReadingsListener) {
        this.plotsViewModel = plotsViewModel;
        this.fromDate = fromDate;
        this.toDate = toDate;
        this.serialNumber = serialNumber;
        this.loadReadingsListener = loadReadingsListener;
    }

    @Override
    protected Response doInBackground(Void... voids) {
        int totalCount = plotsViewModel.getTotalNumberOfReadingsBetweenTwoDates(fromDate, toDate, serialNumber);
        List<MeasurementReadingDTO> totalReadingsList = new ArrayList<>();
        Response response = new Response();
        if (totalCount > MIN_ALLOWED_DATA_POINTS && totalCount <= MAX_ALLOWED_DATA_POINTS) {
            // Readings are loaded in chunks of 20000 rows
            int totalChunks = totalCount / ApplicationConstants.CHUNK_SIZE;
            DLog.d(TAG, "PlotsPerformance: Total Chunks -> " + totalChunks);

            // Runs totalChunks + 1 times, so the remainder left by the integer division is also
            // read. With 45000 rows and a page size of 20000, totalChunks is 2 and the offsets
            // read are 0, 20000 and 40000, the last page holding 5000 rows.
            for (int i = 0, offSet = 0; i <= totalChunks; i++) {
                DLog.d(TAG, "PlotsPerformance: Chunk No  -> " + i);
                readingDTOsChunk = new ArrayList<>(plotsViewModel.getMeasurementReadingsBetweenTwoDates(fromDate, toDate, serialNumber, offSet));
                DLog.d(TAG, "PlotsPerformance: Chunk Length  -> " + readingDTOsChunk.size());
                // The rows for this offset are queried again and appended to the running list that
                // becomes the Response's readings.
                totalReadingsList.addAll(plotsViewModel.getMeasurementReadingsBetweenTwoDates(fromDate, toDate, serialNumber, offSet));
                offSet = offSet + ApplicationConstants.CHUNK_SIZE;
                DLog.d(TAG, "PlotsPerformance: Changed Offset  -> " + offSet);
                // The chunk goes with its update, so the listener gets each chunk once even when
                // the next one is read before the update runs on the main thread.
                publishProgress(readingDTOsChunk);
            }
            response.setReadingDTOS(totalReadingsList);
        } else {
            // A count of 0 gets ERROR_NO_DATA. Any other rejected count, whether above the maximum
            // or negative, gets ERROR_MAX_LIMIT_REACHED. readingDTOS stays null in this case.
            response.setError(true);
            if (totalCount == 0) {
                response.setErrorCode(ERROR_NO_DATA);
            } else {
                response.setErrorCode(ERROR_MAX_LIMIT_REACHED);
            }
        }
        return response;
    }

    @Override
    protected void onProgressUpdate(List<MeasurementReadingDTO>... values) {
        super.onProgressUpdate(values);
        // Only the first argument is used, since publishProgress is called with a single page.
        loadReadingsListener.onProgressUpdate(values[0]);
    }

    @Override
    protected void onPostExecute(Response response) {
        super.onPostExecute(response);
        DLog.d(TAG, "PlotsPerformance: on Post Execute ...");
        loadReadingsListener.onReadingLoaded(response);
    }

    /**
     * Carries either the readings, with isError false and errorCode 0 by default, or the error
     * flag and one of the two error codes, with readingDTOS left null.
     */
    public static class Response {
        private List<MeasurementReadingDTO> readingDTOS;
        private boolean isError;
        private int errorCode;

        public int getErrorCode() {
            return errorCode;
        }

        public List<MeasurementReadingDTO> getReadingDTOS() {
            return readingDTOS;
        }

        public boolean isError() {
            return isError;
        }

        public void setError(boolean error) {
            isError = error;
        }

        public void setErrorCode(int errorCode) {
            this.errorCode = errorCode;
        }

        public void setReadingDTOS(List<MeasurementReadingDTO> readingDTOS) {
            this.readingDTOS = readingDTOS;
        }
    }

    public interface LoadReadingsListener {
        void onReadingLoaded(Response response);

        void onProgressUpdate(List<MeasurementReadingDTO> measurementReadingDTOList);
    }
}
