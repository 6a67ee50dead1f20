// Stand-in for the JTS client library's JtsException: an error that the JTS server answered.
package Jdts.excp;

public class JtsException extends Exception {
	public String errorMsg;
	private final int errorCode;

	public JtsException(int errorCode, String errorMsg) {
		super(errorMsg);
		this.errorCode = errorCode;
		this.errorMsg = errorMsg;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
