/*
 * Unchecked exception with only the default constructor, so it is built with no message or cause.
 */
package app.error;

public class UnknownRuntimeException extends RuntimeException {

	private static final long serialVersionUID = -785314021592982715L;

}
