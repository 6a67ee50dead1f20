// Stand-in for the Image Server's CImageServer: the server's settings. No proxy unless a host sets all four.
package ISPack;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class CImageServer {
	public static Log DebugLog = LogFactory.getLog(CImageServer.class);
	public static String CacheDir = System.getProperty("java.io.tmpdir");
	public static String ProxyHost = "";
	public static int ProxyPort = -1;
	public static String ProxyUserName = "";
	public static String ProxyPassword = "";
}
