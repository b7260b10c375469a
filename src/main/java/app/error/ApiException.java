/*
 * Checked exception that carries an integer code beside the usual message and cause. Each
 * constructor passes message and cause to Exception unchanged and sets the final code.
 */
package app.error;

public class ApiException extends Exception {

	private static final long serialVersionUID = 3731842424390998726L;

	public final int code;
	
	public ApiException(int code) {
		super();
		this.code = code;
	}

	public ApiException(int code, String detailMessage) {
		super(detailMessage);
		this.code = code;
	}

	public ApiException(int code, Throwable throwable) {
		super(throwable);
		this.code = code;
	}

	public ApiException(int code, String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
		this.code = code;
	}

	public int getCode() {
		return code;
	}
}
