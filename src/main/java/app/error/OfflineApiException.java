/*
 * ApiException with code 1009 and an extra final limit field. Any constructor not given a limit
 * sets it to Integer.MAX_VALUE.
 */
package app.error;

public class OfflineApiException extends ApiException {

	private static final long serialVersionUID = 6908339749836826785L;
	
	public final int limit;

	public OfflineApiException() {
		this(Integer.MAX_VALUE);
	}

	public OfflineApiException(int limit) {
		super(1009);
		this.limit = limit;
	}

	public OfflineApiException(String detailMessage, int limit) {
		super(1009, detailMessage);
		this.limit = limit;
	}

	public OfflineApiException(String detailMessage) {
		this(detailMessage, Integer.MAX_VALUE);
	}

	public int getLimit() {
		return limit;
	}
}
