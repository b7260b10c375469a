/*
 * Unchecked wrapper that keeps an UnsupportedEncodingException in its own field instead of setting
 * it as the cause.
 */
package app.error;

import java.io.UnsupportedEncodingException;

public class EncodingWrapperException extends RuntimeException {

	public final UnsupportedEncodingException encodingError;

	public EncodingWrapperException(UnsupportedEncodingException encodingError) {
		super();
		// Rejecting null here means getEncodingError never returns null.
		if (encodingError == null) {
			throw new IllegalArgumentException();
		}
		this.encodingError = encodingError;
	}

	public UnsupportedEncodingException getEncodingError() {
		return encodingError;
	}
}
