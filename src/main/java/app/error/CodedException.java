/*
 * Checked exception holding only a final integer code, with no message or cause constructor.
 */
package app.error;

public class CodedException extends Exception {

	private static final long serialVersionUID = 7330519489840500997L;

	public final int code;
	
	public CodedException(int code) {
		super();
		this.code = code;
	}

	public int getCode() {
		return code;
	}
}
