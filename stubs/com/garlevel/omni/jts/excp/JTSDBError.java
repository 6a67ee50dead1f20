// Stand-in for the JTS server's JTSDBError: the message of each JTS error code.
package com.garlevel.omni.jts.excp;

public class JTSDBError {
	public static String getMessage(int errorCode) {
		switch (errorCode) {
		case 60062:
			return "The access key is already registered for a site.";
		default:
			return "JTS error " + errorCode;
		}
	}
}
