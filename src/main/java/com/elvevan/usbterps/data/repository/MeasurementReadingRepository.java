/*
 * Keeps the latest pressure reading and error code as LiveData, and a Handler timer writes the
 * latest reading to the database once per logging interval. saveMeasurementReading only updates
 * lastReading. The logReadingData runnable, started by the constructor and restarted by
 * setLoggingInterval, reads that value, skips null, non-positive or unchanged readings, and passes
 * the rest to saveToDatabase. That method inserts on the DB I/O executor and keeps rowCount, a
 * cached row count, in step. When the count passes TerpsAppUtil.getMaxRowCount(), it deletes a
 * chunk through deleteOldData. The remaining methods pass range counts and chunked reads through
 * to the DAO.
 */
package com.elvevan.usbterps.data.repository;

import android.database.sqlite.SQLiteFullException;
import android.os.Handler;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.elvevan.usbterps.ApplicationConstants.StoragePropertyConstants;
import com.elvevan.usbterps.ApplicationConstants.StoragePropertyConstants.LoggingInterval;
import com.elvevan.usbterps.data.dao.MeasurementReadingDAO;
import com.elvevan.usbterps.data.dto.MeasurementReadingDTO;
import com.elvevan.usbterps.exception.TERPSAppException;
import com.elvevan.usbterps.logger.DLog;
import com.elvevan.usbterps.utils.AppExecutors;
import com.elvevan.usbterps.utils.TerpsAppUtil;

import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.regex.Pattern;

public class MeasurementReadingRepository {
    private static final String TAG = MeasurementReadingRepository.class.getSimpleName();

    private final AppExecutors appExecutors;
    private final MeasurementReadingDAO readingDAO;
    /**
     * Stays MINUTE until setLoggingInterval replaces it.
     */
    private LoggingInterval loggingInterval = LoggingInterval.MINUTE;
    /**
     * Cached number of stored readings; -1 marks a failed count, which the next save repairs by
     * recounting instead of inserting.
     */
    private int rowCount;
    private final Handler handler = new Handler();
    /**
     * Last reading passed to saveToDatabase, so an equal reading on the next tick is not stored
     * twice.
     */
    private MeasurementReadingDTO previousReading;
    private final MutableLiveData<MeasurementReadingDTO> lastReading = new MutableLiveData<>();
    private final MutableLiveData<String> pressureReadingError = new MutableLiveData<>();
    /**
     * Because find() is used, this matches '!' plus three digits anywhere in the text: "!123"
     * matches, "!12" does not.
     */
    private final static Pattern errorPattern = Pattern.compile("!\\d{3}\\s?");

    private final Runnable logReadingData = new Runnable() {
        @Override
        public void run() {
            DLog.d(TAG, "Saving Data Log -- Runnable ");
            MeasurementReadingDTO saveReading = lastReading.getValue();
            // Readings with a pressure of zero or below are never stored.
            if (saveReading != null && saveReading.getPressure() > 0) {
                if (previousReading == null || !previousReading.equals(lastReading.getValue())) {
                    // This is updated before the save, so a reading whose save fails is not tried
                    // again on the next tick.
                    previousReading = lastReading.getValue();
                    DLog.d(TAG, "Saving Data to Database ........");
                    try {
                        saveToDatabase(saveReading);
                    } catch (TERPSAppException e) {
                        // A full disk loses this reading; logging goes on.
                        DLog.e(TAG, "Reading not saved: " + e.getExceptionCause());
                    }
                } else {
                    DLog.w(TAG, "Illegal State for previous Reading");
                }

            } else {
                DLog.w(TAG, "Reading received is Null or illegal ");
            }
            // Reposts itself whatever happened above; postDelayed takes milliseconds, so an
            // interval of 5 gives a delay of 5000.
            handler.postDelayed(this, loggingInterval.getInterval() * 1000);
        }
    };


    public MeasurementReadingRepository(AppExecutors appExecutors, MeasurementReadingDAO readingDAO) {
        this.appExecutors = appExecutors;
        this.readingDAO = readingDAO;
        // Passing 0 makes setRowCount query the DAO on the executor and block until the count is
        // known.
        setRowCount(0);
        initDataLoggingHandler();
    }

    private void initDataLoggingHandler() {
        handler.postDelayed(logReadingData, loggingInterval.getInterval() * 1000);
    }

    public void setLoggingInterval(LoggingInterval logInterval) {
        DLog.d(TAG, "Saving Data Log - Logging Frequency Changed " + logInterval.getInterval());
        loggingInterval = logInterval;
        // Removing the pending run before posting again leaves only the new schedule waiting.
        handler.removeCallbacks(logReadingData);
        initDataLoggingHandler();
    }

    /**
     * 0 asks for a recount from the database, so a computed count of exactly 0 also triggers a
     * recount; any other value is stored as given. A failed recount stores -1.
     */
    private void setRowCount(int row) {
        try {
            if (row == 0) {
                rowCount = appExecutors.getExecutorService().submit(new TotalRowCount()).get();
            } else {
                rowCount = row;
            }
           
        } catch (Exception e) {
            rowCount = -1;
            DLog.e("MeasurementReadingRepo", "Exception during Set Rowcount \n" + e.getMessage());
        }
    }

    public void saveMeasurementReading(MeasurementReadingDTO reading) throws TERPSAppException {
        // Only replaces the LiveData value, and the timer decides when it is stored; setValue must
        // be called on the main thread.
        lastReading.setValue(reading);
    }

    public void setPressureReadingError(String errorMessage) {
        // Messages without a '!ddd' code are logged and dropped.
        if (isValidErrorCode(errorMessage)) {
            pressureReadingError.setValue(errorMessage);
        } else {
            DLog.i(TAG, "Response Error is not a valid Error Code");
        }
    }

    private boolean isValidErrorCode(String code) {
        return errorPattern.matcher(code).find();
    }

    private void saveToDatabase(MeasurementReadingDTO reading) {
        try {
            // Waits on the DB I/O task with get(), so the timer thread blocks until the insert and
            // any deletion finish.
            appExecutors.getDbIO().submit(new Callable() {
                @Override
                public Object call() {
                    // A negative count means the last count failed: this tick only recounts, and
                    // the reading is not saved.
                    if (getRowCount() < 0) {
                        setRowCount(0);
                    } else {
                        // The count rises only when the DAO returns a non-null result for the
                        // insert.
                        if (readingDAO.saveMeasurementReading(reading) != null) {
                            setRowCount(getRowCount() + 1);
                            DLog.d("DB_OPER", "Inserting " + getRowCount());
                        }
                        deleteChunkOfRows();
                    }
                    return null;
                }
            }).get();
        } catch (final InterruptedException | ExecutionException e) {
            DLog.d("DB_OPER_EXCEPTION", e.getMessage());
            if (e instanceof InterruptedException) {
                Thread.currentThread().interrupt();
            }
            // Only a SQLiteFullException cause is rethrown, as TERPSAppException; other failures
            // are logged and the reading is dropped.
            if (e.getCause() instanceof SQLiteFullException) {
                throw new TERPSAppException(new Error(e.getCause().getMessage()));
            }
        }


    }

    private class TotalRowCount implements Callable<Integer> {

        @Override
        public Integer call() {
            return readingDAO.getRowCount();
        }
    }

    /**
     * Example: if getMaxRowCount() were 1000 and rowCount reached 1001, deleteOldData is asked for
     * DELETE_ROW_COUNT rows, and the count falls by the number it reports deleted.
     */
    private void deleteChunkOfRows() {

        if (getRowCount() > TerpsAppUtil.getMaxRowCount()) {
            DLog.d("DB_OPER", "Deleting rows " + getRowCount());
            int deletedRowCount = 0;
            try {
                // Runs on the general executor while the DB I/O thread waits for it.
                deletedRowCount = appExecutors.getExecutorService().submit(new DeleteOldData()).get();
                if (deletedRowCount > 0) {
                    setRowCount(getRowCount() - deletedRowCount);
                }
            } catch (InterruptedException | ExecutionException e) {
                DLog.e("MeasurementReadingRepo", "Couldn't Delete Rows " + e.getMessage());
                if (e instanceof InterruptedException) {
                    Thread.currentThread().interrupt();
                }
                // Inside saveToDatabase this arrives as an ExecutionException whose cause is not
                // SQLiteFullException, so there it is only logged.
                throw new TERPSAppException(new Error(e));
            }
        }


    }

    private class DeleteOldData implements Callable<Integer> {
        final int deleteRowCount = StoragePropertyConstants.DELETE_ROW_COUNT;

        @Override
        public Integer call() {
            return readingDAO.deleteOldData(deleteRowCount);
        }
    }

    public int getTotalNumberOfReadingsBetweenTwoDates(Date from, Date to, String serialNumber) {
        return readingDAO.getTotalNumberOfReadingsWithSerial(from, to, serialNumber);
    }

    public List<MeasurementReadingDTO> readDataInChunksBetweenTwoDates(Date from, Date to, String serialNumber, int offset) {
        // A negative offset throws IllegalArgumentException; otherwise the DAO read runs on the
        // caller's thread.
        if (offset < 0) {
            throw new IllegalArgumentException();
        }
        return readingDAO.readDataChunksWithSerialNo(from, to, serialNumber, offset);
    }

    public String[] readDataChunks(Date from, Date to, int offset) {
        if (offset < 0) {
            throw new IllegalArgumentException();
        }
        return readingDAO.readDataChunks(from, to, offset);
    }

    /**
     * Blocks the caller until the count finishes on the executor; returns 0 if it fails or the
     * thread is interrupted.
     */
    public int getTotalNumberOfReadingsAsync(Date from, Date to) {
        int totalReadings = 0;
        Future<Integer> result = appExecutors.getExecutorService().submit(new TotalReading(from, to));
        try {
            totalReadings = result.get();
        } catch (InterruptedException | ExecutionException e) {
            DLog.e("MeasurementReadingDTO", "Couldn't Get Total Number of Readings ");
            if (e instanceof InterruptedException) {
                Thread.currentThread().interrupt();
            }
        }
        return totalReadings;
    }

    public int getTotalNumberOfReadings(Date from, Date to) {
        // Runs the count on the calling thread.
        return readingDAO.getTotalNumberOfReadings(from, to);
    }

    private int getRowCount() {
        return rowCount;
    }

    public LiveData<MeasurementReadingDTO> getCurrentReading() {
        return lastReading;
    }

    public MutableLiveData<String> getPressureReadingError() {
        return pressureReadingError;
    }

    private class TotalReading implements Callable<Integer> {
        private final Date from;
        private final Date to;

        TotalReading(Date from, Date to) {
            this.from = from;
            this.to = to;
        }

        @Override
        public Integer call() {
            return readingDAO.getTotalNumberOfReadings(from, to);
        }
    }


}
