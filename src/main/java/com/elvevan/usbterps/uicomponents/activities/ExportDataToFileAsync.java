/*
 * Exports the readings between two dates to a CSV cache file and compresses it, in the background.
 * doInBackground gets the count from the view model, writes the header row, then appends the
 * readings one CHUNK_SIZE window at a time and publishes progress, which onProgressUpdate passes
 * to the callback. The Boolean result is an error flag: onPostExecute calls onError for true and
 * onSuccess with compressedFile for false.
 */
package com.elvevan.usbterps.uicomponents.activities;

import android.os.AsyncTask;

import com.elvevan.usbterps.ApplicationConstants;
import com.elvevan.usbterps.exception.TERPSAppException;
import com.elvevan.usbterps.logger.DLog;
import com.elvevan.usbterps.uicomponents.DataLogExportViewModel;
import com.elvevan.usbterps.utils.CSVCreator;
import com.elvevan.usbterps.utils.TerpsAppUtil;

import java.io.File;
import java.io.IOException;
import java.util.Date;

public class ExportDataToFileAsync extends AsyncTask<String, Integer, Boolean>
{
    private static final String TAG = ExportDataToFileAsync.class.getSimpleName();
    /**
     * Seventeen column names plus a final "\n" entry, written once as the first CSV row.
     */
    private static final String[] headers = {"ID", "Pressure(mbar)", "Pressure Altitude(m)",
            "QFE(hPa)", "Hd(m)", "QFE Temperature(C)", "QNH(hPa)","Hs(m)",
            "QFF(hPa)", "QFF Temperature (C)", "Date(UTC)", "Date(Local)", "Longitude(deg)",
            "Latitude(deg)", "GPS Altitude(m)", "City", "TERPS Serial Number", "\n"};
    private final ExportStatusCallback callback;
    private final Date fromDate;
    private final Date toDate;
    private final DataLogExportViewModel viewModel;
    private final File terpsCacheFile;
    private final File terpsCachedZipFile;
    /**
     * Set only on the success path of doInBackground; onPostExecute reads it only when the result
     * is false, so its null after a failure is never passed on.
     */
    private File compressedFile;

    public ExportDataToFileAsync(Date fromDate, Date toDate, DataLogExportViewModel viewModel, File terpsCacheFile, File terpsCachedZipFile,
                                 ExportStatusCallback callback)
    {
        this.fromDate = fromDate;
        this.toDate = toDate;
        this.viewModel = viewModel;
        this.terpsCachedZipFile = terpsCachedZipFile;
        this.terpsCacheFile = terpsCacheFile;
        this.callback = callback;
    }

    @Override
    protected void onPreExecute()
    {
        super.onPreExecute();
        // Runs on the UI thread before the worker starts, so the callback sees progress 0 first.
        callback.onProgressUpdate(0);
    }

    /**
     * Writes the readings in chunks to the cache CSV file and compresses it.
     *
     * @return false on success, true on error or when there is nothing to export
     */
    @Override
    protected Boolean doInBackground(String... lParams)
    {
        // Called on the worker thread, unlike the other callback calls, which come from the
        // UI-thread hooks.
        callback.exportStatus(true);
        int totalNumberOfReadings = viewModel.getTotalNumberOfReadings(fromDate, toDate);

        // A count of zero skips the export and falls through to return true, so an empty date
        // range ends in onError.
        if (totalNumberOfReadings > 0)
        {
            try (CSVCreator terpsCachedCSV = new CSVCreator(terpsCacheFile, true))
            {
                int progress;
                int offset = 0;
                // Integer division, and the loop runs dataWriteRange + 1 times: with CHUNK_SIZE
                // 20000 and 45000 readings this is 2, giving three reads at offsets 0, 20000 and
                // 40000.
                int dataWriteRange = totalNumberOfReadings / ApplicationConstants.CHUNK_SIZE;
                DLog.d(TAG, "Total Records " + totalNumberOfReadings + " chunkSize 20000 dataWriteRange " + dataWriteRange);
                DLog.d(TAG, "Started with " + System.currentTimeMillis());
                terpsCachedCSV.writeToCSV(TerpsAppUtil.convertStringArrayToString(headers, true));
                for (int chunkIndex = 0; chunkIndex <= dataWriteRange; chunkIndex++)
                {
                    DLog.d(TAG, "Started with chunk " + chunkIndex);
                    String[] listOfReadings = viewModel.readDataChunks(fromDate, toDate, offset);
                    terpsCachedCSV.writeToCSV(TerpsAppUtil.convertStringArrayToString(listOfReadings, false));
                    DLog.d(TAG, "Set of Chunk " + System.currentTimeMillis() + " listOfReadings  " + listOfReadings.length);
                    DLog.d(TAG, "Finished with DB Query ");
                    // Maps the chunk index onto 0..80, leaving the rest for compression; for range
                    // 2 it gives 0, 40, 80, and the zero check avoids dividing by zero when one
                    // chunk covers everything.
                    progress = dataWriteRange == 0 ? 0 : chunkIndex * 80 / dataWriteRange;
                    publishProgress(progress);
                    offset += ApplicationConstants.CHUNK_SIZE;
                }
                DLog.d(TAG, "Finished with String Conversion " + System.currentTimeMillis() + " listOfReadings  ");
                publishProgress(90);
                compressedFile = TerpsAppUtil.compressCSVFile(terpsCacheFile, terpsCachedZipFile);
                publishProgress(100);
                DLog.d(TAG, "Finished Completely " + System.currentTimeMillis());
                return false;
            }
            catch (TERPSAppException | IOException lException)
            {
                // Both exception types are only logged; control drops to return true, which leads
                // to onError.
                DLog.e("lTag", "GOT EXCEPTION HERE.............................");
            }
        }
        return true;
    }

    @Override
    protected void onProgressUpdate(Integer... values)
    {
        super.onProgressUpdate(values);
        DLog.i(TAG, "onProgressUpdate " + values[0]);
        callback.onProgressUpdate(values);
    }

    @Override
    protected void onPostExecute(Boolean isError)
    {
        super.onPostExecute(isError);
        DLog.i(TAG, "onPostExecute " + isError);
        // doInBackground only ever returns true or false here.
        if (Boolean.TRUE.equals(isError))
        {
            callback.onError();
        }
        else
        {
            callback.onSuccess(compressedFile);
        }
    }

    /**
     * Implemented by the caller to receive progress percentages, the zip file on success, an error
     * signal, and exportStatus(true) when the background work begins.
     */
    public interface ExportStatusCallback
    {
        void onProgressUpdate(Integer... values);

        void onSuccess(File file);

        void onError();

        void exportStatus(boolean exportStatus);
    }
}
