package com.elvevan.usbterps.utils;

import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import com.elvevan.terpsensor.sensor.units.PressureUnits;
import com.elvevan.usbterps.ApplicationConstants;
import com.elvevan.usbterps.exception.TERPSAppException;
import com.elvevan.usbterps.logger.DLog;
import com.elvevan.usbterps.uicomponents.activities.EmailDetailsActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.TimeZone;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class TerpsAppUtil {
    private static final String TAG = TerpsAppUtil.class.getName();
    /**
     * Stays 0 until setMaxRowCount is called.
     */
    private static int maxRowCount;
    private static final float MEDIUM_PRESSURE_READING_TEXT_SIZE = 60F;
    private static final float LARGE_PRESSURE_READING_TEXT_SIZE = 80F;
    private static final int MAX_ALLOWED_NUMBERS_LENGTH_IN_LARGE_TEXT_SIZE = 5;
    private static final String WARNING_POP_UP_KEY = "WarningPopUp";
    private static final int STANDARD_KB_SIZE = 1024;
    private static final String CALIBRATION_DATE_FORMAT = "dd/MM/yyyy";

    public static final String TERPPS_FILE_DIRECTORY_NAME = "Terps";

    private TerpsAppUtil() {

    }

    /**
     * The function returns the simple date format in the form of Calibration Date formate used in this app.
     *
     * @return SimpleDateFormat - UTC date format for calibration dates.
     */
    public static SimpleDateFormat getSimpleDateFormat() {
        // A new instance is built on every call, because SimpleDateFormat keeps mutable state and
        // must not be shared between threads.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(CALIBRATION_DATE_FORMAT , ApplicationConstants.APPLICATION_LOCALE);
        // UTC keeps a calibration date from shifting by a day with the device time zone.
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        return simpleDateFormat;
    }

    /**
     * This method checks the network connectivity status.
     *
     * @param context - got context of application
     * @return connectivity state.
     */
    public static boolean getConnectivityStatus(Context context) {
        // This becomes true for a mobile network as well as Wi-Fi; any other network type, or no
        // active network, gives false.
        boolean connected = false;
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (null != cm) {
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            if (activeNetwork != null) {
                if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
                    connected = true;
                } else if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE) {
                    connected = true;
                }
            }
        }
        return connected;
    }

    /**
     * Method to check how many times warning pop up is shown.
     *
     * @param context - needed to access shared preference.
     * @return - number of times warning pop up is shown.
     */
    public static int numberOfWarningMessageShown(Context context) {
        return TerpsPreferenceManager.getInstance(context).getInt(WARNING_POP_UP_KEY, 0);
    }

    /**
     * Method to edit the number of time a warning pop up is shown by incrementing it.
     *
     * @param context - needed to access shared preference.
     */
    public static void editNumberOfWarningMessageShown(Context context) {
        int count = TerpsPreferenceManager.getInstance(context).getInt(WARNING_POP_UP_KEY, 0);
        TerpsPreferenceManager.getInstance(context).put(WARNING_POP_UP_KEY, count + 1);
    }

    /**
     * The function returns the memory which is available in mobile in MB. It uses
     * Environment class which is the android environment class to read the parameters of phone memory.
     *
     * @return line - returns the available internal memory size in MB.
     */
    public static long getAvailableInternalMemorySize() {
        StatFs statFs = new StatFs(Environment.getDataDirectory().getPath());
        // Available blocks times block size gives free bytes on the data partition.
        long availableBytes = statFs.getAvailableBlocksLong() * statFs.getBlockSizeLong();
        return formatSizeInMB(availableBytes);
    }

    /**
     * The function returns the available phone memory in MB; anything below 1 MB is returned as 0.
     *
     * @param size - size from available internal memory function.
     * @return size- returns available memory in MB.
     */
    private static long formatSizeInMB(long size) {
        long kiloBytes;
        // Uses integer division in 1024 steps, so values are truncated. For example, 5,000,000
        // bytes is 4882 KB, which gives 4 MB, and anything under 1 MB gives 0.
        if (size >= STANDARD_KB_SIZE) {
            kiloBytes = size / STANDARD_KB_SIZE;
            if (kiloBytes >= STANDARD_KB_SIZE) {
                return kiloBytes / STANDARD_KB_SIZE;
            } else {
                return 0;
            }
        } else {
            return 0;
        }
    }

    /**
     * The function opens an email intent that sends the attached file to the provided to list,
     * if an app can handle the intent. Function does not return anything.
     *
     * @param activity            current activity
     * @param toEmailAddressArray: list of to emails
     * @param subjectName:         subject of the email
     * @param path:                path of compressed file
     */
    public static void composeEmail(EmailDetailsActivity activity, String[] toEmailAddressArray, String subjectName,
                                    Uri path) {
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.setType("message/rfc822");
        emailIntent.putExtra(Intent.EXTRA_EMAIL, toEmailAddressArray);
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, subjectName);
        emailIntent.putExtra(Intent.EXTRA_STREAM, path);
        // If no installed app handles the intent, nothing is sent and nothing is reported.
        if (emailIntent.resolveActivity(activity.getPackageManager()) != null) {
            activity.startActivity(emailIntent);
        }
    }

    /**
     * This method removes all whitespace from a semi-colon separated string of email addresses
     * and splits it into a String array on the ';' symbol
     *
     * @param emailAddresses - To list of email address
     * @return - parsed string array
     */
    public static String[] getParsedEmailAddresses(String emailAddresses) {
        return emailAddresses.replaceAll("\\s+", "").split(";");
    }


    /**
     * @param directory Cache directory
     *                  Deletes the cache directory and the files in it.
     *                  There is no return value.
     */
    public static void deleteCachedFiles(File directory) {
        try {
            cleanUp(directory);
        } catch (IOException exception) {
            DLog.e(TAG, "EXCEPTION : Couldn't Delete the Cache Directory");
        }
    }

    /**
     * @param directory Cache directory
     *                  Performs cleanup operation on the cache directory
     *                  - checks the SDK version compatible to execute the code line
     *                  Throws IOException
     */
    private static void cleanUp(File directory) throws IOException {
        // Files.delete throws on failure, and deleteCachedFiles logs it. The older branch only
        // logs a false result from File.delete.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Files.delete fails on a non-empty directory, so its files go first
            if (directory.isDirectory()) {
                deleteDirectoryRecursively(directory);
            }
            Path path = Paths.get(directory.getPath());
            Files.delete(path);
        } else {
            if (directory.isDirectory()) {
                deleteDirectoryRecursively(directory);
            }
            if (!directory.delete()) {
                DLog.e(TAG, "Couldn't delete file " + directory.getName());
            }
        }
    }

    /**
     * @param directory Cache directory
     *                  If the directory has files, iterates through the list of files and
     *                  deletes them.
     *                  Doesn't throw any exception
     *                  There is no return value.
     */
    private static void deleteDirectoryRecursively(File directory) {
        // Only direct children are deleted. A child directory is removed only if it is already
        // empty, and a failed delete is logged rather than thrown.
        File[] children = directory.listFiles();
        if (children != null) {
            for (File child : children) {
                if (!child.delete()) {
                    DLog.e(TAG, "Couldn't delete file " + child.getName());
                }
            }
        } else {
            DLog.e(TAG, "List of Files in Cache directory returned null !");
        }
    }

    /**
     * @param csvFile The Original:.csv file from the directory
     * @param zipFile The Compressed:.zip file from the directory
     * @return The compressed zip file from the directory
     * <p>
     * Compresses the .csv file into a single entry of the .zip file,
     * then flushes the file and closes the streams
     */
    public static File compressCSVFile(File csvFile, File zipFile) {
        int count;
        final int BUFFER = 2048;
        // Resources close in reverse order. Closing the ZipOutputStream finishes the entry and
        // writes the archive directory, so the zip is complete only after this block ends.
        try (final ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zipFile));
             final FileInputStream fi = new FileInputStream(csvFile)) {

            ZipEntry zipEntry = new ZipEntry(csvFile.getName());
            zos.putNextEntry(zipEntry);
            byte[] data = new byte[BUFFER];

            //Starts writing the bytes sequentially to zipped file
            while ((count = fi.read(data)) > 0) {
                zos.write(data, 0, count);
            }
            zos.flush();
        } catch (IOException ioException) {
            DLog.e(TAG, "EXCEPTION : Couldn't Zip the Log File");
            throw new TERPSAppException(new Error(ioException));
        }
        return zipFile;
    }

    /**
     * Function to convert an array to string
     *
     * @param values - Array to be converted
     * @param isWithComma - whether the elements are separated by commas
     * @return - String
     */
    public static String convertStringArrayToString(String[] values, boolean isWithComma) {
        StringBuilder output = new StringBuilder();
        // A last index of -1 means an empty array.
        int lastIndex = values.length - 1;
        if (lastIndex == -1) {
            return "";
        }
        for (int i = 0; i <= lastIndex; i++) {
            output.append(values[i]);
            // The comma goes between elements only. {"a","b"} gives "a,b" with commas and "ab"
            // without.
            if ((i != lastIndex) && isWithComma) {
                output.append(",");
            }
        }
        return output.toString();
    }

    /**
     * refreshes file system for new files
     */
    public static void refreshSdcardForNewFiles(Context context, File filePathAndName) {
        // Makes the new file visible to media-indexed browsers such as a USB-connected PC. The
        // callback only logs the result.
        MediaScannerConnection.scanFile(context, new String[]{filePathAndName.toString()}, null,
                new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(String path, Uri uri) {
                        DLog.i(TAG, "Scanned " + path + ":");
                        DLog.i(TAG, "-> uri=" + uri);
                    }
                });
    }

    /**
     * A unit with a decimal resolution above 5 uses the 60 size, so that longer readings fit. For
     * example, a resolution of 6 gives 60 and a resolution of 5 gives 80.
     */
    public static float getPressureReadingTextSize(PressureUnits pressureUnit) {
        return MAX_ALLOWED_NUMBERS_LENGTH_IN_LARGE_TEXT_SIZE < pressureUnit.getUnitDecimalResolution() ? MEDIUM_PRESSURE_READING_TEXT_SIZE : LARGE_PRESSURE_READING_TEXT_SIZE;
    }

    public static int getMaxRowCount() {
        return maxRowCount;
    }

    public static void setMaxRowCount(long availableSizeInMegaBytes) {
        // Allows 9500 rows per available MB; for example, 4 MB gives 38,000 rows.
        maxRowCount = (int) Math.min(ApplicationConstants.StoragePropertyConstants.ROWCOUNT_IN_1MB * availableSizeInMegaBytes, Integer.MAX_VALUE);
    }
}
