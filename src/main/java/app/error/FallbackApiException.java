/*
 * ApiException fixed to code 1002, the same code DefaultApiException uses; its constructors pass
 * message and cause through unchanged.
 */
package app.error;

public class FallbackApiException extends ApiException {

	private static final long serialVersionUID = -1426533877490484964L;

	public FallbackApiException() {
		super(1002);
	}

	public FallbackApiException(String detailMessage, Throwable throwable) {
		super(1002, detailMessage, throwable);
	}

	public FallbackApiException(String detailMessage) {
		super(1002, detailMessage);
	}

	public FallbackApiException(Throwable throwable) {
		super(1002, throwable);
	}
}
