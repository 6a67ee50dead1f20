// Stand-in for the JTS server's ServerProperty: the server's settings.
package com.garlevel.omni.jts.srvr;

public class ServerProperty {
	private static final ServerProperty reference = new ServerProperty();

	public static ServerProperty getReference() {
		return reference;
	}

	public String getCharacterSet() {
		return "UTF-8";
	}
}
