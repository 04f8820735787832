package com.elvevan.usbterps.utils;

import com.elvevan.usbterps.logger.DLog;

import java.io.Closeable;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class CSVCreator implements Closeable {

    private final FileWriter dataWriter;

    public CSVCreator(File csvFile, boolean append) throws IOException {
        // With append true, rows are appended to an existing file. With false, the file is
        // truncated first.
        dataWriter = new FileWriter(csvFile, append);
    }

    public void writeToCSV(String row) throws IOException {
        DLog.d("CSVCreator", "Saving Data -- CSV Creation data " + row);
        dataWriter.write(row);
        // Each row is flushed so it reaches the file without waiting for close.
        dataWriter.flush();
    }

    @Override
    public void close() throws IOException {
        dataWriter.close();
    }
}
