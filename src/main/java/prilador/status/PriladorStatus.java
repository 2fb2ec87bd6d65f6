package prilador.status;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedList;
import java.util.NoSuchElementException;
import java.util.Queue;

/**
 * A timestamped error message plus a FIFO queue of linked statuses. Subclasses supply toString.
 */
public abstract class PriladorStatus {
    private Queue<PriladorStatus> statusQueue = new LinkedList<PriladorStatus>();
    private String errorMessage = null;

    /**
     * Default constructor without any more information than the parent class.
     */
    protected PriladorStatus() {
        super();
    }

    /**
     * Constructor with just an error messages.
     *
     * @param error String containing the error message.
     */
    protected PriladorStatus(String error) {
        super();
        this.setStatus(error);
    }

    /**
     * Constructor containing an information exception object and an error
     * messages.
     *
     * @param error String containing the error message.
     * @param exception Exception object containing all available information.
     */
    protected PriladorStatus(String error, Exception exception) {
        super();
        this.setStatus(error, exception);
    }

    /**
     * Constructor to link status objects with another status object in a queue.
     *
     * @param priladorStatus Status object containing a status queue to add to this
     * object.
     * @param error String containing the error message.
     */
    protected PriladorStatus(PriladorStatus priladorStatus, String error) {
        super();
        this.setStatus(error);
        // Drains the given status's queue into this one, leaving that queue empty, then appends
        // the given status last. Its older entries come first and it comes after them.
        if (priladorStatus != null) {
            PriladorStatus nextStatus = priladorStatus.getNextStatus();
            while (nextStatus != null) {
                this.addStatus(nextStatus);
                nextStatus = priladorStatus.getNextStatus();
            }
            this.addStatus(priladorStatus);
        }
    }

    /**
     * Constructor to link status objects with another status object in a queue
     * adding also exception and error message information.
     *
     * @param priladorStatus Status object containing a status queue to add to this
     * object.
     * @param error String containing the error message.
     * @param exception Exception object containing all available information.
     */
    protected PriladorStatus(PriladorStatus priladorStatus, String error, Exception exception) {
        super();
        this.setStatus(error, exception);
        if (priladorStatus != null) {
            PriladorStatus nextStatus = priladorStatus.getNextStatus();
            while (nextStatus != null) {
                this.addStatus(nextStatus);
                nextStatus = priladorStatus.getNextStatus();
            }
            this.addStatus(priladorStatus);
        }
    }

    /**
     * Get the first status in the status queue.
     *
     * @return PriladorStatus object.
     */
    public PriladorStatus getFirstStatus() {
        return this.statusQueue.peek();
    }

    /**
     * Get the next status in the status queue.
     *
     * @return PriladorStatus object.
     */
    public PriladorStatus getNextStatus() {
        // Removing the head means repeated calls walk and empty the queue. An empty queue yields
        // null instead of an exception. Use getFirstStatus to look without consuming.
        PriladorStatus priladorStatus = null;
        try {
            priladorStatus = this.statusQueue.remove();
        } catch (NoSuchElementException noSuchElementException) {
            // ignore
        }
        return priladorStatus;
    }

    /**
     * Get the error message.
     *
     * @return String containing the error message.
     */
    public String getErrorMessage() {
        // The suffix is added on every call. If no message was ever set, the result starts with
        // "null".
        return this.errorMessage + ">>> ";
    }

    /**
     * Add a status to this class. This is used to combine status objects into a
     * FIFO queue.
     *
     * @param priladorStatus Status object to append to the queue.
     * @return PriladorStatus
     */
    public PriladorStatus addStatus(PriladorStatus priladorStatus) {
        if (priladorStatus != null) {
            this.statusQueue.add(priladorStatus);
        }
        return this;
    }

    /**
     * Get the number of status objects combined with this PriladorStatus.
     *
     * @return int
     */
    public int getStatusElementNumber() {
        return this.statusQueue.size();
    }

    /**
     * Set the error message.
     *
     * @param error String object containing the error message.
     */
    public void setStatus(String error) {
        // Each call replaces the message and restamps it with the current local time as MM-dd-yyyy
        // HH:mm:ss. A new formatter is built per call, so none is shared.
        this.errorMessage = new SimpleDateFormat("MM-dd-yyyy HH:mm:ss").format(new Date()) + ": " + error;

    }

    /**
     * Set the error message, status object and exception information.
     *
     * @param error String object containing the error message.
     * @param exception Exception object containing all available information.
     */
    public final void setStatus(String error, Exception exception) {
        // Final, so the constructors that call it always get this behaviour. With a null exception
        // only the timestamped message remains.
        String stackTrace = "";
        this.setStatus(error);
        if (exception != null && exception.getStackTrace() != null) {
            stackTrace = "Stacktrace: " + Arrays.toString(exception.getStackTrace()).replace('\n', ' ');
        }
        if (exception == null) {
            return;
        }
        this.errorMessage += ">>> Message: " + exception.getMessage() + stackTrace;
        // process cause exceptions, whatever Throwable they are
        Throwable thrown = exception;
        while (thrown.getCause() != null) {
            Throwable cause = thrown.getCause();
            if (cause != null && cause.getStackTrace() != null) {
                this.errorMessage += "\r\n" + Arrays.toString(cause.getStackTrace()).replace('\n', ' ');
            }
            thrown = cause;
        }
    }

    /**
     * Get the number of status objects combined with this PriladorStatus
     * object.
     *
     * @return int
     */
    public int getStatusCount() {
        // Counts this status too, so it is always one more than getStatusElementNumber. Two queued
        // entries give 3.
        return this.statusQueue.size() + 1;
    }

    /**
     * Convert this object into a string.
     *
     * @return String object containing the error message and the associated
     * status object.
     */
    @Override
    public abstract String toString();
}
