/*
 * Counts nested suspensions per target in a static map that all instances share under one lock.
 * Each new suspender adds one to its target's count; dispose takes one away and, when the count
 * reaches zero, drops the entry and resumes the target unless resumeTargetOnClose was cleared.
 * With two nested suspenders the count goes 1, 2, 1, 0, and only the last dispose resumes.
 */
package com.ixvevio.core.framework;

import com.ixvevio.core.utility.IxveVioDebugLogger;

import java.util.HashMap;
import java.util.Map;

public final class UpdateSuspender extends DisposableBase implements IUpdateSuspender {

    private final static Object LOCK = new Object();
    /**
     * Keyed by the target's equals and hashCode; a missing entry reads as not suspended.
     */
    private final static Map<ISuspendable, Integer> suspendCounts = new HashMap<>();

    public static boolean getIsSuspended(final ISuspendable suspendable) {
        synchronized (LOCK) {
            final Integer suspendCount = suspendCounts.get(suspendable);

            return suspendCount != null && suspendCount != 0;
        }
    }

    private final ISuspendable suspendable;
    private boolean resumeTargetOnClose;

    public UpdateSuspender(final ISuspendable suspendable) {
        this.suspendable = suspendable;
        this.resumeTargetOnClose = true;

        synchronized (LOCK) {
            if (!suspendCounts.containsKey(suspendable)) {
                suspendCounts.put(suspendable, 0);
            }

            incrementSuspendCount(suspendable);
        }
    }

    private static void incrementSuspendCount(final ISuspendable suspendable) {
        suspendCounts.put(suspendable, suspendCounts.get(suspendable) + 1);
    }

    private static int decrementSuspendCount(final ISuspendable suspendable) {
        final int newSuspendCount = suspendCounts.get(suspendable) - 1;

        suspendCounts.put(suspendable, newSuspendCount);

        return newSuspendCount;
    }

    @Override
    public boolean isSuspended() {
        return getIsSuspended(suspendable);
    }

    @Override
    public void dispose() {
        synchronized (LOCK) {
            // Called on every dispose, before the shared count is checked.
            suspendable.decrementSuspend();

            if (decrementSuspendCount(suspendable) == 0) {
                suspendCounts.remove(suspendable);

                if (resumeTargetOnClose) {
                    suspendable.resumeUpdates(this);
                }
            }
        }
    }

    /**
     * Runs action while the target is suspended and closes the suspender when action returns or
     * throws; exceptions go to the debug logger instead of the caller.
     */
    public static void using(final ISuspendable suspendable, final Runnable action) {
        try {
            try (final IUpdateSuspender suspender = suspendable.suspendUpdates()) {
                action.run();
            }
        } catch (Exception e) {
            IxveVioDebugLogger.instance().handleException(e);
        }
    }

    @Override
    public final boolean getResumeTargetOnClose() {
        return resumeTargetOnClose;
    }

    @Override
    public final void setResumeTargetOnClose(boolean resumeTargetOnClose) {
        this.resumeTargetOnClose = resumeTargetOnClose;
    }
}
