/*
 * ApiException whose code is always 1002; its four constructors mirror ApiException's and pass
 * message and cause through unchanged.
 */
package app.error;

public class DefaultApiException extends ApiException {

	private static final long serialVersionUID = -9016496369828887591L;

	public DefaultApiException() {
		super(1002);
	}

	public DefaultApiException(String detailMessage) {
		super(1002, detailMessage);
	}

	public DefaultApiException(Throwable throwable) {
		super(1002, throwable);
	}

	public DefaultApiException(String detailMessage, Throwable throwable) {
		super(1002, detailMessage, throwable);
	}
}
