/*
 * Unchecked exception that must be built with a message, a cause or both; there is no no-argument
 * constructor.
 */
package app.error;

public class WrappedRuntimeException extends RuntimeException {

	private static final long serialVersionUID = -6468967874576651628L;

	public WrappedRuntimeException(String detailMessage) {
		super(detailMessage);
	}

	public WrappedRuntimeException(Throwable throwable) {
		super(throwable);
	}
	
	public WrappedRuntimeException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}
}
