// Stand-in for the JTS server's JTSSecurity: encodes the secrets that the server stores.
package com.garlevel.omni.jts.security;

import java.util.Base64;

public class JTSSecurity {
	public static byte[] encode(byte[] data) {
		return Base64.getEncoder().encode(data);
	}

	public static byte[] decode(byte[] data) {
		if (data == null)
			return new byte[0];
		return Base64.getDecoder().decode(data);
	}
}
