package core.options;

import androidx.annotation.Nullable;

import java.io.IOException;

/** Thrown when an HTTP request fails. */
public final class HttpException extends IOException {
  /**
   * Status code used when the failure has no HTTP status, for example when only a message is
   * given.
   */
  public static final int UNKNOWN_CODE = -1;
  private static final long serialVersionUID = 1;
  public final int statusCode;

  public HttpException(int statusCode) {
    this("Http request failed with status code: " + statusCode, statusCode);
  }

  public HttpException(String message) {
    this(message, UNKNOWN_CODE);
  }

  /**
   * All constructors funnel here, so statusCode is always set and the cause defaults to null.
   */
  public HttpException(String message, int statusCode) {
    this(message, statusCode, /*cause=*/ null);
  }

  public HttpException(String message, int statusCode, @Nullable Throwable cause) {
    super(message, cause);
    this.statusCode = statusCode;
  }

  /** Returns the status code that caused the request to fail, or {@link #UNKNOWN_CODE} if unknown. */
  public int getStatusCode() {
    return statusCode;
  }
}
