package prilador.status;

/**
 * Adds a status code of generic type to PriladorStatus. StatusCode here is a type variable, not a
 * class.
 */
public class PriladorStatusClass<StatusCode> extends PriladorStatus {

  private StatusCode code = null;

  /**
   * Constructor with just an error message
   *
   * @param error String containing the error message.
   * @param code StatusCode object containing the status code.
   */
  public PriladorStatusClass(StatusCode code, String error) {
    // The parent constructor sets the timestamped message first, and the code is stored after it.
    super(error);
    this.code = code;
  }

  /**
   * Constructor containing an information exception object and an error
   * messages.
   *
   * @param code StatusCode object containing the status code.
   * @param error String containing the error message.
   * @param exception Exception object containing all available information.
   */
  public PriladorStatusClass(StatusCode code, String error, Exception exception) {
    super(error, exception);
    this.code = code;
  }

  /**
   * Constructor to link status objects with another status object in a queue.
   *
   * @param priladorStatus Status object containing a status code queue to
   * add to this object.
   * @param code StatusCode object containing the status code.
   * @param error String containing the error message.
   */
  public PriladorStatusClass(PriladorStatus priladorStatus, StatusCode code, String error) {
    // Through the parent constructor, the passed status's queue is drained into this one.
    super(priladorStatus, error);
    this.code = code;
  }

  /**
   * Constructor to link status objects with another status object in a queue
   * adding also exception and error message information.
   *
   * @param priladorStatus Status object containing a status code queue to
   * add to this object.
   * @param error String containing the error message.
   * @param code StatusCode object containing the status code.
   * @param exception Exception object containing all available information.
   */
  public PriladorStatusClass(PriladorStatus priladorStatus, StatusCode code, String error, Exception exception) {
    super(priladorStatus, error, exception);
    this.code = code;
  }

  /**
   * Get the status code.
   *
   * @return StatusCode object containing the status code.
   */
  public StatusCode getStatusCode() {
    return this.code;
  }

  /**
   * Convert this object into a string.
   *
   * @return String object containing the error message and the associated
   * status code object.
   */
  @Override
  public String toString() {
    // code must be non-null here. The message part already ends in ">>> " before the code is
    // appended.
    return this.getErrorMessage() + " " + this.code.toString();
  }

  /**
   * Set the error message along with the associated status code object.
   *
   * @param code StatusCode object containing the status code.
   * @param error String object containing the error message.
   */
  public void setStatus(StatusCode code, String error) {
    this.code = code;
    // The code is replaced and the message is restamped with the current time.
    this.setStatus(error);
  }

  /**
   * Set the error message, status code and exception information.
   *
   * @param code StatusCode object containing the status code.
   * @param error String object containing the error message.
   * @param exception Exception object containing all available information.
   */
  public void setStatus(StatusCode code, String error, Exception exception) {
    this.code = code;
    // The parent's two-argument overload is final and also appends the exception details.
    super.setStatus(error, exception);
  }

}
