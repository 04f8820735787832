/*
 * Lazily creates one shared holder of two single-thread executors, one for database work and one
 * general. Tasks on each executor run one at a time in submission order, while the two executors
 * run in parallel with each other.
 */
package com.elvevan.usbterps.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AppExecutors {
    private static volatile AppExecutors terpsExecutors;
    private final ExecutorService dbIO;
    private final ExecutorService executorService;

    private AppExecutors(ExecutorService dbIO, ExecutorService executorService) {
        this.dbIO = dbIO;
        this.executorService = executorService;
    }

    public static AppExecutors getInstance() {
        // Double-checked locking: the volatile field lets other threads see a fully constructed
        // instance, and the second check stops two racing callers from creating two pairs of
        // executors.
        if (terpsExecutors == null) {
            synchronized (AppExecutors.class) {
                if (terpsExecutors == null) {
                    terpsExecutors = new AppExecutors(Executors.newSingleThreadExecutor(), Executors.newSingleThreadExecutor());
                }
            }
        }
        return terpsExecutors;
    }

    public ExecutorService getDbIO() {
        return dbIO;
    }

    public ExecutorService getExecutorService() {
        return executorService;
    }

}
