// Stand-in for the Image Server's JPISException: an error with an Image Server error code.
package ISPack.ISUtil;

public class JPISException extends Exception {
	private final int errorCode;

	public JPISException(int errorCode, String message) {
		super(message);
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
