package com.brarilia.mavapi;

/**
 * Object for checking update status.
 */
public class UpdaterStatus {
    /**
     * Package-private, so only code in this package can set a state. Other callers use isStopped()
     * and stop().
     */
    enum STATUS {
        STARTING, CHECKING, DOWNLOADING, STOP, WAITING_TO_STOP, DONE
    }


    public enum AbortResponse {
        ABORT_FAILED, ABORT_IN_PROGRESS, ABORT_SUCCESSFULLY
    }


    public STATUS status = STATUS.STARTING;


    /**
     * Returns true if a stop command was triggered for the updater.
     *
     * @return True if the updater was stopped; otherwise false.
     */
    public boolean isStopped() {
        synchronized (this) {
            return status == STATUS.STOP || status == STATUS.WAITING_TO_STOP;
        }
    }


    /**
     * Reset the updater status to default status.
     */
    public void reset() {
        synchronized (this) {
            status = STATUS.STARTING;
        }
    }


    /**
     * Requests the updater to stop.
     *
     * @return The abort response.
     */
    public AbortResponse stop() {
        synchronized (this) {
            // Before download, a stop is only requested, via WAITING_TO_STOP and
            // ABORT_IN_PROGRESS. During download it takes effect at once. From STOP,
            // WAITING_TO_STOP or DONE it returns ABORT_FAILED and leaves the state as is.
            switch (status) {
                case STARTING:
                case CHECKING: {
                    status = STATUS.WAITING_TO_STOP;
                    return AbortResponse.ABORT_IN_PROGRESS;
                }
                case DOWNLOADING:
                    status = STATUS.STOP;
                    return AbortResponse.ABORT_SUCCESSFULLY;
            }

            return AbortResponse.ABORT_FAILED;
        }
    }


    /**
     * Try to set the status.
     *
     * @param newStatus - new status
     * @return True if status was set; otherwise false.
     */
    public boolean trySetStatus(STATUS newStatus) {
        synchronized (this) {
            // Stop states are sticky: nothing replaces them, not even DONE, until reset().
            if (status == STATUS.STOP || status == STATUS.WAITING_TO_STOP) {
                return false;
            }

            status = newStatus;
            return true;
        }
    }
}
