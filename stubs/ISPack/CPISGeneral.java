// Stand-in for the Image Server's CPISGeneral: writes the server's error log, here to standard error.
package ISPack;

public class CPISGeneral {
	public static void ErrorLog_MT(int errorCode, int subErrorCode, String location, String message,
			boolean fatal, Object data, Throwable cause) {
		System.err.println("ERROR " + errorCode + " " + subErrorCode + " " + location + ": " + message
				+ (cause == null ? "" : " (" + cause + ")"));
	}
}
