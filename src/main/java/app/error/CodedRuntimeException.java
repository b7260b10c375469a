/*
 * Unchecked exception holding a final integer code; the no-argument constructor sets that code to
 * 0.
 */
package app.error;

public class CodedRuntimeException extends RuntimeException {

	private static final long serialVersionUID = 7906596804233893092L;

	public final int code;
	
	public CodedRuntimeException(int code) {
		super();
		this.code = code;
	}

	public CodedRuntimeException() {
		super();
		this.code = 0;
	}

	public int getCode() {
		return code;
	}
}
